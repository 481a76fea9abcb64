/*
 * These Robolectric tests drive the game's Java helper calls and check what comes back: return
 * values, native calls the game records, dialogs, started activities and the fake server's state.
 * Each test starts the game through the shared base class, then uses `helper`, `config` and
 * `server` from it. `relaunch()` plays a new process over the same files, so a value set before it
 * must survive on disk to be seen after it. Dialog steps either wait for a new `AlertDialog` or
 * advance the test clock, because the dialogs appear after the call that asks for them returns.
 */
package com.games.apphelper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;

import com.games.snsutils.SNSClassCaller;
import com.games.snsutils.SNSConfigManager;
import com.games.snsutils.SNSFileUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import support.GameTest;
import support.TestGame;

public class GameCallsTest extends GameTest {

    /**
     * Waits until some dialog exists, then returns the newest one. If a test has not reset
     * `ShadowAlertDialog`, this may return a dialog from an earlier step.
     */
    private static AlertDialog latestDialog() {
        TestGame.waitFor(() -> ShadowAlertDialog.getLatestDialog() != null);
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private static String title(AlertDialog dialog) {
        // Reads the title from the shadow, because `AlertDialog` itself exposes no title getter.
        return shadowOf(dialog).getTitle().toString();
    }

    /** The next launch of the app: a new process over the same files. */
    private void relaunch() throws Exception {
        // `reset()` must come before `startGame()`, so the new start sees a cleared process state
        // but the same files directory and preferences.
        TestGame.reset();
        startGame();
    }

    @Test
    public void saveDataIsHashedAndCheckedOnLoad() throws Exception {
        startGame();
        helper.initGameData();
        assertTrue(TestGame.nativeCalled("initGameDataNative()"));
        helper.setExtraInfoInt("fbConnectPrize", 1);
        helper.saveGame();
        String saved = SNSFileUtil.readTextFromFile(new File(game.getFilesDir(), "save.dat").getPath());
        // The save file is `|1|`, then 32 lowercase hex characters, then the JSON payload
        // beginning with `extInfo`. The hex part is the hash that a load checks the payload
        // against.
        assertTrue(saved.matches("\\|1\\|[0-9a-f]{32}\\|\\{\"extInfo\":.*"));

        relaunch();
        // The prize flag was written before the relaunch and is read back from `save.dat`, so it
        // went through the hash check.
        assertEquals(1, helper.getExtraInfoInt("fbConnectPrize"));
        helper.onGameSceneLoaded();
        assertTrue(TestGame.nativeCalled("setGameData()"));

        // a save whose payload no longer matches its hash is refused
        try (FileOutputStream out = new FileOutputStream(new File(game.getFilesDir(), "save.dat"))) {
            // Only the payload changes from 1 to 9 and the hash stays the same, so the check on
            // load fails.
            out.write(saved.replace("\"fbConnectPrize\":1", "\"fbConnectPrize\":9").getBytes("UTF-8"));
        }
        relaunch();
        // The tampered save is refused as a whole. The flag reads 0, its unset value, rather than
        // 9 or 1.
        assertEquals(0, helper.getExtraInfoInt("fbConnectPrize"));

        assertEquals(0, helper.getTotalPayment());
        assertTrue(helper.getServerKey() > 0);
    }

    /** Plugin calls reach methods by name; an overloaded name takes the overload that fits the arguments. */
    @Test
    public void reflectionCallsTakeTheOverloadThatFits() {
        // Two int arguments pick `Integer.toString(int, int)`: 255 in base 16 gives "ff".
        assertEquals("ff", SNSClassCaller.callStaticMethod("java.lang.Integer", "toString", 255, 16));
        StringBuilder text = new StringBuilder("ac");
        // An int and a String pick `StringBuilder.insert(int, String)`: "ac" becomes "abc".
        SNSClassCaller.callObjectMethod(text, "insert", 1, "b");
        assertEquals("abc", text.toString());
        // A resource name that does not exist yields 0 instead of an exception.
        assertEquals(0, SNSClassCaller.resourceId("R.string.no_such_text", "com.slots.free.casino.vegas.luckios.buffaloslots"));
    }

    @Test
    public void configPrefsUserAndTime() throws Exception {
        startGame();
        helper.setConfigInt("kBetLevel", 3);
        helper.setConfigString("kTheme", "gold");
        assertEquals(3, helper.getConfigInt("kBetLevel"));
        assertEquals("gold", helper.getConfigString("kTheme"));
        // This key is never set in the test, so its value comes from the config the game loads at
        // start.
        assertEquals("game.example", helper.getConfigString("kGameServerGlobal"));
        helper.setNSDefaultInt("spins", 12);
        helper.setNSDefaultString("lastMachine", "buffalo");
        assertEquals(12, helper.getNSDefaultInt("spins"));
        assertEquals("buffalo", helper.getNSDefaultString("lastMachine"));

        helper.setCurrentUID("777");
        assertEquals("777", helper.getCurrentUserID());
        relaunch();
        // The user id and the config int are read again after the relaunch, so both are on disk
        // and not only in memory.
        assertEquals("777", helper.getCurrentUserID());
        assertEquals(3, helper.getConfigInt("kBetLevel"));

        assertEquals("US", helper.getDeviceCountry());
        assertEquals("1.0", helper.getClientVersion());
        assertEquals("en", helper.getLanguageCode());
        // a text that the language tables lack comes from the app's string resources
        assertEquals("Buffalo Slots", config.getLocalizedString("app_name", "?"));
        assertEquals("https://play.google.com/store/apps/details?id=" + game.getPackageName(), helper.getAppRateLink());
        long now = System.currentTimeMillis() / 1000;
        assertTrue(Math.abs(helper.getCurrentTime() - now) < 5);
        // The date comes back as an int built from the yyMMdd pattern, so leading zeros of the
        // year are dropped.
        assertEquals(Integer.parseInt(new java.text.SimpleDateFormat("yyMMdd").format(new java.util.Date())), helper.getTodayDate());
        assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2030-05-01 12:30").getTime() / 1000,
                helper.getTimeForValue("2030-05-01 12:30"));
        // Text that does not fit the `yyyy-MM-dd HH:mm` pattern yields 0 instead of throwing.
        assertEquals(0, helper.getTimeForValue("May 1st"));
    }

