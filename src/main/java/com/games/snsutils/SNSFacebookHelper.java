/*
 * Wraps the Facebook Android SDK for the game as a lazily created singleton that keeps the user's
 * Facebook identity (ID, name, token) both in fields and in SNSConfigManager preferences, fills it
 * in through login and a /me request, and reports results to the game's data listener on its GL
 * thread. getHelper must run first, loading the stored identity and ranking credentials.
 * startSession must then be called with the Activity before login or startAction, because it
 * creates the CallbackManager, the token tracker and the main-thread action Handler. The Activity
 * must also forward onActivityResult so login and request dialogs deliver their results. Actions
 * that need a signed-in user record a pending task, start login, and are replayed through the
 * action Handler once the /me request succeeds. Profile pictures are cached as files named by the
 * MD5 of the user ID.
 */
package com.games.snsutils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SNSFacebookHelper {

	/**
	 * Counter appended to temporary download names so two downloads of the same icon do not write
	 * the same temp file; it starts at 10 and grows by one per download, so the path ".../abc"
	 * yields ".../abc10~", then ".../abc11~".
	 */
	static int icon_tmp_index = 10;
	public SNSFacebookHelper() {}
	
	private static SNSFacebookHelper _helper;
	
	/**
	 * The first call creates the instance and runs initHelper, which copies the stored Facebook
	 * ID, name, feed icon and ranking credentials into fields; later calls return that same
	 * object.
	 */
	public static SNSFacebookHelper getHelper() {
		if (_helper == null) {
			_helper = new SNSFacebookHelper();
			_helper.initHelper();
		}
		
		return _helper;
	}

	public void initHelper() {
		readRankingSession();
	}
	
	public String getFBUserID() {
		return fbUserID;
	}
	
	public Activity getCurrentActivity() {
		return activity;
	}

	public boolean isHavePermission() {
		return havePermission;
	}
	
	/**
	 * A null fiid means the current user. The method returns early when no ID can be resolved (the
	 * path is null) or when the icon file already exists, so an existing icon is not refreshed
	 * here; loadFacebookIcon is the path that applies an age check.
	 */
	public void downloadUserIcon(String fiid) {
		if (fiid == null) fiid = fbUserID;

		String remoteUrl = String.format("https://graph.facebook.com/%s/picture?width=%d&height=%d", fiid, 200,200);
		final String path = getFacebookIconPath(fiid);
		if (path == null || new File(path).exists()) return;
		
		// The download goes to a temporary "<path><n>~" file, and the icon path only receives it
		// through the rename below, after the download callback reports the temp path.
		SNSFileUtil.downloadFile(remoteUrl, getFacebookIconPath(fiid) + (icon_tmp_index++) + "~", new SNSFBFuncCallback() {
			
			@Override
			public void onFuncCompleted(final Object result, Object returnValue) {
				// iconDownloadHandle was built with new Handler() when the helper was constructed,
				// so the rename runs on the thread whose Looper that was.
				iconDownloadHandle.post(new Runnable() {
					
					@Override
					public void run() {
						String tempPath = (String)result;
						// A null result means the download produced no file; the icon path stays
						// absent, so the next call tries again.
						if (tempPath != null) {
							File tempFile = new File(tempPath);
							File iconFile = new File(path);
							tempFile.renameTo(iconFile);
						}
					}
				});
			}
		});
	}
	
	/**
	 * Reads the SDK's current token rather than the cached fbToken field; the result is null
	 * whenever no one is signed in.
	 */
	public String getFbToken() {
	    AccessToken accessToken = AccessToken.getCurrentAccessToken();
	    if (accessToken == null) return null;
	    
	    return accessToken.getToken();
	}
	
	public String getAccessToken() {
		return getFbToken();
	}
	
	/**
	 * Returns the value stored under kFBUserToken when there is one. Otherwise the first call sets
	 * isGettingToken and logs the server login link, and later calls return null without logging
	 * again, since nothing in this class resets the flag.
	 */
	public String getAccessForeverToken() {
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		String token = mgr.getNSDefaultValue("kFBUserToken");
		if (token != null) return token; 
		
		if (isGettingToken) return null;
		isGettingToken = true;
		mgr.logErrorInfo(mgr.getSystemInfoValue("kFacebookRequestLink") + "auth/loginbyfacebook");
		return null;
	}
	
	boolean isGettingToken = false;
	/**
	 * Bound at construction to the Looper of the constructing thread; downloadUserIcon posts its
	 * file rename here.
	 */
	Handler iconDownloadHandle = new Handler();
	
	public String getFacebookName() {
		return fbUserName;
	}
	
	public String getFacebookFullName() {
		return fbUserName;
	}
	
	public String getFacebookIcon() {
		return fbUserIcon;
	}
	
	/**
	 * A null baseid falls back to the current user, and the result can still be null when no user
	 * ID is stored.
	 */
	public String getFacebookIconLocal(String baseid) {
		if (baseid == null) baseid = fbUserID;
		return getFacebookIconPath(baseid);
	}
	
	/**
	 * Returns "" in place of null so callers can pass the ID on without checking.
	 */
	public String getFacebookUid() {
		if (fbUserID == null) return "";
		return fbUserID;
	}

	/**
	 * Codes posted to actionHandler: 1 opens the feed dialog, 2 the invite dialog, and 3 goes
	 * through inviteFriendsOrPublishFeed, which opens the invite dialog.
	 */
	public static final int ACTION_PUBLISH_FEED = 1;
	public static final int ACTION_SEND_INVITE = 2;
	public static final int ACTION_INVITE_OR_FEED = 3;
	public static final int ACTION_GET_INVITE_REQUEST = 4;

	
	/**
	 * Friend objects with id, name and first_name entries; while this is null, both name lookups
	 * return null.
	 */
	JSONArray m_facebookFriends = null;
	/**
	 * Set by the first getAllFriends call; after that, later calls only show a toast.
	 */
	boolean isGetAllFriends = false;
	
	/**
	 * Created in startSession, so startAction and startActionWithMessage require startSession to
	 * have run first.
	 */
	private static Handler actionHandler;
	private Activity activity = null;
	
	private String fbUserID;
	private String fbUserName;
	private String fbToken;
	private String fbUserIcon; 
	
	/**
	 * Key under which onSaveInstanceState stores pendingAction's name; startSession turns it back
	 * into the enum with valueOf.
	 */
	private final String PENDING_ACTION_BUNDLE_KEY = "com.games.snsutils:PendingAction";
	private PendingAction pendingAction = PendingAction.NONE;
	public CallbackManager callbackManager = null;

	private boolean havePermission = false;
	
	private enum PendingAction {
	    NONE,
	    POST_PHOTO,
	    POST_STATUS_UPDATE
	}

	AccessTokenTracker accessTokenTracker;
	ProfileTracker profileTracker;

	/**
	 * Must run on a thread with a Looper, normally the main thread, because the action Handler
	 * created below binds to the calling thread. Each call replaces callbackManager, both trackers
	 * and the static handler.
	 */
	public void startSession(Activity activity,Bundle savedInstanceState) {
		this.activity = activity;
		this.savedBundle = savedInstanceState;
		// Restores the pending action saved by onSaveInstanceState when the Activity is
		// re-created.
		if (savedInstanceState != null) {
		    String name = savedInstanceState.getString(PENDING_ACTION_BUNDLE_KEY);
		    pendingAction = PendingAction.valueOf(name);
		}
		
		// Seeds fbToken from a session the SDK already holds, so login can take its cached path
		// without a new SDK login.
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
	    if (accessToken != null) {
	    	fbToken = accessToken.getToken();
	    }
	    callbackManager = CallbackManager.Factory.create();
	    

	    // When the SDK's current token changes to a non-null value, the token and user ID are
	    // copied into fields and persisted under kFBSessionToken and kFBUserID. A change to null,
	    // as after logout, leaves both fields and stored values as they were.
	    accessTokenTracker = new AccessTokenTracker() {
	      @Override
	      protected void onCurrentAccessTokenChanged(
	          AccessToken oldAccessToken,
	          AccessToken currentAccessToken) {
	    	 if (currentAccessToken != null) {
	    		fbToken = currentAccessToken.getToken();
	    		fbUserID = currentAccessToken.getUserId();
	            SNSConfigManager mgr = SNSConfigManager.getConfigManager();
	            mgr.setNSDefaultValue("kFBUserID", fbUserID);
	            mgr.setNSDefaultValue("kFBSessionToken", fbToken);
	    	 }
	      }
	    };

	    profileTracker = new ProfileTracker() {
	      @Override
	      protected void onCurrentProfileChanged(
	          Profile oldProfile,
	          Profile newProfile) {
	      }
	    };
	    
		// Each code is checked with its own if, so one message runs exactly the branch whose code
		// it carries; codes with no branch are ignored.
		actionHandler = new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				// A Bundle in msg.obj replaces customFeedMsg, and nothing here clears it, so a
				// later publish message without a Bundle reuses the last custom feed.
				if (msg.what == ACTION_PUBLISH_FEED) {
					if (msg.obj != null) {
						customFeedMsg = (Bundle)msg.obj;
					}
					publishFeedDialog();
				}
				if (msg.what == ACTION_SEND_INVITE) {
					sendInviteRequestDialog();
				}
				if (msg.what == ACTION_INVITE_OR_FEED) {
					inviteFriendsOrPublishFeed();
				}
				// Reached when requestNewMe replays a ticket request after login; it resends with
				// the machineId stored by the first sendTicketRequest call.
				if (msg.what == PENDING_TASK_SEND_TICKET_REQUEST) {
					sendTicketRequest(machineId);
				}
			}
		};
	}
	
	public void startAction(int action) {
		actionHandler.sendEmptyMessage(action);
	}
	
	private Bundle customFeedMsg = null;
	private String actionData = null;
	/**
	 * Null or empty text returns without posting anything. The raw text is kept in actionData and
	 * parsed as JSON. optString turns a missing key into "", so '{"name":"A","link":"L"}' yields
	 * name "A", link "L" and empty caption, description and picture. Malformed JSON prints the
	 * stack trace and posts nothing.
	 */
	public void startAction(int action,String imageText) {
		if (imageText == null || imageText.length() == 0) return;
		this.actionData = imageText;
		Message msg = new Message();
		msg.what = action;
		String name, caption, description, link , picture;
		Bundle params = new Bundle();		
		JSONObject result;
		try {
			result = new JSONObject(imageText);
			name = result.optString("name");
			caption = result.optString("caption");
			description = result.optString("description");
			link = result.optString("link");
			picture = result.optString("picture");				
			params.putString("name", name);
			params.putString("caption", caption);
			params.putString("description", description);
			params.putString("link", link);
			params.putString("picture", picture);			
			msg.obj = params;
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}            	             	        
		
		actionHandler.sendMessage(msg);
	}
	
	/**
	 * The caller builds the Message itself; for ACTION_PUBLISH_FEED, a Bundle in obj becomes the
	 * custom feed.
	 */
	public void startActionWithMessage(Message msg)
	{
		actionHandler.sendMessage(msg);
	}
	
	/**
	 * Stops both trackers so they no longer receive SDK change notifications after the Activity is
	 * gone.
	 */
	public void onDestroy() {
		if (accessTokenTracker != null) accessTokenTracker.stopTracking();
		if (profileTracker != null) profileTracker.stopTracking();
	}

	/**
	 * Acts only while the SDK holds a token. app_id is read just for the debug log line, and
	 * activateApp uses the Activity set in startSession.
	 */
	public void onResume() {
		boolean hasLoggedIn = isLoggedIn();
		if (!hasLoggedIn) return;
		
		String app_id = null;
		SNSConfigManager configManager = SNSConfigManager.getConfigManager();
		app_id = configManager.getResourceString("app_id", null);
		if (SNSConfigManager.DEBUG_MODE) {
			configManager.logErrorInfo("report install to facebook:" + app_id);
		}
		AppEventsLogger.activateApp(activity.getApplication());
	}

	public void onSaveInstanceState(Bundle outState) {
		outState.putString(PENDING_ACTION_BUNDLE_KEY, pendingAction.name());
	}
	
	/**
	 * The Activity must forward every result here; without it, the login and game request
	 * callbacks registered on callbackManager do not fire.
	 */
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	private SNSFBFuncCallback loginCallback = null;
	private Handler loginCallbackHandler = new Handler();
	public void setLoginCallback(SNSFBFuncCallback callback) {
		loginCallback = callback;
	}

	/**
	 * Refreshes fbToken from the SDK first. If a token, ID and name are all known, including an ID
	 * and name loaded from preferences at startup, the cached identity goes straight to the game
	 * and no SDK login starts.
	 */
	public void login() {
	    AccessToken accessToken = AccessToken.getCurrentAccessToken();
	    if (accessToken != null) {
	    	fbToken = accessToken.getToken();
	    }
		if (fbToken != null && fbUserID != null && fbUserName != null)
		{
			SNSConfigManager mgr = SNSConfigManager.getConfigManager();
			mgr.getGameDataListener().runOnGLThread(new Runnable() {
				
				@Override
				public void run() {
					SNSConfigManager mgr = SNSConfigManager.getConfigManager();
					mgr.getGameDataListener().setFacebookUserInfo(true, fbUserID, fbUserName, fbToken);
				}
			});
			return;
		}
		// On a fresh login, callbacks are registered on callbackManager before the login UI opens,
		// so the result routed through onActivityResult reaches them.
		LoginManager.getInstance().registerCallback(callbackManager,
	    	    new FacebookCallback<LoginResult>() {
	                @Override
	                public void onSuccess(LoginResult loginResult) {
	                	// The game is told nothing yet; requestNewMe first fetches the ID and
	                	// name, then reports all three values together.
	                	AccessToken loginToken = loginResult.getAccessToken();
	                	fbToken = loginToken.getToken();
	                    // havePermission becomes true only when publish_actions was among the
	                    // permissions granted by this login.
	                    if (loginResult.getRecentlyGrantedPermissions().contains("publish_actions")) {
	                    	havePermission = true;
	                    }
	                    requestNewMe();
	                }

	                @Override
	                public void onCancel() {
	                	// A cancel still picks up any token the SDK holds, but the game is told
	                	// the login failed, with empty strings.
	                	AccessToken accessToken = AccessToken.getCurrentAccessToken();
	            	    if (accessToken != null) {
	            	    	fbToken = accessToken.getToken();
	            	    }
	                	SNSConfigManager.getConfigManager().logErrorInfo("facebook login on cancel.");
	                    SNSConfigManager.getConfigManager().getGameDataListener().runOnGLThread(new Runnable() {
							
							@Override
							public void run() {
								SNSConfigManager.getConfigManager().getGameDataListener().setFacebookUserInfo(false, "", "", "");
							}
						});
	                }

	                @Override
	                public void onError(FacebookException exception) {
	                	// Errors are logged, and the game receives the same failed result as on
	                	// cancel.
	                	SNSConfigManager.getConfigManager().logErrorInfo(exception.toString());
	                	SNSConfigManager.getConfigManager().getGameDataListener().runOnGLThread(new Runnable() {
							
							@Override
							public void run() {
								SNSConfigManager.getConfigManager().getGameDataListener().setFacebookUserInfo(false, "", "", "");
							}
						});
	                }
	        });
	    // Requests only the public_profile read permission.
	    LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile"));
	}
	
	/**
	 * Fetches the signed-in user's ID and name with the SDK's current token. On success it stores
	 * and persists them with fbToken, reports them to the game on the GL thread, and replays any
	 * pending task. On error it only logs: pendingTask stays set and the game gets no callback.
	 */
	private void requestNewMe() {
		final SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		// make request to the /me API
	    GraphRequest request = GraphRequest.newMeRequest(
	      AccessToken.getCurrentAccessToken(),
	      new GraphRequest.GraphJSONObjectCallback() {
	        // callback after Graph API response with user object
	        @Override
	        public void onCompleted(
	          JSONObject object,
	          GraphResponse response) {
	        	FacebookRequestError error = response.getError();
	        	if (error == null) {
	        		// optString gives "" when the response has no such key.
	        		fbUserID = object.optString("id");
	        		fbUserName = object.optString("name");
                    mgr.setNSDefaultValue("kFBUserID", fbUserID);
                    mgr.setNSDefaultValue("kFBUserName", fbUserName);
                    mgr.setNSDefaultValue("kFBSessionToken", fbToken);
                    
                    mgr.getGameDataListener().runOnGLThread(new Runnable() {
						
						@Override
						public void run() {
							SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		                    mgr.getGameDataListener().setFacebookUserInfo(true, fbUserID, fbUserName, fbToken);
						}
					});
                    // The invite or ticket request asked for while signed out is sent now.
                    if (pendingTask != PENDING_TASK_NONE) {
                    	// startAction only posts a message, so pendingTask is already reset when
                    	// the handler runs the task. If the task finds the user signed out and
                    	// sets a new pending task, that new value is kept.
                    	startAction(pendingTask);
                    	pendingTask = PENDING_TASK_NONE;
                    }
	        	}
	        	else {
	        		mgr.logErrorInfo("error:" + error.toString());
	        	}
	        }
	      });
	    // set parameters for request
	    Bundle parameters = new Bundle();
	    // Limits the response to the two fields read in the callback.
	    parameters.putString("fields", "id,name");
	    request.setParameters(parameters);
	    // send the request
	    request.executeAsync();	
	}
	
	/**
	 * Clears the persisted and in-memory ID, name and feed icon. fbToken and the stored
	 * kFBSessionToken stay as they are.
	 */
	public void clearFbUserInfo(){
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		mgr.setNSDefaultValue("kFBUserID", null);
		mgr.setNSDefaultValue("kFBUserName", null);
		mgr.setNSDefaultValue("kFacebookFeedIcon", null);
		fbUserID = null;
		fbUserName = null;
		fbUserIcon = null;		
	}
	
	private Bundle savedBundle = null;
	
	private int requestType;
	
	/**
	 * Handles a game-server reply according to the last requestType: after loadFacebookIcon, it
	 * only logs. Otherwise it expects a "success" value, where 1 and -1 bind the current UID and
	 * -2 reports another bound account. For example, {"success":"-2","uid":"123"} stores "123"
	 * under kFBBindUID and asks whether to switch to UID 123.
	 */
	public void onSuccess(String response) {
		if (response == null) return;
		
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		if (requestType == kFacebookHelperRequestTypeLoadIcon) {
			mgr.logErrorInfo("load icon ok");
			return;
		}
		
		JSONObject json = null;
		try {
			json = new JSONObject(response);
			
			String success = json.optString("success");
			// A reply without "success" reads as "" here and is logged as invalid.
			if (success == null || success.equals("")) {
				mgr.logErrorInfo("invalid response of sfbBind.php: \n" + response);
				return;
			}
			
			int value = Integer.parseInt(success);
			if (value == 1) {
				mgr.setNSDefaultValue(BIND_UID, mgr.getCurrentUserID());
			}
			else if (value == -1) {
				mgr.setNSDefaultValue(BIND_UID, mgr.getCurrentUserID());
			}
			else if (value == -2) {
				final String newUID = json.optString("uid");
				mgr.setNSDefaultValue(BIND_UID, newUID);
				SNSDialogListener listener = new SNSDialogListener() {
					
					@Override
					public void onButtonClick(int buttonIndex) {
						// Index 0 is the OK button. Switching sets the other UID as current,
						// clears the session key and then requires a restart.
						if (buttonIndex == 0) { //switch now
							mgr.setCurrentUserID(newUID);
							mgr.clearSessionKey();
							
							showExitPromptDialog();
						}
					}
				};
				SNSConfigManager.getConfigManager().showAlertDialog(configManager.getLocalizedString("Account Detected"), 
						String.format(configManager.getLocalizedString("You've connected to an existing account before(UID:%s), will you switch to that account now?"), newUID), 
						new String[] {configManager.getLocalizedString ("OK"), configManager.getLocalizedString ("Cancel")}, listener);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}	
	
	/**
	 * Captured once when the helper is constructed and used for the localized texts of the
	 * dialogs.
	 */
	private SNSConfigManager configManager = SNSConfigManager.getConfigManager();
	
	/**
	 * The save upload starts before the dialog is shown. Its single Restart button finishes the
	 * Activity, kills the process and exits the VM.
	 */
	public void showExitPromptDialog() {
		SNSDialogListener listener = new SNSDialogListener() {
			
			@Override
			public void onButtonClick(int buttonIndex) {
				if (buttonIndex == 0) {
					if (activity != null) activity.finish();
					
					android.os.Process.killProcess(android.os.Process.myPid());    //获取PID 
				    System.exit(0);
				}
			}
		};
		SNSServerHelper.getHelper().uploadSaveDataToServer();
		SNSConfigManager.getConfigManager().showAlertDialog(configManager.getLocalizedString("Reload Game Required"), 
				configManager.getLocalizedString("OK, you must restart the game to continue with the original account."), 
				new String[] {configManager.getLocalizedString ("Restart")}, listener);
	}
	
	public void onFailure(Throwable error, String content) {
	}
	
	/**
	 * Drops the SDK token, clears the cached identity and the ranking credentials; fbToken and
	 * kFBSessionToken remain.
	 */
	public void logout() {

		AccessToken.setCurrentAccessToken(null);
		clearFbUserInfo();
		clearRankingSession();
	}
	
	/**
	 * Depends only on the SDK's current token, not on the cached ID or name fields.
	 */
	public boolean isLoggedIn() {
	    return AccessToken.getCurrentAccessToken() != null;
	}
	
	public void publishFeedDialog() {
		if (customFeedMsg != null) {
			publishCustomFeedDialog(customFeedMsg);
		}
		else {
			SNSConfigManager configManager = SNSConfigManager.getConfigManager();
			String name = configManager.getLocalizedString("GameName", "Farm Slots");
			String caption = configManager.getConfigValue("kFacebookFeedCaption");
			String description = configManager.getConfigValue("kFacebookFeedDescription");
			String link = configManager.getConfigValue("kFacebookFeedLink");
			// A configured link that is missing or shorter than 3 characters is replaced by the
			// download link with "&key=xxx" appended.
			if (link == null || link.length() < 3) {
				link = configManager.getDownloadLink() + "&key=xxx";
			}
			String picture = String.format("http://%s/item_files/general/%s", configManager.getImageServerName(), "icon-175x175.png");

			Bundle params = new Bundle();
			params.putString("name", name);
			params.putString("caption", caption);
			params.putString("description", description);
			params.putString("link", link);
			params.putString("picture", picture);			
			publishCustomFeedDialog(params);
		}
	}
	
	/**
	 * When signed out it only starts login, and no pending task is recorded, so the feed is not
	 * retried after the login succeeds.
	 */
	public void publishFeedByGraphApi() {
		if (!isLoggedIn()) {
			login();
			return;
		}
		
		Bundle params = new Bundle();
		params.putString("with", "location");
		
		SNSConfigManager configManager = SNSConfigManager.getConfigManager();
		String name = configManager.getLocalizedString("GameName", "Royal Casino");
		String link = configManager.getConfigValue("kFacebookFeedLink");
		if (link == null || link.length() < 3) {
			link = configManager.getDownloadLink();
		}
		
		Bundle feedParams = new Bundle();
		feedParams.putString("message", "feed message");
		feedParams.putString("picture", "https://www.baidu.com/img/bdlogo.png");
		feedParams.putString("name", name);
		feedParams.putString("caption", "royal");
		feedParams.putString("description", "feed des");
		feedParams.putString("link", link);
	}
	
	/**
	 * Hands the parameter Bundle to FBOperationHelper, which opens the feed dialog.
	 */
	public void publishCustomFeedDialog(Bundle parameters)
	{
		FBOperationHelper.getHelper().sendFacebookFeed(parameters);
	}
	
	public void inviteFriendsOrPublishFeed() {
		sendInviteRequestDialog();
	}
	
	private int machineId = 0;
	
	/**
	 * machineId is stored before the login check so the handler can resend with it after login.
	 * Signed in, the method sets kPendingTicketRequest to "1" and sends data such as
	 * {"action":"ticketAsk","level":"7","uid":...,"sender":{...}} for machine 7.
	 */
	public void sendTicketRequest(int machineId) {
		this.machineId = machineId;
		if (!isLoggedIn()) {
			pendingTask = PENDING_TASK_SEND_TICKET_REQUEST;
			login();
			return;
		}
		SNSConfigManager configManager = SNSConfigManager.getConfigManager();
		configManager.setNSDefaultValue("kPendingTicketRequest", "1");
		
		JSONObject sender = new JSONObject();
        JSONObject uidlist = new JSONObject();
        try {
            // putOpt skips null values, so a sender without a cached name or Facebook ID has no
            // "name" or "fbid" entry.
            sender.putOpt("uid", configManager.getCurrentUserID());
            sender.putOpt("name", fbUserName);
            sender.putOpt("fbid", fbUserID);
            
            uidlist.putOpt("action", "ticketAsk");
            uidlist.putOpt("level", this.machineId+"");
            uidlist.putOpt("uid", configManager.getCurrentUserID());
            uidlist.putOpt("sender", sender);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Bundle params = new Bundle();
        // The hint text is looked up per machine; machine 7 uses the key "ticket_request_hint_7",
        // with the given English sentence as fallback.
        String message = configManager.getLocalizedString(String.format("ticket_request_hint_%s",this.machineId), "Please help me to unlock the mermaid machine.");
        if(message != null)
        	params.putString("message", message);
        params.putString("data", uidlist.toString());
        
        configManager.logErrorInfo("uidlist:" + params.toString());
        sendGameRequest(params);
	}

	/** Sends the request {message, data} to friends the player picks in the request dialog. */
	private void sendGameRequest(Bundle params) {
		// The dialog is shown from the Activity set in startSession. Its callback is registered on
		// callbackManager, so the outcome arrives through onActivityResult. Success logs the
		// request ID, and cancel does nothing.
		GameRequestDialog dialog = new GameRequestDialog(activity);
		dialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
			@Override
			public void onSuccess(GameRequestDialog.Result result) {
				SNSConfigManager.getConfigManager().logErrorInfo("request sent: " + result.getRequestId());
			}

			@Override
			public void onCancel() {
			}

			@Override
			public void onError(FacebookException error) {
				SNSConfigManager.getConfigManager().logErrorInfo("request failed: " + error);
			}
		});
		dialog.show(new GameRequestContent.Builder().setMessage(params.getString("message")).setData(params.getString("data")).build());
	}
	
	private static final List<String> PERMISSIONS = Arrays.asList("publish_actions");
	/**
	 * Pending task codes share values with the action codes, so requestNewMe can post them
	 * directly: 2 reaches the invite branch, and 5 reaches the ticket branch in the handler.
	 */
	private static final int PENDING_TASK_NONE = 0;
	private static final int PENDING_TASK_POST_FEED = 1;
	private static final int PENDING_TASK_INVITE_FRIEND = 2;
	private static final int PENDING_TASK_GET_INVITE_REQUEST = 4;
	private static final int PENDING_TASK_SEND_TICKET_REQUEST = 5;
	private static final int FB_MAX_REQUEST_RECEIPIENTS = 30;
	private String currentRequestId = null;
	/**
	 * Set when an action needs login first, and reset only after a successful /me request.
	 */
	private int pendingTask = PENDING_TASK_NONE;
	private boolean pendingPublishReauthorization = false;
	private static final String PENDING_PUBLISH_KEY = "pendingPublishReauthorization";
	
	/**
	 * Signed out, this records an invite as the pending task and starts login; requestNewMe then
	 * posts code 2, which leads back here.
	 */
	public void sendInviteRequestDialog() {
		if (!isLoggedIn()) {
			pendingTask = PENDING_TASK_INVITE_FRIEND;
			login();
			return;
		}
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();

		Bundle params = new Bundle();
        params.putString("message",mgr.getLocalizedString("kFacebookInviteMessage","Hi, come to play together!"));
        params.putString("filters", "app_non_users");
		mgr.logErrorInfo("invite params:" + params.toString());
		sendGameRequest(params);
    }

	public void setInviteRequestIdParam(String id) {
		inviteRequestIdParam = id;
	}

	private String inviteRequestIdParam = null;
	
	public void loadFacebookIcon(String fbid) {
		loadFacebookIcon(fbid, null);
	}

	/**
	 * Skips the download when the cached file is less than 3 days old. Otherwise it loads the
	 * given URL, or the 200×200 Graph picture URL when none is given, and tells the game once the
	 * file is saved.
	 */
	public void loadFacebookIcon(String fbid, String remoteUrl) {
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		mgr.logErrorInfo("JniHelper::loading icon of uid - " + fbid);
		mgr.logErrorInfo("JniHelper::loading icon of url - " + remoteUrl);
		
		final String path = getFacebookIconPath(fbid);
		if (path == null) return;
		final boolean avatarExists = new File(path).exists();
		// lastModified is in milliseconds and is divided by 1000 to compare with getCurrentTime. 3
		// days is 259200 seconds: with a current time of 1000000, a file modified at second 800000
		// passes (800000 ≥ 740800) and is not reloaded.
		boolean isAvatarValid = avatarExists && ( new File(path).lastModified() / 1000 >= mgr.getCurrentTime() - 60*60*24*3); //downloaded within 3 days 
		if (isAvatarValid) {
			mgr.logErrorInfo("no need to reload icon of #" + fbid);
			return;
		}
		
		
		// Marks the icon load as the last request, so a following onSuccess call only logs.
		requestType = kFacebookHelperRequestTypeLoadIcon;
		String defaultRemoteUrl = String.format("https://graph.facebook.com/%s/picture?width=%s&height=%s", fbid, 200, 200);
		
		if (remoteUrl == null) {
			remoteUrl = defaultRemoteUrl;
		}
		
		// Unlike downloadUserIcon, the loader writes straight to the final icon path instead of a
		// temp file.
		AsyncFileLoader loader = new AsyncFileLoader(remoteUrl, path, new AsyncFileLoader.FileLoaderCallback() {
			
			@Override
			public void fileLoadingPercent(AsyncFileLoader loader, int percent) {
				mgr.logErrorInfo("load fb icon percent: " + percent);
				
			}
			
			@Override
			public void fileLoaded(AsyncFileLoader loader, boolean result) {
				mgr.logErrorInfo("load fb icon: " + loader.getFilePath() + (result ? " success!" : " failed"));
				if (result) mgr.getGameDataListener().onFacebookIconDownloadFinished(fbid);
			}
		});
		loader.setUserData(path);
		loader.load();
		
	}
	
	/**
	 * A null fbid falls back to the stored kFBUserID, and the result is null when that is missing
	 * too. Each ID maps to one fixed file, "<item image path>/fbicon/<MD5 of ID>", so every caller
	 * reads and writes the same file for a user.
	 */
	public String getFacebookIconPath(String fbid) {
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		if (fbid == null) {
			fbid = mgr.getNSDefaultValue("kFBUserID");
		}
		if (fbid == null) {
			return null;
		}
		String dirPath = mgr.getItemImagePath() + "/fbicon";
		File dir = new File(dirPath);
		// mkdir creates only the last directory level, so the item image path must already exist.
		if (!dir.exists()) dir.mkdir();
		
		String md5 = MD5Util.getMD5String(fbid);
		return String.format("%s/%s", dirPath, md5);
	}

	/**
	 * Records which ranking operation, such as update or get, waits for ranking credentials.
	 */
	private int _rankingDataPendingRequest = kRankingDataRequestTypeNone;
	//secrect data
	private String rankingDataToken = null;
	private String rankingDataSecret = null;
	private String[] rankingDataPendingGetFids = null;
	private SNSFBFuncCallback rankingDataGetHandler = null;
	
	private static final int kFacebookHelperRequestTypeNone = 0;
	private static final int kFacebookHelperRequestTypeBindAccount = 1;
	private static final int kFacebookHelperRequestTypeLoadIcon = 2;
	
	private static final int kRankingDataRequestTypeNone = 0;
	private static final int kRankingDataRequestTypeCreate = 1;
	private static final int kRankingDataRequestTypeUpdate = 2;
	private static final int kRankingDataRequestTypeGet = 3;
			
	public static final int kBooster_UnlimitLife = 103;
	
	/**
	 * Runs from initHelper, so the identity and ranking credentials in the fields reflect the last
	 * persisted values before any login.
	 */
	private void readRankingSession() {
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		fbUserID = mgr.getNSDefaultValue("kFBUserID");
		fbUserName = mgr.getNSDefaultValue("kFBUserName");
		fbUserIcon = mgr.getNSDefaultValue("kFacebookFeedIcon");
		mgr.logErrorInfo("loadFacebookinfo: " + fbUserName + "," + fbUserID + ',' + fbUserIcon);
		rankingDataToken = mgr.getNSDefaultValue("kFBRankingToken");
		rankingDataSecret = mgr.getNSDefaultValue("kFBRankingSecret");
	}
	
	private void saveRankingSession() {
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		mgr.setNSDefaultValue("kFBRankingToken", rankingDataToken);
		mgr.setNSDefaultValue("kFBRankingSecret", rankingDataSecret);
	}
	
	/**
	 * Clears both ranking credentials in memory and stores nulls for them.
	 */
	private void clearRankingSession() {
		rankingDataToken = null;
		rankingDataSecret = null;
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		mgr.setNSDefaultValue("kFBRankingToken", rankingDataToken);
		mgr.setNSDefaultValue("kFBRankingSecret", rankingDataSecret);
	}
	
	/**
	 * Acts only when a user ID, a live token and both ranking credentials exist, and in that case
	 * it clears the credentials; in every other case nothing changes.
	 */
	private void createRankingDataAuth() {
		if (fbUserID != null && isLoggedIn()) {
			if (rankingDataToken != null && rankingDataSecret != null) {
				clearRankingSession();
			}
		}
	}
	
	/**
	 * Outside debug mode, updates run at most once per 12 hours (43200 s) based on
	 * kLastUpdateFBRankingData. For example, with a last update at 100000 and a current time of
	 * 140000, 100000 > 96800, so it returns. Debug mode always updates.
	 */
	public void updateRankingDataLazy() {
		if (!SNSConfigManager.DEBUG_MODE) {
			SNSConfigManager mgr = SNSConfigManager.getConfigManager();
			long new_currentTime = mgr.getCurrentTime();
			if (mgr.getContext() == null) return;
			long lastUpdateTime = mgr.getNSDefaultInt("kLastUpdateFBRankingData");
			if (lastUpdateTime > new_currentTime - 60*60*12) return;
		}
		updateRankingData();
	}
	
	/**
	 * Needs a token and a started game. If a ranking credential is missing while the user ID is
	 * known, the update is recorded as pending and createRankingDataAuth runs.
	 */
	public void updateRankingData() {
		if (!isLoggedIn()) return;
		if (!SNSServerHelper.getHelper().getIsGameStarted()) return;
		if (rankingDataToken == null || rankingDataSecret == null || fbUserID == null) {
			if (fbUserID != null) {
				_rankingDataPendingRequest = kRankingDataRequestTypeUpdate;
				createRankingDataAuth();
			}
			return;
		}
		
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		SNSGameDataListener listener = mgr.getGameDataListener();
		if (listener == null) return;
		// Resource IDs 1 to 4 are read as gold, leaf, exp and level, matching the keys they are
		// written under below.
		int exp = listener.getGameResource(3);
		int level = listener.getGameResource(4);
		int leaf = listener.getGameResource(2);
		int gold = listener.getGameResource(1);
		
		long time = mgr.getCurrentTime();
		String currentUserID = mgr.getCurrentUserID();
		
		// the ranking data is only assembled here, it is not uploaded
		JSONObject data = new JSONObject();
		try {
			data.put("UID", currentUserID);
			
			data.put("Exp", exp);
			data.put("Level", level);
			data.put("Leaf", leaf);
			data.put("Gold", gold);
			data.put("SaveTime", time);
			data.put("deviceInfo", mgr.getDeviceInfo());
			
			JSONObject custom = mgr.getGameDataListener().getCustomInfoForFacebookRanking();
			if (custom != null) {
				data.put("custom", custom);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		data.toString();
	}
	
	/**
	 * When credentials are missing but the user ID is known, the IDs and handler are kept and a
	 * pending get is recorded. Any other missing input completes the handler at once with 1 and
	 * null; for example, an empty fids array with credentials present gives handler(1, null).
	 */
	public void getRankingDataWithFIDs(final String[] fids, final SNSFBFuncCallback handler) {
		if (rankingDataToken ==  null || rankingDataSecret == null || fbUserID == null || fids == null || fids.length == 0) {
			if (fbUserID != null && (rankingDataToken == null || rankingDataSecret == null)) {
				rankingDataPendingGetFids = fids;
				rankingDataGetHandler = handler;
				_rankingDataPendingRequest = kRankingDataRequestTypeGet;
				createRankingDataAuth();
			}
			else {
				if (handler != null) {
					handler.onFuncCompleted(1, null);
				}
			}
			return;
		}
		String[] eids = new String[fids.length];
		for (int i=0; i<fids.length; i++) {
			eids[i] = "fb_ranking";
		}
		TextUtils.join(",", fids);
		TextUtils.join(",", eids);
	}
	
	public void getAppMessageByGraphAPI(final SNSFBFuncCallback callback) {
	}
	
	private static final String BIND_UID = "kFBBindUID";
	/**
	 * Requires a cached Facebook ID and a non-empty session key. It then marks the bind as the
	 * last request so onSuccess parses the bind result, and builds the argument string as the HMAC
	 * prefix (or "") followed by the ID.
	 */
	private void startBind() {
		
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		String fbUserID = this.fbUserID;
		if (fbUserID == null) return;
		
		String token = mgr.getSessionKey();
		if (token == null || token.equals("")) return;
		
		requestType = kFacebookHelperRequestTypeBindAccount;
		
		String khmac = mgr.getKHMACPrefix();
		if (khmac == null) khmac = "";
		String argString = String.format("%s%s", khmac, fbUserID);
		String url = String.format("%sfbBind.php", mgr.getGameServerURL());
	}
	
	/**
	 * The resource is added to the game before the dialog appears. gid 1 is named coins, 2 gems,
	 * and any other gid uses the key "CoinName<gid>" with "prize" as fallback; for example, gid 5
	 * with amount 3 looks up "CoinName5" and uses its plural form.
	 */
	public void showFacebookNotificationGift(int amount,int gid,final String friendName) {
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		mgr.getGameDataListener().addGameResource(gid, amount);
		String gname = mgr.getLocalizedString("CoinName1", "coins");
		if (gid == 2) {
			gname = mgr.getLocalizedString("CoinName2", "gems");
		}
		else if (gid != 1) {
			gname = mgr.getLocalizedString(String.format("CoinName%s", gid),  "prize");
		}
		
		if (amount > 1) {
			gname = SNSStringUtil.getPluralWord(gname, amount);
		}
		
		String message = String.format(configManager.getLocalizedString("You just received %d %s from %s!"), amount, gname, friendName);
		SNSDialogListener listener = new SNSDialogListener() {
			
			@Override
			public void onButtonClick(int buttonIndex) {
				
			}
		};
		SNSConfigManager.getConfigManager().showAlertDialog(configManager.getLocalizedString("Friend Gift"), message, 
				new String[] {configManager.getLocalizedString ("OK")}, listener);
	}
	
	/**
	 * True only when the extra info is a Number whose int value is 1; a Double 1.0 counts, while a
	 * missing value or a String does not.
	 */
	public boolean ifGotFacebookConnectPrize() {
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		Object obj = mgr.getGameDataListener().getExtraInfo("fbConnectPrize");
		if (obj == null || !(obj instanceof Number)) return false;
		
		int got = ((Number)obj).intValue();
		return (got == 1);
	}
	
	public JSONArray getFacebookFriends() {
		return m_facebookFriends;
	}
	
	/**
	 * Scans the friend array in order and returns the first_name of the first friend whose "id"
	 * equals fid, or "" if that friend has no first_name.
	 */
	public String getFBNameWithId(String fid) {
		if (m_facebookFriends==null) {
			return null;
		}
		for (int i=0; i<m_facebookFriends.length(); i++) {
			JSONObject friend = null;
			try {
				friend = m_facebookFriends.getJSONObject(i);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			try {
				if (((String)friend.get("id")).equals(fid))
				{
					String name = friend.optString("first_name");
					return name;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * The same scan as getFBNameWithId, but it returns the "name" field.
	 */
	public String getFBFullNameWithId(String fid) {
		if (m_facebookFriends==null) {
			return null;
		}
		for (int i=0; i<m_facebookFriends.length(); i++) {
			JSONObject friend = null;
			try {
				friend = m_facebookFriends.getJSONObject(i);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			try {
				if (((String)friend.get("id")).equals(fid))
				{
					String name = friend.optString("name");
					return name;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * The flag is set before the cached-list check, so a list already loaded also makes later
	 * calls take the toast path; game group 3 suppresses the toast.
	 */
	public void getAllFriends() {
		if (this.isGetAllFriends) {
			if (SNSConfigManager.getConfigManager().getGameGroup() != 3) {
				Toast.makeText(SNSConfigManager.getConfigManager().getContext(), "Is loading friends list ...", Toast.LENGTH_LONG).show();
			}
			return;
		}
		isGetAllFriends = true;
		if (m_facebookFriends != null) return;
		
		Bundle params = new Bundle();
        params.putString("fields", "installed,name,first_name");
	}
	
	public void getAppMessage(SNSFBFuncCallback callback) {
		String appid = null;
        SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		appid = mgr.getResourceString("app_id", null);
        Bundle msg_params = new Bundle();
        msg_params.putString("q", String.format( "SELECT message,request_id,sender_uid,data FROM apprequest WHERE app_id=%s AND recipient_uid=me()", appid));
	}
	
	/**
	 * Signed out, this starts login and returns without recording a pending task. The
	 * unlimited-life booster (103) gets a "hours" description and a fixed image; other items use
	 * "bonus<itemId>.jpg", so item 12 maps to ".../swf/feedjellys/ios2/bonus12.jpg".
	 */
	public void publicFBDailyBonus(String prizeName, int itemId, int addNum) {
		if (!isLoggedIn()) {
			login();
			return;
		}
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		
		String description = String.format("%s got %s x%d from Jelly Mania Daily Bonus!", getFacebookName(), prizeName, addNum);
		
		if (itemId == kBooster_UnlimitLife) {
			description = String.format("%s got %s hours %d from Jelly Mania Daily Bonus!", getFacebookName(), prizeName, addNum);
		}
		
		String imageServer = mgr.getSystemInfoValue("kFacebookRequestLink");
		
		if (itemId == kBooster_UnlimitLife)
		{
			imageServer = imageServer+"swf/feedjellys/ios2/"+"unlimitlife.jpg";
		}
		else
		{
			imageServer = imageServer+String.format("swf/feedjellys/ios2/bonus%d.jpg", itemId, addNum);
		}
		
		Bundle params = new Bundle();
		params.putString("description",description);
		params.putString("name", "Jelly Mania Daily Bonus!");
		params.putString("caption", "Jelly Mania");
		params.putString("link", "https://apps.facebook.com/jellymania");
		params.putString("picture", imageServer);
	}
	
	/**
	 * Unlike publicFBDailyBonus, a signed-out user gets no login prompt; the method just returns.
	 * The description reads "Completed level <name> with a score of <score>!".
	 */
	public void publicFBPassLevel(String levelName,String score) {
		if (!isLoggedIn()) {
			return;
		}
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		String description = String.format("Completed level %s with a score of %s!",levelName,score);
		
		
		String imageServer = mgr.getSystemInfoValue("kFacebookRequestLink");
		
		imageServer = imageServer+"swf/feedjellys/jelly1.png";
		
		Bundle params = new Bundle();
		params.putString("description",description);
		params.putString("name", "Level Completed");
		params.putString("caption", "Jelly Mania");
		params.putString("link", "https://apps.facebook.com/jellymania");
		params.putString("picture", imageServer);
	}
	
	public void loginIfNeeded() {
	}
	
	/**
	 * Does no work; the trackers are started in startSession and stopped in onDestroy.
	 */
	public void onStart() {
	}
	
	public void onStop() {
	}
	
}
