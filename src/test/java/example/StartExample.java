package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.games.apphelper.SNSGameHelper;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.GameServer;
import support.TestGame;

/**
 * The README's start example: the app starts under Robolectric against the stand-ins, the
 * native game's part is played for a few calls, and what the screen shows and what the native
 * stand-in received are printed. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void run() throws Exception {
        TestGame.reset();
        GameServer server = GameServer.start();
        // A config table that lists one remote file, buffalo.zip at version 1, which the server
        // then serves as 1024 zero bytes; the wait further down needs the app to fetch it.
        server.putConfigFile("item_remotefiles.csv", "ID,RemoteFile,RemoteFileVer,manual,FormatVer\n1,buffalo.zip,1,0,1\n");
        server.putRemoteFile("buffalo.zip", new byte[1024]);
        TestGame.installPlayBilling();

        Activity splash = Robolectric.buildActivity(com.games.apphelper.SplashActivity.class).setup().get();
        print("splash screen", splash);
        // This moves the simulated clock so the splash's timed step runs; waitFor then idles the
        // main looper in real time until the splash has started the next activity.
        TestGame.advance(3000);
        TestGame.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        // getNextStartedActivity also takes the intent off the shadow's record; the game is built
        // from it, so it gets whatever the splash put in.
        ActivityController<AppActivity> game = Robolectric.buildActivity(AppActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        print("game screen", game.get());
        print("splash screen", splash);

        SNSGameHelper helper = SNSGameHelper.getHelper();
        System.out.println("> system_info: " + helper.callJavaFunctionReturn("{\"cmd\":\"system_info\"}"));
        System.out.println("> facebook_is_login: " + helper.callJavaFunctionReturn("{\"cmd\":\"facebook_is_login\"}"));
        helper.onGameSceneLoaded();
        helper.saveGame();
        TestGame.waitFor(() -> helper.isRemoteFileExists("buffalo.zip"));
        System.out.println("> isRemoteFileExists(buffalo.zip): true");
        System.out.println("server requests: " + server.getRequests());
        System.out.println("native game received:");
        for (String call : TestGame.nativeCalls()) {
            System.out.println("  " + call);
        }
        game.pause().stop().destroy();
        server.stop();
    }

    /**
     * Prints one line per activity: the class name, the title, every visible non-empty text under
     * the decor view, and a mark if the activity is finishing.
     */
    private static void print(String what, Activity activity) {
        StringBuilder texts = new StringBuilder();
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println(what + ": " + activity.getClass().getSimpleName() + " title=\"" + activity.getTitle() + "\"" + texts
                + (activity.isFinishing() ? " (finished)" : ""));
    }

    /**
     * Walks the tree depth-first, so texts appear in layout order. Only each view's own visibility
     * is checked, and Buttons count because they are TextViews.
     */
    private static void collect(View view, StringBuilder texts) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0 && view.getVisibility() == View.VISIBLE) {
            texts.append(" text=\"").append(((TextView) view).getText()).append('"');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