    @Test
    public void iapLookupsOnTheBundledAndTheDownloadedList() throws Exception {
        startGame();
        // Item ids are matched without regard to case: "COIN1" finds the coin1 entry.
        assertEquals(50000, helper.getIAPItemCount("COIN1"));
        assertEquals("$4.99", helper.getIAPItemPrice("coin1"));
        assertEquals(5, helper.getIAPItemPriceInt("coin1"));
        assertEquals("coin", helper.getIAPItemName("coin1"));
        assertEquals(100000, helper.getIAPBaseQuantity("coin2"));
        assertEquals(2, helper.getIAPItemType("gem"));
        // An unknown id reads as a count of 0, not as an error.
        assertEquals(0, helper.getIAPItemCount("no_such_item"));
        assertTrue(new JSONObject(helper.getIAPItemsString()).has("gem1"));

        server.putConfigFile("item_iapitemlist.csv", "ID,ItemName,Price,Quantity,BaseQuantity,BonusRate\ncoin1,coin,5,65000,50000,30\n");
        server.putConfigFile("item_coupons.csv", "ID,rate,ver\nc10,10,2\n");
        relaunch();
        TestGame.waitFor(() -> helper.getIAPItemCount("coin1") == 65000);
        // The downloaded list replaces the bundled one as a whole, so gem1 is no longer there, and
        // coin1 now has the downloaded 65000.
        assertEquals(0, helper.getIAPItemCount("gem1"));
        // The coupons come back as a JSON object whose `couponsObj` array holds one entry per CSV
        // row.
        JSONArray coupons = new JSONObject(helper.getValidCouponList()).getJSONArray("couponsObj");
        assertEquals("c10", coupons.getJSONObject(0).getString("ID"));
        assertTrue(helper.getRemoteConfigFileContent("iapitemlist").startsWith("{\"iapitemlist\":[{\"ID\":\"coin1\""));

        // a coupon adds its rate to the next purchase of coins
        helper.useCoupon("c10");
        helper.onBuyIAPItem("coin1", 0, "GPA.2222-0000-0000-00001");
        // A coupon rate of 10 on the 65000 coins of coin1 adds 65000 × 10 / 100 = 6500 coins
        // through resource type 1.
        TestGame.waitFor(() -> TestGame.nativeCalled("addGameResourceNative(1, 6500)"));
        // Using the coupon records the coupon's `ver` column under `couponVer-<id>`. A header-only
        // CSV clears the list, but the stored version stays.
        assertEquals("2", helper.getExtraInfo("couponVer-c10"));

        // a coupon list left empty lists none
        server.putConfigFile("item_coupons.csv", "ID,rate,ver\n");
        relaunch();
        TestGame.waitFor(() -> !helper.getValidCouponList().contains("c10"));
        assertEquals(0, new JSONObject(helper.getValidCouponList()).getJSONArray("couponsObj").length());
    }

