/*
 * Robolectric tests of FaceBookUtil's login and share flows. Each call is expected to launch a
 * screen, which the test finishes with a chosen result. The callback appends each outcome to
 * results, so the index asserted at each step counts the outcomes so far. setUp resets TestGame
 * before each test.
 */
package com.calranex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.widget.TextView;

import com.calranex.adsdk.util.FBCallback;
import com.calranex.adsdk.util.FaceBookUtil;
import com.calranex.login.fb.LoginActivity;
import com.calranex.login.fb.ShareActivity;
import com.facebook.AccessToken;
import com.facebook.Profile;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import support.TestGame;

@RunWith(RobolectricTestRunner.class)
public class FacebookLoginShareTest {
    /**
     * The order of outcomes matters: the assertions read them by position.
     */
    private final List<String> results = new ArrayList<>();
    private final FBCallback callback = new FBCallback() {
        @Override
        public void onSucceed() {
            results.add("ok");
        }

        @Override
        public void onFail(String error) {
            results.add(error);
        }
    };
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestGame.reset();
        app = RuntimeEnvironment.getApplication();
        // an installed app is signed; the login screen logs the key hash of its certificate
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] { new Signature("0123456789abcdef") };
    }

    /**
     * Checks that the next launched intent targets the given screen, then builds that screen from
     * the intent and runs it through create, start and resume.
     */
    private <T extends Activity> T started(Class<T> type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private void signIn() {
        // User 1001 with the name Ann; the profile JSON read back later carries this name.
        AccessToken.setCurrentAccessToken(new AccessToken("token-1001", "000000000000000", "1001"));
        Profile.setCurrentProfile(new Profile("1001", "Ann"));
    }

    @Test
    public void loginThroughTheLoginScreen() throws Exception {
        FaceBookUtil.login(app, callback);
        LoginActivity login = started(LoginActivity.class);
        // A cancelled login reports "facebook Login cancel", finishes the screen and leaves the
        // stored profile empty.
        TestGame.finishScreen(login, Activity.RESULT_CANCELED, null);
        assertEquals("facebook Login cancel", results.get(0));
        assertTrue(login.isFinishing());
        assertEquals("", FaceBookUtil.getProfile(app));

        FaceBookUtil.login(app, callback);
        login = started(LoginActivity.class);
        // The token is in place before the OK result, so the login screen finds a signed-in user.
        signIn();
        TestGame.finishScreen(login, Activity.RESULT_OK, null);
        assertEquals("ok", results.get(1));
        assertTrue(FaceBookUtil.isLogin());
        JSONObject profile = new JSONObject(FaceBookUtil.getProfile(app));
        assertEquals("Ann", profile.getString("name"));

        // signed in: no login screen
        FaceBookUtil.login(app, callback);
        // The success is delivered during the call itself, since the result is read right after
        // it.
        assertEquals("ok", results.get(2));
    }

    @Test
    public void shareLinkAndPicture() throws Exception {
        signIn();
        // Link mode with a title and a url, shared by a signed-in user.
        FaceBookUtil.share(app, "{\"title\":\"Big win\",\"url\":\"game\"}", FaceBookUtil.MODE_LINK_ONLY, callback);
        ShareActivity share = started(ShareActivity.class);
        TestGame.finishScreen(share, Activity.RESULT_OK, null);
        assertEquals("ok", results.get(0));
        assertTrue(share.isFinishing());

        FaceBookUtil.share(app, "{\"title\":\"Big win\",\"des\":\"777\"}", FaceBookUtil.MODE_PICTURE_ONLY, callback);
        share = started(ShareActivity.class);
        // Picture mode fills the screen's title view (which must contain the title) and its des
        // view.
        assertTrue(((TextView) share.findViewById(com.calranex.ads.R.id.title)).getText().toString().contains("Big win"));
        assertEquals("777", ((TextView) share.findViewById(com.calranex.ads.R.id.des)).getText().toString());
        // Moves the test clock on by 500 ms before the screen is cancelled.
        TestGame.advance(500);
        TestGame.finishScreen(share, Activity.RESULT_CANCELED, null);
        // A cancelled share reports "onCancel", a different text from a cancelled login.
        assertEquals("onCancel", results.get(1));
    }

    @Test
    public void shareNeedsALogin() {
        // No signIn here, so the share screen has no user.
        FaceBookUtil.share(app, "{\"title\":\"t\"}", FaceBookUtil.MODE_LINK_ONLY, callback);
        ShareActivity share = started(ShareActivity.class);
        // The screen reports "no login" and finishes on its own, without a result from the test.
        assertEquals("no login", results.get(0));
        assertTrue(share.isFinishing());
        // and no share dialog opens after it
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
