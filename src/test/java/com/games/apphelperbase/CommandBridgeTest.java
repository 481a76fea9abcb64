/*
 * Exercises the JSON command bridge: callJavaFunction runs a command for its effects, while
 * callJavaFunctionReturn hands back a JSON string reply or null. Each test starts the game, then
 * sends commands named by "cmd" with either a nested "params" object or top-level fields, and
 * checks the clipboard, config, started intents, dialogs or replies. Steps within a test share
 * state, so a later command can read what an earlier one set.
 */
package com.games.apphelperbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import support.GameTest;
import support.TestGame;

public class CommandBridgeTest extends GameTest {

    @Test
    public void runCommandsReachTheirJobs() throws Exception {
        startGame();
        helper.callJavaFunction("{\"cmd\":\"clipboard_copy\",\"params\":{\"str_copy\":\"lucky 777\"}}");
        ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("lucky 777", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // a numeric id keeps its digits through the command's JSON round trip
        helper.callJavaFunction("{\"cmd\":\"set_current_uid\",\"params\":{\"current_uid\":20481234567}}");
        // 20481234567 is larger than an int can hold (2147483647), so a reading that narrowed it
        // to int would not give back these digits.
        assertEquals("20481234567", config.getCurrentUserID());

        helper.callJavaFunction("{\"cmd\":\"write_email_to_support\"}");
        Intent chooser = shadowOf(game).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The subject carries the uid set by the command above, so this check depends on that
        // earlier step.
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains("UID:20481234567"));

        helper.callJavaFunction("{\"cmd\":\"verify_purchase\"}");
        TestGame.waitFor(() -> ShadowAlertDialog.getLatestDialog() != null);
        assertEquals("Invalid SKURunVerifyPurchase", shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getTitle().toString());
    }

    @Test
    public void callCommandsAnswerWithJson() throws Exception {
        startGame();
        JSONObject info = new JSONObject(helper.callJavaFunctionReturn("{\"cmd\":\"system_info\"}"));
        assertEquals("system_info", info.getString("cmd"));
        assertEquals(game.getPackageName(), info.getString("packName"));
        assertEquals("1.0", info.getString("shortVer"));

        JSONObject net = new JSONObject(helper.callJavaFunctionReturn("{\"cmd\":\"network_is_connect\"}"));
        assertEquals(1, net.getInt("result"));

        File icon = new File(game.getFilesDir(), "icon.png");
        icon.createNewFile();
        String exists = helper.callJavaFunctionReturn("{\"cmd\":\"check_file_exists\",\"path\":\"" + icon.getPath() + "\"}");
        // A file just created counts as fresh, so exists is 0.
        assertEquals(0, new JSONObject(exists).getInt("exists"));
        // a file older than three days is to be loaded again
        icon.setLastModified(System.currentTimeMillis() - 5 * 86400 * 1000L);
        String old = helper.callJavaFunctionReturn("{\"cmd\":\"check_file_exists\",\"path\":\"" + icon.getPath() + "\"}");
        // Five days back is past the three-day limit, so the reply is -1, the same value a missing
        // file gets below.
        assertEquals(-1, new JSONObject(old).getInt("exists"));
        String missing = helper.callJavaFunctionReturn("{\"cmd\":\"check_file_exists\",\"path\":\"/no/such/file\"}");
        assertEquals(-1, new JSONObject(missing).getInt("exists"));

        String path = helper.callJavaFunctionReturn("{\"cmd\":\"get_fb_image_path\",\"fbuid\":\"1001\"}");
        // Only the folder is checked: the reply must lie under the item image path's "fbicon"
        // folder.
        assertTrue(path.startsWith(config.getItemImagePath() + "/fbicon/"));
    }

    @Test
    public void unknownCommandsAndMissingArguments() throws Exception {
        startGame();
        assertNull(helper.callJavaFunctionReturn("{\"cmd\":\"no_such_command\"}"));
        // Text that isn't JSON must not throw out of callJavaFunction; the test passes only if the
        // call returns.
        helper.callJavaFunction("not json");

        // a failed command with a reply protocol tells the game through NativeOut
        assertNull(helper.callJavaFunctionReturn("{\"cmd\":\"check_file_exists\"}"));
        // The message is matched as a prefix, so only the command name and errorCode -1 are fixed.
        TestGame.waitFor(() -> TestGame.nativeCalled("callNativeFunction({\"cmd\":\"check_file_exists\",\"errorCode\":-1"));

        helper.callJavaFunction("{\"cmd\":\"clipboard_copy\",\"params\":{}}");
        ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        assertNotNull(clipboard);
        // With no str_copy in params, nothing is put on the clipboard.
        assertTrue(!clipboard.hasPrimaryClip());
    }
}
