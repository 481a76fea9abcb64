/*
 * Tests the Facebook layer reached through helper and SNSFacebookHelper. signIn sets the current
 * AccessToken and Profile for uid 1001, putFriends loads the Graph answers into StandInGraph, and
 * TestGame.finishScreen is called after each step that opens a screen, with the result code it
 * should return. Friend lists, gifts and shares reach the game as onGetInviteFriends native calls
 * tagged with a notify name, and answer() pulls the JSON out of the latest one. Most waits poll
 * native calls or config values, since answers arrive later.
 */
package com.games.snsutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.Profile;
import com.facebook.StandInGraph;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.io.File;

import support.GameTest;
import support.TestGame;

public class FacebookTest extends GameTest {

    private void signIn() {
        // Making this the current token is what later calls treat as a signed-in user 1001.
        AccessToken.setCurrentAccessToken(new AccessToken("token-1001", "000000000000000", "1001"));
        Profile.setCurrentProfile(new Profile("1001", "Ann"));
    }

    private void putFriends() throws Exception {
        // Friends 2001 and 2002 play the game and 3001 can be invited; requests r1 to r4 carry
        // their own JSON as a string, hence the double escaping, with r1 a gift from 2001 and r2
        // to r4 ticket replies for level 3 from 2002, 2003 and 2004.
        StandInGraph.put("me/friends", new JSONObject("{\"data\":[{\"id\":\"2001\",\"name\":\"Bob\"},{\"id\":\"2002\",\"name\":\"Cy\"}]}"));
        StandInGraph.put("me/invitable_friends", new JSONObject("{\"data\":[{\"id\":\"3001\",\"name\":\"Dee\"}]}"));
        StandInGraph.put("me/apprequests", new JSONObject("{\"data\":["
                + "{\"id\":\"r1\",\"from\":{\"id\":\"2001\"},\"data\":\"{\\\"type\\\":2,\\\"content\\\":\\\"coins\\\"}\"},"
                + "{\"id\":\"r2\",\"from\":{\"id\":\"2002\"},\"data\":\"{\\\"action\\\":\\\"ticketReply\\\",\\\"level\\\":\\\"3\\\"}\"},"
                + "{\"id\":\"r3\",\"from\":{\"id\":\"2003\"},\"data\":\"{\\\"action\\\":\\\"ticketReply\\\",\\\"level\\\":\\\"3\\\"}\"},"
                + "{\"id\":\"r4\",\"from\":{\"id\":\"2004\"},\"data\":\"{\\\"action\\\":\\\"ticketReply\\\",\\\"level\\\":\\\"3\\\"}\"}]}"));
        StandInGraph.put("2001/scores", new JSONObject("{\"data\":[{\"score\":5000}]}"));
    }

    /** The data the game got under this notify name, last first. */
    private static JSONObject answer(String notify) throws Exception {
        // Walks the calls from the end so the newest answer wins, then cuts the prefix and the
        // closing ")", e.g. "onGetInviteFriends(coins, {...})" gives "{...}"; if none matches it
        // fails, listing every call.
        String prefix = "onGetInviteFriends(" + notify + ", ";
        java.util.List<String> calls = TestGame.nativeCalls();
        for (int i = calls.size() - 1; i >= 0; i--) {
            if (calls.get(i).startsWith(prefix)) {
                return new JSONObject(calls.get(i).substring(prefix.length(), calls.get(i).length() - 1));
            }
        }
        throw new AssertionError("no answer " + notify + " in " + calls);
    }

    @Test
    public void loginSignedOutIsCancelled() throws Exception {
        startGame();
        helper.callJavaFunction("{\"cmd\":\"facebook_login\"}");
        TestGame.finishScreen(game, Activity.RESULT_OK, null);
        TestGame.waitFor(() -> TestGame.nativeCalled("setFacebookUserInfoNative"));
        // With no token, a finished login screen still reports "success" as "0".
        assertTrue(TestGame.nativeCalls().toString().contains("\"success\":\"0\""));
        assertFalse(helper.FaceBookIsLogin());
        assertEquals(0, new JSONObject(helper.callJavaFunctionReturn("{\"cmd\":\"facebook_is_login\"}")).getInt("result"));
    }

