package support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.util.Log;

import org.robolectric.RuntimeEnvironment;

import com.android.vending.billing.PlayBillingStandIn;
import com.games.apphelper.SplashActivity;

import org.cocos2dx.cpp.AppActivity;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Starts the game as the program joins it, and plays the host's part (time, the Play Store). */
public final class TestGame {
    private TestGame() {
    }

    /** Process-wide state of the app and its stand-ins, cleared so that each test starts fresh. */
    private static final String[][] STATICS = {
            { "com.games.apphelper.SNSGameHelper", "gHelper" },
            { "com.games.apphelper.SplashActivity", "isCreate" },
            { "org.cocos2dx.cpp.AppActivity", "appActivity" },
            { "com.games.snsutils.SNSConfigManager", "gManager" },
            { "com.games.snsutils.SNSServerHelper", "helper" },
            { "com.games.snsutils.SNSFacebookHelper", "_helper" },
            { "com.games.snsutils.FBOperationHelper", "helper" },
            { "com.games.snsutils.SNSGoogleBillingHelper", "helper" },
            { "com.games.snsutils.SNSLoadItemsRequest", "request" },
            { "com.games.snsutils.SNSStatsHelper", "sHelper" },
            { "com.games.snsutils.SNSBindMailHelper", "sHelper" },
            { "com.games.snsutils.SNSPromotionViewController", "controller" },
            { "com.games.snsutils.AdHelperAdMob", "helper" },
            { "com.games.snsutils.AdHelperApplovin", "helper" },
            { "com.syrizo.ads.AdFactory", "_Factory" },
            { "com.syrizo.ads.cfg.AdsCfg", "_instance" },
            { "com.syrizo.ads.cfg.SyrizoCfg", "_instance" },
            { "com.syrizo.ads.cfg.StrategyCfg", "_instance" },
            { "com.syrizo.ads.util.ConfigHelper", "_instance" },
            { "com.syrizo.ads.util.TraceHelpter", "_inst" },
            { "com.syrizo.ads.util.AdCountMgr", "_instance" },
            { "com.syrizo.ads.util.RateUtil", "mTimer" },
            { "com.syrizo.ads.util.ResUtil", "_instance" },
            { "com.facebook.AccessToken", "current" },
            { "com.facebook.Profile", "current" },
            { "com.umeng.commonsdk.UMConfigure", "initStatus" },
    };

    /**
     * Every field named in STATICS must still exist, or getDeclaredField throws
     * NoSuchFieldException and the whole reset fails. Class.forName also runs each class's static
     * initializer the first time.
     */
    public static void reset() throws Exception {
        for (String[] s : STATICS) {
            Field f = Class.forName(s[0]).getDeclaredField(s[1]);
            f.setAccessible(true);
            // A boolean field gets false and any other field gets null. A static field of another
            // primitive type would make Field.set throw IllegalArgumentException.
            f.set(null, f.getType() == boolean.class ? Boolean.FALSE : null);
        }
        clearList("com.facebook.AccessToken", "trackers");
        clearList("com.facebook.Profile", "trackers");
        clearList("com.umeng.analytics.MobclickAgent", "events");
        Class.forName("com.facebook.StandInGraph").getMethod("clear").invoke(null);
        Class.forName("com.mopub.common.StandInAds").getMethod("setFillRequests", boolean.class).invoke(null, true);
        Field sdk = Class.forName("com.mopub.common.MoPub").getDeclaredField("initialized");
        sdk.setAccessible(true);
        sdk.set(null, false);
        clearSet("com.mopub.mobileads.MoPubRewardedVideos", "loaded");
        Field remote = Class.forName("com.games.snsutils.SNSLoadItemsRequest").getDeclaredField("remoteFilesObj");
        remote.setAccessible(true);
        // The remote-file table gets a new empty object rather than null.
        remote.set(null, new org.json.JSONObject());
        // nativeCalls reads ShadowLog, so clearing it here makes that list start empty for each
        // test.
        ShadowLog.clear();
    }

    /**
     * Clears the collection in place instead of replacing it. This is needed for fields such as
     * AccessToken.trackers, which is final. A field that holds null throws NullPointerException.
     */
    private static void clearSet(String cls, String name) throws Exception {
        Field f = Class.forName(cls).getDeclaredField(name);
        f.setAccessible(true);
        ((java.util.Set<?>) f.get(null)).clear();
    }

