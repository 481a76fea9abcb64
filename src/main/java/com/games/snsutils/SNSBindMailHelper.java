/*
 * Links the player's game progress to an email and password on the game server, and moves save
 * data up and down. The credentials (email, token, secret, uid) are persisted through
 * SNSConfigManager defaults and reloaded when the singleton is first used. Binding starts at
 * bindEmail or showBindEmailTip and goes through the input dialog, createAuth and its
 * status-specific dialogs; a successful bind uploads data at once. After that, updateData pushes
 * and getRemoteData pulls a length-prefixed bundle of user info, save data and stats. All three
 * network calls share currentTask, so only one request runs at a time and a call made while one is
 * busy simply returns.
 */
package com.games.snsutils;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class SNSBindMailHelper {
    /**
     * Single shared instance, created and loaded with persisted credentials by the first getHelper
     * call.
     */
    private static SNSBindMailHelper sHelper = null;
    
    /**
     * Values for gameStatus: on a successful load, GameStart leads to loadFinished and GameLoaded
     * leads to a restart prompt; both load outcomes reset gameStatus to 0.
     */
    public static final int kBindEmailHelperStatusGameStart = 1;
    public static final int kBindEmailHelperStatusGameLoaded = 2;
    
    /**
     * Which request is in flight; every network method returns early unless this is
     * CURRENT_TASK_NONE, and each listener callback sets it back to NONE.
     */
    private static final int CURRENT_TASK_CREATE = 1;
    private static final int CURRENT_TASK_UPDATE = 2;
    private static final int CURRENT_TASK_GET = 3;
    private static final int CURRENT_TASK_NONE = 0;
    
    /**
     * Server credentials for the bound account; a non-null token counts as logged in, and both
     * updateData and getRemoteData need the token and the secret.
     */
    private String      remoteDataToken;
    private String      remoteDataSecret;
    private String      remoteDataUid;
    private String      savedEmail;
    /**
     * Last values typed in the dialog, kept to prefill it on a re-prompt and reused in the backup
     * email.
     */
    private String      inputEmail;
    private String      inputPassword;
    private SNSConfigManager    mgr     = SNSConfigManager.getConfigManager();
    private int         currentTask     = CURRENT_TASK_NONE;
    public int          gameStatus      = 0; // 0 - nothing, 1 - start game, 2 - game loaded
    /**
     * Set true after a successful download; it is cleared only through setIsSaveDataJustGot.
     */
    private boolean     bDataJustGot;
    /**
     * Credentials returned for an account that already exists, held until the user accepts or
     * declines the switch.
     */
    private HashMap<String, String> accountSwitchInfo;
    /**
     * Resource ids keyed by "type.name", filled by getResourceID.
     */
    private JSONObject  resIDCache = new JSONObject();
    
    private static final String EMAIL_REMOTE_DATA_TOKEN     = "kEmailRDToken";
    private static final String EMAIL_REMOTE_DATA_SECRET    = "kEmailRDSecret";
    private static final String EMAIL_REMOTE_DATA_UID       = "kEmailRDAccessUid";
    private static final String BIND_EMAIL                  = "email";
    
    public static SNSBindMailHelper getHelper() {
        if (sHelper == null) {
            sHelper = new SNSBindMailHelper();
            sHelper.initHelper();
            sHelper.initSession();
        }
        return sHelper;
    }
    
    private void initHelper() {
        bDataJustGot = false;
    }
    
    /**
     * Reloads all four credential fields from defaults, overwriting the values held in memory.
     */
    public void initSession() {
        readToken();
    }
    
    public boolean isLoggedIn() {
        // Only the token is checked; if the secret is missing, uploads and downloads still return
        // without sending a request.
        return remoteDataToken != null;
    }
    
    public boolean isSaveDataJustGot() {
        return bDataJustGot;
    }
    
    public void setIsSaveDataJustGot(boolean bData) {
        bDataJustGot = bData;
    }
    
    /**
     * Writes the four in-memory values under the same keys that readToken reads back.
     */
    private void saveToken() {
        mgr.setNSDefaultValue(BIND_EMAIL, savedEmail);
        mgr.setNSDefaultValue(EMAIL_REMOTE_DATA_TOKEN, remoteDataToken);
        mgr.setNSDefaultValue(EMAIL_REMOTE_DATA_SECRET, remoteDataSecret);
        mgr.setNSDefaultValue(EMAIL_REMOTE_DATA_UID, remoteDataUid);
    }
    
    private void readToken() {
        savedEmail = mgr.getNSDefaultValue(BIND_EMAIL);
        remoteDataToken = mgr.getNSDefaultValue(EMAIL_REMOTE_DATA_TOKEN);
        remoteDataSecret = mgr.getNSDefaultValue(EMAIL_REMOTE_DATA_SECRET);
        remoteDataUid = mgr.getNSDefaultValue(EMAIL_REMOTE_DATA_UID);
    }
    
    private void startBind() {
        createAuth();
    }
    
    /**
     * Posts the email, password and current user id to account/bind and branches on the returned
     * status; it does nothing while a request is busy or when either input is null or empty.
     */
    private void createAuth() {
        if (currentTask != CURRENT_TASK_NONE) {
            return;
        }
        if (inputEmail == null || inputPassword == null || inputEmail.length() == 0 || inputPassword.length() == 0) {
            return;
        }
        currentTask = CURRENT_TASK_CREATE;
        String body = "email=" + Uri.encode(inputEmail) + "&password=" + Uri.encode(inputPassword) + "&userID=" + Uri.encode(mgr.getCurrentUserID());
        SNSHttpHelper.post(mgr.getGameServerURL() + "account/bind", body, new SNSHttpListener() {
            @Override
            public void onSuccess(String response) {
                // Cleared first because updateData, called below, returns at once unless
                // currentTask is NONE.
                currentTask = CURRENT_TASK_NONE;
                try {
                    JSONObject result = new JSONObject(response);
                    String status = result.optString("status");
                    // The new account becomes current: its credentials are persisted, the local
                    // data is uploaded, and the password-backup offer is shown.
                    if (status.equals("created")) {
                        savedEmail = inputEmail;
                        remoteDataToken = result.getString("token");
                        remoteDataSecret = result.getString("secret");
                        remoteDataUid = result.getString("uid");
                        saveToken();
                        updateData();
                        showEmailPasswordHint();
                        return;
                    } else if (status.equals("exists")) {
                        accountSwitchInfo = new HashMap<String, String>();
                        accountSwitchInfo.put(BIND_EMAIL, inputEmail);
                        accountSwitchInfo.put("token", result.getString("token"));
                        accountSwitchInfo.put("secret", result.getString("secret"));
                        accountSwitchInfo.put("uid", result.getString("uid"));
                        showSwitchAccountAlert();
                        return;
                    } else if (status.equals("wrongPassword")) {
                        showPasswordErr();
                        return;
                    } else if (status.equals("deviceLimit")) {
                        showDeviceReachMaxErr();
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached for an unknown status or an unparsable response, which shows the network
                // error message; its OK button reopens the email prompt.
                onFailure(null);
            }

            @Override
            public void onFailure(Exception e) {
                currentTask = CURRENT_TASK_NONE;
                showCommonError(mgr.getLocalizedString("Network error, please check your network and try again."));
            }
        });
    }
    
    public void updateDataLazy() {
        if (SNSConfigManager.DEBUG_MODE) {
            updateData();
            return;
        }
        long now = mgr.getCurrentTime();
        long lastUpdate = mgr.getNSDefaultInt("kLastUpdateAWS");
        // 12*60*60 = 43200 units of getCurrentTime; for example, a stamp of 100000 and now 140000
        // give 100000 <= 96800, which is false, so no upload happens.
        if (lastUpdate <= now - 12*60*60) {
            updateData();
        }
    }
    
    /**
     * Uploads only when idle and bound, the game has started, a data listener exists and the
     * exported save is at least 3 characters long; each unmet condition returns silently.
     */
    public void updateData() {
        if (currentTask != CURRENT_TASK_NONE) {
            return;
        }
        if (remoteDataToken == null || remoteDataSecret == null) {
            return;
        }
        SNSServerHelper helper = SNSServerHelper.getHelper();
        if (!helper.getIsGameStarted()) {
            return;
        }
        SNSGameDataListener dataListener = mgr.getGameDataListener();
        if (dataListener == null) {
            return;
        }

        String saveData = dataListener.exportToString();
        if (saveData == null || saveData.length() < 3) {
            return;
        }
        int exp = dataListener.getGameResource(3);
        int level = dataListener.getGameResource(4);
        int leaf = dataListener.getGameResource(2);
        int gold = dataListener.getGameResource(1);
        long saveTime = mgr.getCurrentTime();
        String statData = SNSStatsHelper.getHelper().exportToDictionary().toString();
        String UID = mgr.getCurrentUserID();
        
        JSONObject userInfo = new JSONObject();
        try {
            userInfo.put("UID", UID);
            userInfo.put("Exp", exp);
            userInfo.put("Level", level);
            userInfo.put("Leaf", leaf);
            userInfo.put("Gold", gold);
            userInfo.put("SaveTime", saveTime);
            userInfo.put("deviceInfo", mgr.getDeviceInfo());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String userInfoData = userInfo.toString();
        
        // Each part is written as |name|length|value with the length counted in chars, which
        // parseRemoteData reads back; for example, save data "abc" becomes |SAVEDATA|3|abc, and
        // the length prefix lets a value contain '|'.
        String data = String.format("|SNSUserInfo|%d|%s|SAVEDATA|%d|%s|stat2|%d|%s", userInfoData.length(), userInfoData, saveData.length(), saveData, statData.length(), statData);
        currentTask = CURRENT_TASK_UPDATE;
        String body = "token=" + Uri.encode(remoteDataToken) + "&secret=" + Uri.encode(remoteDataSecret) + "&data=" + Uri.encode(data);
        SNSHttpHelper.post(mgr.getGameServerURL() + "account/upload", body, new SNSHttpListener() {
            @Override
            public void onSuccess(String response) {
                currentTask = CURRENT_TASK_NONE;
                try {
                    if (new JSONObject(response).optString("status").equals("success")) {
                        // The stamp is written only on status success, so after a rejected upload
                        // the old stamp remains and the next updateDataLazy still treats an upload
                        // as due.
                        mgr.setNSDefaultInt("kLastUpdateAWS", (int) mgr.getCurrentTime());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Exception e) {
                currentTask = CURRENT_TASK_NONE;
                mgr.logErrorInfo("remote data upload failed: " + e);
            }
        });
    }
    
    /**
     * Downloads the bundle for the stored token and secret, then imports SAVEDATA through the game
     * data listener and, when present, stat2 into the stats helper.
     */
    public void getRemoteData() {
        if (currentTask != CURRENT_TASK_NONE) {
            return;
        }
        if (remoteDataToken == null || remoteDataSecret == null) {
            return;
        }
        currentTask = CURRENT_TASK_GET;
        String body = "token=" + Uri.encode(remoteDataToken) + "&secret=" + Uri.encode(remoteDataSecret);
        SNSHttpHelper.post(mgr.getGameServerURL() + "account/download", body, new SNSHttpListener() {
            @Override
            public void onSuccess(String response) {
                currentTask = CURRENT_TASK_NONE;
                try {
                    // If the data field is missing, optString gives an empty string and the parser
                    // gives an empty map, which ends in loadDataCancel(true).
                    HashMap<String, String> parts = parseRemoteData(new JSONObject(response).optString("data"));
                    SNSGameDataListener dataListener = mgr.getGameDataListener();
                    // Stats are imported only after the save import reports success; a false
                    // result, a missing listener or any parse exception leads to
                    // loadDataCancel(true).
                    if (parts.get("SAVEDATA") != null && dataListener != null && dataListener.importFromString(parts.get("SAVEDATA"))) {
                        if (parts.get("stat2") != null) {
                            SNSStatsHelper.getHelper().importFromDictionary(new JSONObject(parts.get("stat2")));
                        }
                        loadDataDone();
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                loadDataCancel(true);
            }

            @Override
            public void onFailure(Exception e) {
                currentTask = CURRENT_TASK_NONE;
                // A network failure passes false, so kForceLoadAWS keeps its value.
                loadDataCancel(false);
            }
        });
    }
    
    // The "|name|length|value" parts that updateData composes.
    private static HashMap<String, String> parseRemoteData(String text) {
        HashMap<String, String> parts = new HashMap<String, String>();
        int pos = 0;
        // Trace for "|SAVEDATA|3|abc|stat2|2|{}": nameEnd 9, lengthEnd 11 and end 15 give
        // SAVEDATA=abc; then nameEnd 21, lengthEnd 23 and end 26 give stat2={}, and the loop stops
        // at the end of the text.
        while (pos < text.length() && text.charAt(pos) == '|') {
            int nameEnd = text.indexOf('|', pos + 1);
            int lengthEnd = nameEnd < 0 ? -1 : text.indexOf('|', nameEnd + 1);
            // A part that lacks either separator ends parsing, and the parts already read are
            // kept.
            if (lengthEnd < 0) {
                break;
            }
            // A non-numeric length, or one that runs past the text, throws; getRemoteData's catch
            // turns that into loadDataCancel(true).
            int end = lengthEnd + 1 + Integer.parseInt(text.substring(nameEnd + 1, lengthEnd));
            parts.put(text.substring(pos + 1, nameEnd), text.substring(lengthEnd + 1, end));
            pos = end;
        }
        return parts;
    }
    
    /**
     * Shows the failure as a toast before the game has started and as a dialog afterwards; if
     * gameStatus is GameStart it still calls loadFinished, and gameStatus is always reset.
     */
    private void loadDataCancel(boolean clearFlag) {
        SNSServerHelper helper = SNSServerHelper.getHelper();
        if (!helper.getIsGameStarted()) {
            String content = "Failed to load remote data, please ensure the network is fine.";
            Toast.makeText(mgr.getContext().getApplicationContext(), content, Toast.LENGTH_LONG).show();
        } else {
            SNSDialogListener listener = new SNSDialogListener() {
                @Override
                public void onButtonClick(int index) {
                }
            };
            mgr.showAlertDialog(mgr.getLocalizedString("Sorry"), mgr.getLocalizedString("Failed to load remote data, please ensure the network is fine."), new String[]{mgr.getLocalizedString("OK")}, listener);
        }
        if (clearFlag) {
            mgr.setNSDefaultInt("kForceLoadAWS", 0);
        }
        if (gameStatus == kBindEmailHelperStatusGameStart) {
            SNSServerHelper.getHelper().loadFinished();
        } 
        gameStatus = 0;
    }
    
    /**
     * Marks the data as just received and clears kForceLoadAWS; then it either finishes the
     * start-up load or, when the game was already loaded, asks for a restart.
     */
    private void loadDataDone() {
        bDataJustGot = true;
        mgr.setNSDefaultInt("kForceLoadAWS", 0);
        if (gameStatus == kBindEmailHelperStatusGameStart) {
            SNSServerHelper.getHelper().loadFinished();
        } else if (gameStatus == kBindEmailHelperStatusGameLoaded) {
            showReloadGameRequired();
        }
        gameStatus = 0;
    }
    
    private void promptForEmail() {
        String content = mgr.getLocalizedString("Enter your email and password:");
        promptForEmailWithHint(content);
    }
    
    private void promptForEmailWithHint(final String content) {
        // The dialog is built on the UI thread from the layout_2edit_dialog layout, whose id and
        // view ids are looked up by name through getResourceID.
        mgr.getContext().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LayoutInflater inflater = LayoutInflater.from(mgr.getContext());
                View v = inflater.inflate(getResourceID("layout" ,"layout_2edit_dialog"),null);
                TextView tipTextView = (TextView)v.findViewById(getResourceID("id", "tip"));
                final EditText emailEdit = (EditText)v.findViewById(getResourceID("id", "emailEdit"));
                final EditText passwordEdit = (EditText)v.findViewById(getResourceID("id", "passwordEdit"));
                if (tipTextView != null) {
                    tipTextView.setText(content);
                }
                // Prefills the fields with the last attempt, so a re-prompt after an error keeps
                // what the user typed.
                if (inputEmail != null) {
                    emailEdit.setText(inputEmail);
                }
                if (inputPassword != null) {
                    passwordEdit.setText(inputPassword);
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(mgr.getContext());
                builder.setTitle(mgr.getLocalizedString("Registration/Log In"));
                builder.setIcon(android.R.drawable.ic_dialog_info);
                builder.setView(v);
                builder.setPositiveButton(mgr.getLocalizedString("OK"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        inputEmail = emailEdit.getText().toString();
                        inputPassword = passwordEdit.getText().toString();
                        // The checks run in this order: email under 6 chars, password under 4
                        // chars, then the pattern; each failure shows showCommonError, whose OK
                        // reopens the prompt with the default hint.
                        if (inputEmail.length() < 6) {
                            showCommonError(mgr.getLocalizedString("Invalid email address, please try again."));
                            return;
                        } else if (inputPassword.length() < 4) {
                            showCommonError(mgr.getLocalizedString("Please enter a password longer than 4 characters and try again."));
                            return;
                        } else if (!isValidEmail(inputEmail)) {
                            showCommonError(mgr.getLocalizedString("Invalid email address, please try again."));
                            return;
                        }
                        startBind();
                    }
                });
                builder.setNegativeButton(mgr.getLocalizedString("Cancel"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
                // The dialog is not cancelable, so only OK or Cancel closes it.
                builder.setCancelable(false);
                try {
                    builder.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    
    private void showEmailPasswordHint() {
        SNSDialogListener listener = new SNSDialogListener() {
            @Override
            public void onButtonClick(int index) {
                // Index 1 is YES, which opens the backup email; either answer posts
                // kEmailBindedNotification to the game.
                if (index == 1) {
                    composePasswordBackupEmail();
                }
                mgr.getGameDataListener().postNotificationTo2dx("kEmailBindedNotification");
            }
        };
        mgr.showAlertDialog(mgr.getLocalizedString("Save Your Password"), mgr.getLocalizedString("An email contains your password will be sent to your email address. You will need it when you sync your data to a new device."), new String[]{mgr.getLocalizedString("NO"), mgr.getLocalizedString("YES")}, listener);
    }
    
    private void showExitPromptDialog() {
        SNSDialogListener listener = new SNSDialogListener() {
            @Override
            public void onButtonClick(int index) {
                // The only button, index 0, ends the process after showSwitchAccountAlert has
                // saved the new credentials and set kForceLoadAWS.
                if (index == 0) {
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(0);
                }
            }
        };
        mgr.showAlertDialog(mgr.getLocalizedString("Reload Game Required"), mgr.getLocalizedString("OK, you must restart the game to continue with the original account."), new String[]{mgr.getLocalizedString("Restart")}, listener);
    }
    
    private void showReloadGameRequired() {
        SNSDialogListener listener = new SNSDialogListener() {
            @Override
            public void onButtonClick(int index) {
                if (index == 0) {
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(0);
                }
            }
        };
        mgr.showAlertDialog(mgr.getLocalizedString("Reload Game Required"), mgr.getLocalizedString("You must restart the game to load the newer data."), new String[]{mgr.getLocalizedString("Restart")}, listener);
    }
    
    private void showSwitchAccountAlert() {
        SNSDialogListener listener = new SNSDialogListener() {
            @Override
            public void onButtonClick(int index) {
                // Index 1 (OK) adopts the staged account: it persists it, sets kForceLoadAWS to 1,
                // clears the session key and demands a restart; Cancel forgets the typed inputs
                // and prompts again with empty fields.
                if (index == 1) {
                    savedEmail = accountSwitchInfo.get(BIND_EMAIL);
                    remoteDataToken = accountSwitchInfo.get("token");
                    remoteDataSecret = accountSwitchInfo.get("secret");
                    remoteDataUid = accountSwitchInfo.get("uid");
                    saveToken();
                    mgr.setNSDefaultInt("kForceLoadAWS", 1);
                    mgr.clearSessionKey();
                    showExitPromptDialog();
                } else {
                    inputEmail = null;
                    inputPassword = null;
                    promptForEmail();
                }
            }
        };
        mgr.showAlertDialog(mgr.getLocalizedString("Account Detected"), mgr.getLocalizedString("This account is already associated with previous game data. Would you like to load it now?"), new String[]{mgr.getLocalizedString("Cancel"), mgr.getLocalizedString("OK")}, listener);
    }
    
    private void showPasswordErr() {
        SNSDialogListener listener = new SNSDialogListener() {
            @Override
            public void onButtonClick(int index) {
                promptForEmail();
            }
        };
        mgr.showAlertDialog(mgr.getLocalizedString("Invalid email or password"), mgr.getLocalizedString("Invalid email or password, please try again."), new String[]{mgr.getLocalizedString("OK")}, listener);
    }
    
    private void showDeviceReachMaxErr() {
        SNSDialogListener listener = new SNSDialogListener() {
            @Override
            public void onButtonClick(int index) {
                promptForEmail();
            }
        };
        mgr.showAlertDialog(mgr.getLocalizedString("Sorry"), mgr.getLocalizedString("You have reached the limited device amount for this account."), new String[]{mgr.getLocalizedString("OK")}, listener);
    }
    
    private void showCommonError(final String msg) {
        SNSDialogListener listener = new SNSDialogListener() {
            @Override
            public void onButtonClick(int index) {
                promptForEmail();
            }
        };
        mgr.showAlertDialog(mgr.getLocalizedString("Sorry"), msg, new String[]{mgr.getLocalizedString("OK")}, listener);
    }
    
    private void composePasswordBackupEmail() {
        // Tries an ACTION_SENDTO mailto intent that carries the subject and body in the URI; if no
        // activity handles it, it falls back to ACTION_SEND with text/plain extras; both use
        // inputEmail and inputPassword from the last dialog entry.
        mgr.getContext().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String subject = String.format("Account information for %s", mgr.getLocalizedString("GameName", "AppName"));
                    String[] recipient = {
                        inputEmail
                    };
                    String content = String.format("Hi,\nYour account information: \n Email: %s \n Password: %s \n\n Please keep the information in this email safe, and don't forward it to anybody else. This information will be required when you retrieve your game data on a new device or if you accidentally delete the game. \n", inputEmail, inputPassword);
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData( Uri.parse("mailto:"
                                              + Uri.encode(recipient[0]) +
                                              "?subject=" + 
                                              Uri.encode(subject) +
                                              "&body=" + 
                                              Uri.encode(content)));

                    if (!mgr.getContext().getPackageManager().queryIntentActivities(intent, 0).isEmpty()){
                        mgr.getContext().startActivity(Intent.createChooser(intent, "Send Email"));
                    } else {
                        intent = new Intent(Intent.ACTION_SEND);
                        intent.putExtra(Intent.EXTRA_EMAIL, recipient);
                        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                        intent.putExtra(Intent.EXTRA_TEXT, content);
                        intent.setType("text/plain");
                        mgr.getContext().startActivity(Intent.createChooser(intent, "Send Email"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }
    
    public static boolean isValidEmail(String emailAddr) {
        Pattern p = Pattern.compile("^([a-zA-Z0-9]+[_.])*[a-zA-Z0-9]+@([a-zA-Z0-9]+[_.])*[a-zA-Z0-9]+\\.[a-zA-Z]{2,}$");//用$匹配字符串的结尾
        Matcher m = p.matcher(emailAddr);
        return m.find();
    }
    
    public void bindEmail() {
        promptForEmail();
    }
    
    public void setIsBindEmailTipShowed(boolean tip) {
        // Stores 1 or 0; isBindEmailTipShowed treats only 1 as shown.
        if (tip) {
            mgr.setNSDefaultInt("kIsBindEmailTipShowed", 1);
        } else {
            mgr.setNSDefaultInt("kIsBindEmailTipShowed", 0);
        }
    }
    
    public boolean isBindEmailTipShowed() {
        int value = mgr.getNSDefaultInt("kIsBindEmailTipShowed");
        return value == 1;
    }
    
    public void showBindEmailTip() {
        // The tip is marked as shown before it is displayed; index 1 (OK) opens the email prompt,
        // and Later does nothing.
        setIsBindEmailTipShowed(true);
        SNSDialogListener listener = new SNSDialogListener() {
            @Override
            public void onButtonClick(int index) {
                if (index == 1) {
                    promptForEmail();
                }
            }
        };
        mgr.showAlertDialog(mgr.getLocalizedString("Notice"), mgr.getLocalizedString("Sign up with your email to keep your data safe."), new String[]{mgr.getLocalizedString("Later"), mgr.getLocalizedString("OK")}, listener);
    }
    
    public String getBindedEmail() {
        // With no email in memory, all persisted credentials are reread and whatever readToken
        // loads is returned.
        if (savedEmail == null) {
            initSession();
        }
        return savedEmail;
    }
    
    /**
     * Resolves the id by reflection on the static field resName of class <packageID>.R$<resType>
     * and caches hits; on any failure it shows an alert naming the key and returns 0, and the
     * failure is not cached.
     */
    private int getResourceID(String resType, String resName) {
        String key = resType + "." + resName;
        if (resIDCache.has(key)) {
            return resIDCache.optInt(key);
        }
        SNSConfigManager configManager = SNSConfigManager.getConfigManager();
        try {
            Class<?> localClass = Class.forName(configManager.getPackageID() + ".R$" + resType);
            Field localField = localClass.getDeclaredField(resName);
            int result = localField.getInt(null);
            resIDCache.put(key, result);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            configManager.showAlertDialog(configManager.getLocalizedString("Alert"), key, new String[]{configManager.getLocalizedString("ok")}, new SNSDialogListener(){
                    @Override
                    public void onButtonClick(int index) {
                        
                    }
                });
        }
        return 0;
    }
}