    @Test
    public void loginSignedInReportsTheUserAndLogoutForgetsIt() throws Exception {
        startGame();
        signIn();
        helper.facebookLogin();
        TestGame.finishScreen(game, Activity.RESULT_OK, null);
        TestGame.waitFor(() -> TestGame.nativeCalled("setFacebookUserInfoNative"));
        String info = TestGame.nativeCalls().toString();
        assertTrue(info.contains("\"success\":\"1\"") && info.contains("\"uid\":\"1001\"") && info.contains("\"name\":\"Ann\""));
        assertTrue(helper.facebookLoginBefore());
        assertEquals("1001", helper.getFacebookUid());
        assertEquals(1, new JSONObject(helper.callJavaFunctionReturn("{\"cmd\":\"facebook_is_login\"}")).getInt("result"));

        helper.callJavaFunction("{\"cmd\":\"facebook_logout\"}");
        assertFalse(helper.FaceBookIsLogin());
        // After logout the uid reads as an empty string, not null.
        assertEquals("", helper.getFacebookUid());
    }

    @Test
    public void friendsCountersAndGifts() throws Exception {
        startGame();
        signIn();
        putFriends();
        helper.callJavaFunction("{\"cmd\":\"facebook_get_invite_friends\"}");
        TestGame.waitFor(() -> TestGame.nativeCalled("onGetInviteFriends(facebook_get_invite_friends"));
        // The single invitable friend, 3001, gives a count of 1.
        assertEquals(1, helper.getNoPlayGamedNum());

        helper.callJavaFunction("{\"cmd\":\"facebook_get_game_friends\"}");
        TestGame.waitFor(() -> TestGame.nativeCalled("onGetInviteFriends(facebook_get_game_friends"));
        assertEquals(3, answer("facebook_get_game_friends").getJSONArray("data").length());

        helper.getFriends("friends");
        helper.getUserCoins("coins", "2001");
        // Both requests go out before a single wait on the later coins answer.
        TestGame.waitFor(() -> TestGame.nativeCalled("onGetInviteFriends(coins"));
        assertEquals(2, answer("friends").getJSONArray("data").length());
        assertEquals(5000, answer("coins").getJSONArray("data").getJSONObject(0).getInt("score"));

        // the received gift is listed and taken; each friend's ticket reply reaches onReceiveFBTicket
        helper.callJavaFunction("{\"cmd\":\"facebook_get_receive_gift\"}");
        TestGame.waitFor(() -> TestGame.nativeCalled("onGetInviteFriends(facebook_get_receive_gift"));
        // Of the four requests only r1 is a gift; the three ticket replies are kept under
        // unlock_ticket_3 in the order received, so the last is from 2004.
        assertEquals(1, helper.getGiftNum());
        JSONArray tickets = (JSONArray) helper.getExtraInfo("unlock_ticket_3");
        assertEquals(3, tickets.length());
        assertEquals("2004", tickets.getJSONObject(2).getString("id"));
        helper.callJavaFunction("{\"cmd\":\"facebook_take_gift\",\"params\":{\"kMsgid\":\"r1\"}}");
        TestGame.waitFor(() -> TestGame.nativeCalled("onGetInviteFriends(facebook_take_gift"));
        // Taking r1 by its kMsgid leaves no gifts.
        assertEquals(0, helper.getGiftNum());

        // a gift sent today takes its friend off the can-send list
        helper.callJavaFunction("{\"cmd\":\"facebook_send_gift\",\"params\":{\"kFrdArr\":\"{\\\"friendsList\\\":[\\\"2001\\\"]}\",\"kData\":\"coins\",\"kMsg\":\"A gift\"}}");
        TestGame.finishScreen(game, Activity.RESULT_OK, null);
        TestGame.waitFor(() -> TestGame.nativeCalled("onGetInviteFriends(facebook_send_gift"));
        assertEquals(1, answer("facebook_send_gift").getInt("success"));
        helper.getCanSendGiftFriends("can_send");
        TestGame.waitFor(() -> TestGame.nativeCalled("onGetInviteFriends(can_send"));
        JSONArray canSend = answer("can_send").getJSONArray("data");
        assertEquals(1, canSend.length());
        // With 2001 sent a gift today, only 2002 of the two game friends is left.
        assertEquals("2002", canSend.getJSONObject(0).getString("id"));

        // Here kFrdArr is a plain JSON array string rather than an object.
        helper.callJavaFunction("{\"cmd\":\"facebook_invite_friends\",\"params\":{\"kFrdArr\":\"[\\\"3001\\\"]\",\"kData\":\"join\",\"kMsg\":\"Play!\"}}");
        TestGame.finishScreen(game, Activity.RESULT_OK, null);
        TestGame.waitFor(() -> helper.getInvitedNum() == 1);
        // a later ticket request's dialog answers only the ticket request
        helper.sendTicketRequest(3);
        TestGame.advance(10);
        TestGame.finishScreen(game, Activity.RESULT_OK, null);
        TestGame.advance(10);
        assertEquals(1, helper.getInvitedNum());
    }