    private static void clearList(String cls, String name) throws Exception {
        Field f = Class.forName(cls).getDeclaredField(name);
        f.setAccessible(true);
        ((List<?>) f.get(null)).clear();
    }

    /** Runs the main looper, letting real time pass for the worker threads, until done is true. */
    public static void waitFor(BooleanSupplier done) {
        // The time limit is real time (10 s), not the looper's simulated clock.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Each round runs only the main-looper tasks due at the current simulated time, then
            // sleeps 10 ms so worker threads can progress. A task posted with a delay needs
            // advance(). If the condition is already true, the loop is skipped and only the last
            // idle below runs.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Runs what the finishing work posted to the main thread before it reported done.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets simulated time pass on the main looper. */
    public static void advance(long millis) {
        // Moves the simulated clock forward, running each main-looper task that falls due on the
        // way. For example, advance(3000) runs a post delayed by 3000 ms. Worker threads get no
        // real time from this.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * The launcher's splash, then the start chain, until the game activity is shown: it is created,
     * started and resumed from the intent the splash started.
     */
    public static ActivityController<AppActivity> start() {
        // the device's storage has room (StatFs reads 0 until the host gives it figures)
        for (File dir : new File[] { android.os.Environment.getRootDirectory(), android.os.Environment.getExternalStorageDirectory() }) {
            // Registers each directory as 1000000 blocks, with 500000 free and 500000 available.
            org.robolectric.shadows.ShadowStatFs.registerStats(dir, 1000000, 500000, 500000);
        }
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // setup drives the splash to resumed; the 3000 ms then let its delayed steps run.
        advance(3000);
        final Activity splashActivity = splash.get();
        // In the second clause the && also needs a started intent, so the condition is true only
        // when one exists; a finishing splash alone does not end the wait.
        waitFor(() -> shadowOf(splashActivity).peekNextStartedActivity() != null || splashActivity.isFinishing()
                && shadowOf(splashActivity).peekNextStartedActivity() != null);
        // Unlike peek, this takes the intent off the shadow's record.
        Intent next = shadowOf(splashActivity).getNextStartedActivity();
        return Robolectric.buildActivity(AppActivity.class, next).setup();
    }

    /** The messages the native game stand-in reported (Log tag "native"), in order. */
    public static List<String> nativeCalls() {
        // Builds a new list on each call, in the order the messages were logged since the last
        // reset.
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("native")) {
            calls.add(item.msg);
        }
        return calls;
    }

    /**
     * True if any native call starts with the prefix, so an empty prefix matches whenever there is
     * at least one call.
     */
    public static boolean nativeCalled(String prefix) {
        for (String call : nativeCalls()) {
            if (call.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /** Puts the Play Store's billing service stand-in on the device, as a phone with Play has it. */
    public static PlayBillingStandIn installPlayBilling() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        PlayBillingStandIn service = new PlayBillingStandIn(app);
        ComponentName name = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
        // The component is registered first, then given an intent filter for the BIND action, so
        // an implicit bind intent with that action resolves to it.
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(name);
        shadowOf(app.getPackageManager()).addIntentFilterForService(name,
                new IntentFilter("com.android.vending.billing.InAppBillingService.BIND"));
        shadowOf(app).setComponentNameAndServiceForBindService(name, service);
        return service;
    }

    /** The screen the activity last started for a result (Facebook's, Play's) returns resultCode. */
    public static void finishScreen(Activity activity, int resultCode, Intent data) {
        // This takes the started-for-result intent off the shadow's record, so each screen can be
        // finished once.
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        if (started == null) {
            throw new AssertionError("no screen was started for a result");
        }
        // receiveResult matches the intent to its request code and calls the activity's
        // onActivityResult; the idle then runs whatever that posted.
        shadowOf(activity).receiveResult(started.intent, resultCode, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen the activity last started through an IntentSender (Play's purchase screen) returns. */
    public static void finishIntentSenderScreen(Activity activity, int resultCode, Intent data) {
        // The request code is taken from the latest startIntentSenderForResult; it is delivered
        // through the activity's hidden dispatchActivityResult, as the framework would do.
        int requestCode = shadowOf(activity).getLastIntentSenderRequest().requestCode;
        // The five parameter types must match the hidden method's signature on the SDK level
        // Robolectric runs, or the reflective call fails.
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchActivityResult",
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(String.class, null),
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, requestCode),
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, resultCode),
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(Intent.class, data),
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(String.class, "ACTIVITY_RESULT"));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