    @Test
    public void remoteAndLocalFiles() throws Exception {
        server.putConfigFile("item_remotefiles.csv", "ID,RemoteFile,RemoteFileVer,manual,FormatVer\n2,eagle.zip,1,1,1\n");
        server.putRemoteFile("eagle.zip", new byte[2048]);
        startGame();
        String[] folders = helper.getRemoteFolderPath();
        // The first remote folder is the item image path, and the single-string form returns the
        // same folder.
        assertEquals(config.getItemImagePath(), folders[0]);
        assertEquals(folders[0], helper.getRemoteFolderPathString());
        // Before the file is downloaded, the path returns the bare name unchanged.
        assertEquals("eagle.zip", helper.getRemoteFilePath("eagle.zip"));
        assertFalse(helper.isRemoteFileExists2("/no/eagle.zip"));

        // the game asks for the manual file by its id and hears its progress; an unknown id is refused
        assertFalse(helper.downloadRemoteFile("77"));
        assertTrue(helper.downloadRemoteFile("2"));
        // The game is told progress by file id. Id 2 reaches 100 once all 2048 bytes are written.
        TestGame.waitFor(() -> TestGame.nativeCalled("fileLoadingPercentNative(2, 100)"));
        TestGame.waitFor(() -> new File(folders[0], "eagle.zip").length() == 2048);
        // Once the file exists, the path is prefixed with the remote folder.
        assertEquals(folders[0] + "/eagle.zip", helper.getRemoteFilePath("eagle.zip"));
        assertTrue(helper.isRemoteFileExists2("eagle.zip"));
        assertEquals(folders[0] + "/slots/a.png", helper.getRemoteSubFolderFilePath("slots", "a.png")[0]);

        // the payout table: "id|Base64(3DES(text))" lines, the key from the native library
        Cipher des = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        // DESede needs a 24-byte key. The helper must decrypt with this same key, or the read
        // below would not give back the plain text.
        des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("stand-in-payout-key-24b!".getBytes(), "DESede"));
        // Each line of the payout file is the numeric id, a bar, then Base64 of the 3DES-encrypted
        // text.
        String line = "7|" + Base64.getEncoder().encodeToString(des.doFinal("5,10,50:2,5,20".getBytes()));
        SNSFileUtil.writeTextToFile(folders[0] + "/slotsinfo.dat", line + "\n8|not-base64!\n");
        assertEquals("5,10,50:2,5,20", helper.readRemotePayout(7));
        // A line whose text is not Base64 gives null for its id instead of throwing.
        assertNull(helper.readRemotePayout(8));