    @Test
    public void signedOutFriendsAnswerAnError() throws Exception {
        startGame();
        helper.getInviteFriends("invite");
        TestGame.waitFor(() -> TestGame.nativeCalled("onGetInviteFriends(invite"));
        // Signed out, both friend queries answer with an "error" field, and no invitable friend is
        // counted.
        assertTrue(answer("invite").has("error"));
        helper.getAllFriends("all");
        TestGame.waitFor(() -> TestGame.nativeCalled("onGetInviteFriends(all"));
        assertTrue(answer("all").has("error"));
        assertEquals(0, helper.getNoPlayGamedNum());
    }

    @Test
    public void feedInvitesAndTickets() throws Exception {
        startGame();
        // a ticket request asked for while signed out is sent once the login ends
        helper.sendTicketRequest(3);
        TestGame.advance(10);
        signIn();
        TestGame.finishScreen(game, Activity.RESULT_OK, null);
        // Signing in before the login screen finishes lets the held ticket request go out; the
        // test waits for kPendingTicketRequest to read "1", then finishes the request's own
        // screen.
        TestGame.waitFor(() -> "1".equals(config.getNSDefaultValue("kPendingTicketRequest")));
        TestGame.finishScreen(game, Activity.RESULT_OK, null);

        // kPic is empty, yet the share still answers success 1.
        helper.callJavaFunction("{\"cmd\":\"facebook_share\",\"params\":{\"kTitle\":\"Big win\",\"kCaption\":\"c\",\"kDesc\":\"d\",\"kLink\":\"http://game.example\",\"kPic\":\"\"}}");
        TestGame.finishScreen(game, Activity.RESULT_OK, null);
        TestGame.waitFor(() -> TestGame.nativeCalled("onGetInviteFriends(facebook_share"));
        assertEquals(1, answer("facebook_share").getInt("success"));
        // a feed with its own text opens the share dialog, not the invite
        SNSFacebookHelper.getHelper().startAction(SNSFacebookHelper.ACTION_PUBLISH_FEED, "{\"name\":\"Big win\",\"link\":\"http://game.example\"}");
        TestGame.advance(10);
        // The action of the next activity started for a result names the dialog that opened.
        assertEquals("com.facebook.share.widget.ShareDialog", shadowOf(game).peekNextStartedActivityForResult().intent.getAction());
        TestGame.finishScreen(game, Activity.RESULT_OK, null);

        helper.facebookInviteFriend();
        TestGame.advance(10);
        // The invite is cancelled and the invite-or-feed step accepted; these only need to run
        // without throwing.
        TestGame.finishScreen(game, Activity.RESULT_CANCELED, null);
        helper.facebookInviteOrFeed();
        TestGame.advance(10);
        TestGame.finishScreen(game, Activity.RESULT_OK, null);
    }

    @Test
    public void avatarPathAndDownload() throws Exception {
        startGame();
        // The remote file is three bytes long, which the size check below uses.
        server.putRemoteFile("avatar-2001.png", new byte[] { 9, 9, 9 });
        String path = helper.getFBImagePath("2001");
        // No local avatar exists yet, so the first call gives null.
        assertNull(path);
        // the Graph picture host can't be reached here: no download, no report
        TestGame.advance(100);
        // A URL plus uid also gives null at first; the download then reports the uid through
        // onFacebookIconDownloadFinishedNative.
        assertNull(helper.getFBImagePath("http://cdn.example/zip/avatar-2001.png", "2001"));
        TestGame.waitFor(() -> TestGame.nativeCalled("onFacebookIconDownloadFinishedNative(2001)"));
        String local = helper.getFBImagePath("2001");
        assertEquals(3, new File(local).length());
        // Once stored, the bridge command get_fb_image_path returns the same local path.
        assertEquals(local, helper.callJavaFunctionReturn("{\"cmd\":\"get_fb_image_path\",\"fbuid\":\"2001\"}"));
    }
}
