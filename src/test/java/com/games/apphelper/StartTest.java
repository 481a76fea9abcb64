/*
 * These tests drive app start and the activity lifecycle against the fake server. They cover the
 * splash, the config and session requests, background downloads, the timeout when the server is
 * silent, and pause, resume and destroy. Request strings are checked exactly, so their query order
 * and values are part of what is tested.
 */
package com.games.apphelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.games.snsutils.SNSConfigManager;
import com.games.snsutils.SNSServerHelper;

import org.cocos2dx.cpp.AppActivity;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import support.GameTest;
import support.TestGame;

public class StartTest extends GameTest {

    /**
     * The `manual` column splits start downloads from downloads the game asks for. Row 1 downloads
     * at start, and row 2 waits for an explicit request.
     */
    private static final String REMOTE_FILES = "ID,RemoteFile,RemoteFileVer,lang,exLang,subID,excludeSubID,manual,FormatVer\n"
            + "1,buffalo.zip,3,,,,,0,2\n"
            + "2,eagle.zip,1,,,,,1,1\n";

    @Test
    public void startDownloadsTheConfigAndShowsTheGame() throws Exception {
        server.putConfigFile("item_remotefiles.csv", REMOTE_FILES);
        server.putRemoteFile("buffalo.zip", new byte[] { 1, 2, 3 });
        AppActivity game = startGame();

        // The static `appActivity` points at the running activity while it lives. Destroy sets it
        // back to null.
        assertTrue(AppActivity.appActivity == game);
        assertTrue(SNSServerHelper.getHelper().getIsGameStarted());
        // With no session answer, the config request goes out with `userID=0`.
        assertTrue(server.getRequests().contains("GET /Pitch-admin/upload/loadConfigFiles?itemVer=0&userID=0"));
        // A first start has no save, so the game data passed to native is null.
        assertTrue(TestGame.nativeCalled("setGameData(null)"));
        // the machine file is downloaded in the background; the manual one waits for the game
        TestGame.waitFor(() -> helper.isRemoteFileExists("buffalo.zip"));
        // The manual file is not downloaded, but its row is stored under `manual-info-2` for a
        // later request.
        assertNotNull(config.getNSDefaultValue("manual-info-2"));
        assertFalse(helper.isRemoteFileExists("eagle.zip"));
    }

    @Test
    public void sessionAnswerReachesTheConfigTheNoticesAndTheirImages() throws Exception {
        // The server clock is set 30 × 86400 = 2592000 seconds ahead, so a matching
        // `getCurrentTime()` shows that the server's time is used and not the device clock's.
        long serverTime = System.currentTimeMillis() / 1000 + 30 * 86400;
        server.putSession(new JSONObject().put("userID", "4242").put("serverTime", serverTime).put("noticeInfo", new JSONArray("["
                + "{\"id\":7,\"os\":1,\"startTime\":0,\"endTime\":4102444800,\"noticeVer\":1,\"type\":3,\"popup\":1,"
                + "\"country\":\"GENERAL\",\"message\":\"Welcome back!\",\"prizeGold\":300},"
                + "{\"id\":8,\"os\":1,\"startTime\":0,\"endTime\":4102444800,\"type\":4,\"picVer\":2,\"picExt\":\"png\",\"country\":\"GENERAL\"}]")));
        server.putNoticeImage("8-GENERAL.png", new byte[] { 7, 7 });
        startGame();

        assertTrue(server.getRequests().contains("GET /Pitch-admin/session/init?userID=0&ver=1.0&country=US"));
        // The config request goes out after the session answer, since it carries the user id 4242
        // from that answer.
        assertTrue(server.getRequests().contains("GET /Pitch-admin/upload/loadConfigFiles?itemVer=0&userID=4242"));
        // the notice shows on the first resume, and its OK pays the prize to the game
        TestGame.waitFor(() -> ShadowAlertDialog.getLatestDialog() != null);
        AlertDialog notice = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Welcome back!", shadowOf(notice).getMessage().toString());
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestGame.waitFor(() -> TestGame.nativeCalled("addGameResourceNative(1, 300)"));
        assertEquals("4242", config.getCurrentUserID());
        assertTrue(Math.abs(config.getCurrentTime() - serverTime) < 5);
        // The local image name is built from the notice id, its picture version and its country.
        File image = new File(config.getNoticeImagePath(), config.getLocalNoticeImageFileName(8, 2, "GENERAL"));
        TestGame.waitFor(() -> image.length() == 2);
    }

    @Test
    public void startGoesOnWhenTheServerFails() {
        server.setDown(true);
        startGame();
        assertTrue(SNSServerHelper.getHelper().getIsGameStarted());
        // With the server down, the game still starts, but no remote file list is stored.
        assertFalse(new File(config.getConfigPath(), "item_remotefiles").exists());
    }

    @Test
    public void startGoesOnAfterTheTimeLimitWhenTheServerIsSilent() {
        server.setHanging(true);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // The first advance lets the splash send its one request. The hanging server never answers
        // it.
        TestGame.advance(3000);
        TestGame.waitFor(() -> server.getRequests().size() == 1);
        assertFalse(SNSServerHelper.getHelper().getIsGameStarted());
        // After `LOAD_TIME_LIMIT_MS` more, the game starts anyway and the splash launches
        // `AppActivity`.
        TestGame.advance(SNSServerHelper.LOAD_TIME_LIMIT_MS);
        assertTrue(SNSServerHelper.getHelper().getIsGameStarted());
        assertEquals(AppActivity.class.getName(), shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void splashMenuAndSecondLaunch() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        RoboMenu menu = new RoboMenu(splash.get());
        assertTrue(splash.get().onCreateOptionsMenu(menu));
        assertNotNull(menu.findItem(com.slots.free.casino.vegas.luckios.buffaloslots.R.id.menu_settings));
        // a second launch in the same process just closes itself
        assertTrue(Robolectric.buildActivity(SplashActivity.class).setup().get().isFinishing());
    }

    @Test
    public void lifecycleReachesTheHelperAndTheGame() throws Exception {
        startGame();
        config.setConfigInt("kLevelReached", 7);
        controller.pause().stop();
        // paused: the game's config changes are on disk
        SNSConfigManager fresh = new SNSConfigManager();
        fresh.setContext(game);
        assertEquals(7, fresh.getConfigInt("kLevelReached"));
        assertTrue(new File(game.getFilesDir(), "save.dat").exists());

        int resumes = count("onResumeFromBackgroundNative()");
        controller.restart().resume();
        // Restart and resume each count toward the resume call, so at least two more calls are
        // expected.
        TestGame.waitFor(() -> count("onResumeFromBackgroundNative()") >= resumes + 2);

        game.onBackPressed();
        assertTrue(game.isFinishing());
        controller.pause().stop().destroy();
        assertTrue(TestGame.nativeCalled("onDestroyNative()"));
        assertTrue(AppActivity.appActivity == null);
    }

    /**
     * Counts exact matches only. A call string with other arguments is not counted.
     */
    private static int count(String call) {
        int n = 0;
        for (String c : TestGame.nativeCalls()) {
            if (c.equals(call)) {
                n++;
            }
        }
        return n;
    }
}