        assertEquals("500", new JSONObject(helper.readRemoteVegasLevelFile()).getJSONObject("2").getString("exp"));
        assertNull(helper.getRemoteConfigFileContent("funlevel"));
        // The second argument is 0 for an asset path. A missing asset gives null.
        assertTrue(helper.getJsonString("syrizo/buffaloslots.json", 0).contains("\"umeng_id\""));
        assertNull(helper.getJsonString("missing.json", 0));
        // The path is given with its `assets/` prefix, and that prefix is checked against the
        // bundled assets.
        assertTrue(helper.isNativeFileExist("assets/syrizo/buffaloslots.json"));
        assertFalse(helper.isNativeFileExist("assets/missing.json"));
        // The relative name is joined to the document root path, as the read that follows shows.
        assertTrue(helper.writeToDocumentsFile("hello", "/notes.txt"));
        assertEquals("hello", SNSFileUtil.readTextFromFile(config.getDocumentRootPath() + "/notes.txt"));
    }

    @Test
    public void cryptoHelpers() throws Exception {
        startGame();
        byte[] data = "spin spin spin spin".getBytes();
        assertArrayEquals(data, helper.decompressZipData(helper.compressZipData(data)));
        // Data that was never compressed gives null rather than an exception.
        assertNull(helper.decompressZipData(data));
        // An empty array survives the round trip as an empty array, not null.
        assertArrayEquals(new byte[0], helper.decompressZipData(helper.compressZipData(new byte[0])));
        byte[] key = "8bytekey".getBytes();
        byte[] iv = "initvect".getBytes();
        byte[] secret = helper.encryptDESData(data, key, iv);
        // With PKCS5 padding in 8-byte blocks, 19 bytes of text grow to 24 bytes (three blocks).
        assertEquals(24, secret.length);
        assertArrayEquals(data, helper.decryptDES(secret, key, iv));
        // Decrypting 19 bytes, which are not a whole number of blocks, gives null instead of
        // throwing.
        assertNull(helper.decryptDES(data, key, iv));
        // HmacMD5 over the values in key order
        javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacMD5");
        mac.init(new SecretKeySpec("s3".getBytes(), "HmacMD5"));
        mac.update("1".getBytes());
        mac.update("2".getBytes());
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal()) {
            hex.append(String.format("%02x", b));
        }
        // The JSON keys arrive as b then a. The helper sorts them to a then b, MACs "1" then "2"
        // with the secret, and returns lowercase hex.
        assertEquals(hex.toString(), helper.httpParametersEncode("s3", "{\"b\":\"2\",\"a\":\"1\"}"));
    }

    @Test
    public void dialogsAndLinks() throws Exception {
        startGame();
        // The last argument true puts an `EditText` in the dialog. Its text goes back to the game
        // with the button's code.
        helper.showAlert("Name your hero", "Hero", "OK", "Cancel", true);
        AlertDialog alert = latestDialog();
        ((EditText) shadowOf(alert).getView()).setText("Zed");
        // The neutral button reports code 1, together with the typed text.
        alert.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        TestGame.waitFor(() -> TestGame.nativeCalled("alertCallBackNative(1, Zed)"));

        helper.showRatingHint();
        // The rating question is posted, not shown at once, so the clock is advanced before
        // reading the dialog.
        TestGame.advance(10);
        AlertDialog rate = latestDialog();
        assertEquals("Are you enjoying this game?", title(rate));
        // "Yes" opens the same store link that `getAppRateLink()` returns.
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestGame.advance(10);
        assertEquals("https://play.google.com/store/apps/details?id=" + game.getPackageName(),
                shadowOf(game).getNextStartedActivity().getData().toString());

        helper.openURL("http://game.example/news");
        TestGame.waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        assertEquals("http://game.example/news", shadowOf(game).getNextStartedActivity().getData().toString());
        // The scheme is read as JSON keyed by store. The `google` entry starts the store page of
        // that package, and the call still returns false.
        assertFalse(helper.openTScheme("{\"google\":\"com.other.slots\"}", true));
        assertEquals("https://play.google.com/store/apps/details?id=com.other.slots", shadowOf(game).getNextStartedActivity().getData().toString());
        helper.openTURL("{\"google\":\"com.other.slots\"}");
        assertEquals("https://play.google.com/store/apps/details?id=com.other.slots", shadowOf(game).getNextStartedActivity().getData().toString());
        // a scheme without this platform's key opens nothing
        assertFalse(helper.openTScheme("{\"amazon\":\"com.other.slots\"}", true));
        helper.openTURL("{\"amazon\":\"com.other.slots\"}");
        TestGame.advance(10);
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void mailAndBindEmail() throws Exception {
        startGame();
        helper.writeEmail_feedback();
        // Mail goes out as a chooser, and the mail intent itself sits in the chooser's
        // `EXTRA_INTENT`.
        Intent feedback = shadowOf(game).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@game.example", feedback.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(feedback.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Buffalo Slots Support - UID:"));
        helper.sendEmail("friend@mail.example", "Join me", "Let's spin");
        Intent mail = shadowOf(game).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Let's spin", mail.getStringExtra(Intent.EXTRA_TEXT));
        helper.showInviteFriends();
        TestGame.waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent invite = shadowOf(game).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The subject starts with the amount of free coins, which is 0 here.
        assertEquals("0 free coins in Buffalo Slots!", invite.getStringExtra(Intent.EXTRA_SUBJECT));

        assertFalse(helper.isBindEmailTipShowed());
        helper.showBindEmailTip();
        // Showing the tip once marks it as shown, so later checks report true.
        assertTrue(helper.isBindEmailTipShowed());
        AlertDialog tip = latestDialog();
        // The negative button of the tip leads on to the bind dialog rather than closing the flow.
        tip.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestGame.advance(10);
        AlertDialog bind = latestDialog();
        assertEquals("Registration/Log In", title(bind));
        ((EditText) bind.findViewById(com.slots.free.casino.vegas.luckios.buffaloslots.R.id.emailEdit)).setText("ann");
        ((EditText) bind.findViewById(com.slots.free.casino.vegas.luckios.buffaloslots.R.id.passwordEdit)).setText("secret");
        bind.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestGame.advance(10);
        // "ann" has no @ and is refused with this message. No email is bound.
        assertEquals("Invalid email address, please try again.", shadowOf(latestDialog()).getMessage().toString());
        // an address without a real dot before its ending is refused too
        assertEquals("Invalid email address, please try again.", shadowOf(bindEmail("ann@mailxcom", "secret")).getMessage().toString());
        assertNull(helper.getBindedEmail());
    }

    /** The game asks to bind an email, the player enters one and presses OK: the dialog that follows. */
    private AlertDialog bindEmail(String email, String password) {
        // The reset makes sure that `latestDialog()` below cannot return a dialog left over from
        // an earlier step.
        ShadowAlertDialog.reset();
        helper.bindEmail();
        AlertDialog prompt = latestDialog();
        ((EditText) prompt.findViewById(com.slots.free.casino.vegas.luckios.buffaloslots.R.id.emailEdit)).setText(email);
        ((EditText) prompt.findViewById(com.slots.free.casino.vegas.luckios.buffaloslots.R.id.passwordEdit)).setText(password);
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until the answer to OK has replaced the prompt, then returns that answer.
        TestGame.waitFor(() -> ShadowAlertDialog.getLatestDialog() != prompt);
        return latestDialog();
    }

    @Test
    public void bindEmailKeepsTheSaveForASecondInstall() throws Exception {
        startGame();
        helper.setExtraInfoInt("bigWins", 7);
        // A first bind on a new address ends in the dialog asking to save the password. Its
        // negative button starts a chooser.
        AlertDialog hint = bindEmail("ann@mail.example", "secret1");
        assertEquals("Save Your Password", title(hint));
        hint.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestGame.waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(game).getNextStartedActivity().getAction());
        assertEquals("ann@mail.example", helper.getBindedEmail());
        TestGame.waitFor(() -> server.getAccountData("ann@mail.example") != null);
        // Binding uploads the current save under the email, so the server copy holds the value 7
        // set before the bind.
        assertTrue(server.getAccountData("ann@mail.example").contains("\"bigWins\":7"));
        helper.setExtraInfoInt("bigWins", 9);
        // Pausing and stopping the activity pushes the save again, and the server copy moves to 9.
        controller.pause().stop();
        TestGame.waitFor(() -> server.getAccountData("ann@mail.example").contains("\"bigWins\":9"));

        // another device: empty storage, the same server
        game.getSharedPreferences("SNSGame", 0).edit().clear().commit();
        for (File file : game.getFilesDir().listFiles()) {
            file.delete();
        }
        relaunch();
        helper.setExtraInfoInt("bigWins", 1);
        helper.saveGame();
        AlertDialog detected = bindEmail("ann@mail.example", "secret1");
        // The same email and password now match an existing server account.
        assertEquals("Account Detected", title(detected));
        // Taking the account's save asks for a reload. After the relaunch, the server's 9 replaces
        // the local 1, both in memory and in `save.dat`.
        detected.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestGame.advance(10);
        assertEquals("Reload Game Required", title(latestDialog()));
        relaunch();
        assertEquals(9, helper.getExtraInfoInt("bigWins"));
        assertTrue(SNSFileUtil.readTextFromFile(new File(game.getFilesDir(), "save.dat").getPath()).contains("\"bigWins\":9"));
    }

    @Test
    public void bindEmailWithAWrongPassword() {
        startGame();
        assertEquals("Save Your Password", title(bindEmail("ann@mail.example", "secret1")));
        AlertDialog refused = bindEmail("ann@mail.example", "secret2");
        // The address is already bound with secret1, so secret2 is refused. OK goes back to the
        // login dialog.
        assertEquals("Invalid email or password", title(refused));
        refused.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestGame.advance(10);
        assertEquals("Registration/Log In", title(latestDialog()));
    }

    @Test
    public void feedbackReachesTheServerAndItsRepliesTheGame() {
        startGame();
        helper.sendFeedback("The bonus wheel froze at 3 spins");
        TestGame.waitFor(() -> server.getFeedback().size() == 1);
        assertEquals("The bonus wheel froze at 3 spins", server.getFeedback().get(0).get("content"));
        // The feedback is sent with the current user id, so replies can be matched to the player.
        assertEquals(config.getCurrentUserID(), server.getFeedback().get(0).get("userID"));
        server.addFeedbackReply("1", "Thanks, fixed in 1.1");
        helper.queryFeedback("1");
        // The reply reaches the game as status 1 and a JSON object holding the id and its list of
        // replies.
        TestGame.waitFor(() -> TestGame.nativeCalled("queryFeedbackCallback(1, {\"id\":\"1\",\"replies\":[\"Thanks, fixed in 1.1\"]})"));
        server.setDown(true);
        helper.queryFeedback("1");
        // With the server down, the same query reports status 0.
        TestGame.waitFor(() -> TestGame.nativeCalled("queryFeedbackCallback(0, "));
    }

    @Test
    public void countryPicker() {
        startGame();
        helper.loadCountry();
        helper.dealSelectorItem("US");
        // The country code is passed back together with its display name and a trailing 1.
        assertTrue(TestGame.nativeCalled("selectCountryNative(United States, US, 1)"));
    }

    @Test
    public void offersPopups() throws Exception {
        startGame();
        // `initWithIapIDs` loads the item list that the offer refers to by `googleProductId`.
        helper.initWithIapIDs("[{\"googleProductId\":\"coin2\",\"ItemName\":\"coin\",\"Price\":10,\"Quantity\":120000,\"BonusRate\":\"0\"}]");
        config.setConfigValue("kSpecialIAPOffer1", "{\"intervals\":\"0-10\",\"iapAndroid\":\"coin2\",\"Quantity\":20000,\"delay\":0,"
                + "\"start\":\"2020-01-01 00:00\",\"end\":\"2099-12-31 23:59\",\"imageName\":\"offer1\"}");
        // The offer does not show while its image file is missing from the item image path.
        assertFalse(config.showSpecialIapOffer());
        SNSFileUtil.writeTextToFile(config.getItemImagePath() + "/offer1.png", "image");
        helper.showRandomPopupOffer();
        AlertDialog popup = latestDialog();
        ImageView image = (ImageView) shadowOf(popup).getView();
        image.performClick();
        // the offer's item is bought; without the Play Store that ends in the disabled alert
        assertEquals("coin2", config.getNSDefaultValue("kSpecialIapItem"));
        TestGame.advance(10);
        // Without the Play Store, the purchase ends in the disabled-purchase alert.
        assertEquals("IAP Purchase Disabled", title(latestDialog()));
        assertEquals(0, config.getSpecialIapBonusAmount("coin1", 0));
        // The bonus is paid only for the recorded item and only once: 20000 the first time, then 0
        // for coin2.
        assertEquals(20000, config.getSpecialIapBonusAmount("coin2", 120000));
        assertEquals(0, config.getSpecialIapBonusAmount("coin2", 120000));

        // the other offers: an interstitial, the free-coins video, a place's list
        TestGame.advance(3000);
        config.setConfigValue("kPopupOfferSpin5List", "interstitial");
        helper.showSpin5PopupOffer();
        TestGame.advance(100);
        // The interstitial shown for the spin-5 position is counted under `in` in today's ad
        // counts.
        assertEquals("1", com.syrizo.ads.util.AdCountMgr.instance(game).getCountToday().toMap().get("in"));
        helper.showLimeiOffer();
        TestGame.advance(400);
        assertEquals("Congratulations!", title(latestDialog()));
        // Setting the last special offer time to 0 lets the special offer be chosen again for the
        // Start position.
        config.setNSDefaultInt("kSpecialIapOfferTime", 0);
        config.setConfigValue("kPopupOfferListStart", "6,specialIap");
        helper.showPopupOfferOfPos("Start");
        TestGame.advance(10);
        assertTrue(shadowOf(latestDialog()).getView() instanceof ImageView);
    }

    /** On a French device without a SIM, whose notices are the ones for France. */
    @Test
    @Config(qualifiers = "fr-rFR")
    public void startupNoticesAndGmPrize() throws Exception {
        startGame();
        // `saveConfigInfo()` writes these values to disk, so the relaunch starts with them.
        config.setConfigValue("gmPrize", new JSONObject("{\"coin\":500,\"hint\":\"Thanks for playing!\"}"));
        config.setConfigValue("noticeInfo", new JSONArray("[{\"id\":5,\"os\":1,\"startTime\":0,\"endTime\":4102444800,\"noticeVer\":1,"
                + "\"type\":3,\"popup\":0,\"country\":\"FR\",\"message\":\"New machine!\"}]"));
        config.saveConfigInfo();

        relaunch();
        AlertDialog prize = latestDialog();
        assertEquals("You Receive A Bonus", title(prize));
        prize.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestGame.waitFor(() -> TestGame.nativeCalled("addGameResourceNative(1, 500)"));
        // On the launch that shows the prize, no notice is counted yet.
        assertEquals(0, helper.getNewNoticeCount());

        // the prize is paid once; the next launch lists the notice
        relaunch();
        // The next launch does not show the prize again, and it counts the one notice for France.
        assertEquals(1, helper.getNewNoticeCount());
        // The country comes from the locale qualifier `fr-rFR`.
        assertEquals("FR", helper.getDeviceCountry());
        // a listed notice isn't new again on the launch after (the count is this process's)
        relaunch();
        assertEquals(1, helper.getNewNoticeCount());
    }

    @Test
    public void giftCode() throws Exception {
        server.addGiftCode("SPIN2WIN", new JSONObject("{\"coin\":1000,\"hint\":\"Your gift: 1000 coins\"}"));
        startGame();
        // The same code is redeemed twice. The first time pays 1000 coins, and the second time
        // gets the refusal message.
        for (String code : new String[] { "SPIN2WIN", "SPIN2WIN" }) {
            ShadowAlertDialog.reset();
            helper.promptForGiftCode();
            AlertDialog prompt = latestDialog();
            ((EditText) shadowOf(prompt).getView()).setText(code);
            prompt.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
            // Waits until the answer has replaced the prompt before pressing its OK.
            TestGame.waitFor(() -> ShadowAlertDialog.getLatestDialog() != prompt);
            AlertDialog answer = latestDialog();
            answer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        TestGame.waitFor(() -> TestGame.nativeCalled("addGameResourceNative(1, 1000)"));
        assertEquals("This gift code is invalid or has been used.", shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
    }

    @Test
    public void installReferrer() {
        startGame();
        // The referrer arrives URL-encoded. `%3D` decodes to `=`, and only the value after it is
        // stored.
        game.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(game.getPackageName())
                .putExtra("referrer", "adid%3Dcampaign42"));
        TestGame.advance(10);
        assertEquals("campaign42", config.getNSDefaultValue("GameInstallReferrer"));
    }
}
