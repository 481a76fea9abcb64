/*
 * Checks the ad, tracing, rating and purchase-tracking work that starts with the game. Loads,
 * timeouts and callbacks arrive later, so tests move TestGame's clock with advance or poll with
 * waitFor before asserting. recorder() turns each ad callback into a short tag in the shared
 * events list, which lets a test compare the exact order of callbacks, and traced() counts
 * recorded MobclickAgent events by id. delegate() reaches the AdDelegate held by AdHelperAdMob's
 * helper, and daily counts and time stamps are read or back-dated through ConfigHelper.
 */
package com.games.snsutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ContextThemeWrapper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.applovin.sdk.AppLovinSdk;
import com.calranex.adsdk.service.SowerService;
import com.kochava.base.Tracker;
import com.mopub.common.StandInAds;
import com.syrizo.ads.AdStrategyMgr;
import com.syrizo.ads.activity.RatingActivity;
import com.syrizo.ads.activity.SmileyRatingView;
import com.syrizo.ads.cfg.AdsCfg;
import com.syrizo.ads.cfg.SyrizoCfg;
import com.syrizo.ads.platforms.base.AdDelegate;
import com.syrizo.ads.platforms.base.OnAdCallback;
import com.syrizo.ads.util.AdCountMgr;
import com.syrizo.ads.util.ConfigHelper;
import com.syrizo.ads.util.RateUtil;
import com.syrizo.ads.util.TraceHelpter;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import support.GameTest;
import support.TestGame;

public class AdsTest extends GameTest {
    /**
     * JUnit builds a new instance for each test, so the list starts empty per test; a test that
     * reuses it midway clears it first.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * Each callback appends one tag; a failure appends "failed:" plus the error text and a
     * finished video "video:" plus its flag, so a watched reward reads "video:true".
     */
    private OnAdCallback recorder() {
        return new OnAdCallback() {
            @Override
            public void onAdLoaded() {
                events.add("loaded");
            }

            @Override
            public void onAdFailedToLoad(String err) {
                events.add("failed:" + err);
            }

            @Override
            public void onAdShow() {
                events.add("show");
            }

            @Override
            public void onAdClosed() {
                events.add("closed");
            }

            @Override
            public void onVideoFinish(boolean reach) {
                events.add("video:" + reach);
            }
        };
    }

    private AdDelegate delegate() {
        return AdHelperAdMob.getHelper().mAdDelegate;
    }

    /**
     * Scans all recorded events and counts those whose id matches exactly; an id never traced
     * gives 0.
     */
    private static int traced(String id) {
        int n = 0;
        for (MobclickAgent.Event e : MobclickAgent.getEvents()) {
            if (e.id.equals(id)) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void bootstrapReadsTheConfigAndStartsTracing() {
        startGame();
        assertEquals("YOUR_SOWER_APP_ID", SowerService.getStartedAppId());
        assertEquals("reward-unit-placeholder", AdsCfg.instance().getAdInfo(AdsCfg.POS_REWARD).getID());
        assertEquals(1, AdsCfg.instance().getAdInfoListPriority("banner", "").size());
        assertTrue(SyrizoCfg.getInstance(game).hasContent("hide_log"));
        assertTrue(UMConfigure.getInitStatus());
        assertEquals("kobuffaloslots-placeholder", Tracker.getConfiguredAppGuid());
        assertTrue(AppLovinSdk.isInitialized());
        // every ad step is traced; ads of the "normal" event are inside the app
        TestGame.waitFor(() -> traced("ad_supermad_cp") >= 2);
        assertEquals("inside", MobclickAgent.getEvents().get(0).attributes.get("behavior"));
    }

    @Test
    public void rewardedVideoGivesCoins() {
        startGame();
        // Free coins are checked only after both the rewarded video and the interstitial report
        // ready.
        TestGame.waitFor(() -> helper.hasAdMobRewardVideo() && helper.hasAdMobInterstitial());
        assertTrue(helper.isFreeCoinsVisible());
        helper.popAdMobVideo();
        TestGame.advance(400);
        AlertDialog reward = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Congratulations!", shadowOf(reward).getTitle().toString());
        reward.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the reward is expected to reach the game as addGameResourceNative(1, 100000).
        TestGame.waitFor(() -> TestGame.nativeCalled("addGameResourceNative(1, 100000)"));

        // a recreated game screen (e.g. turned) shows the next reward on itself
        game = controller.recreate().get();
        TestGame.advance(3000);
        helper.popAdMobVideo();
        TestGame.advance(400);
        // The dialog's context is a ContextThemeWrapper, so its base context is compared to show
        // it belongs to the recreated activity rather than the destroyed one.
        assertEquals(game, ((ContextThemeWrapper) ShadowAlertDialog.getLatestDialog().getContext()).getBaseContext());
    }

    @Test
    public void noFillLeavesNothingReady() {
        // Filling is switched off before startGame so even the first requests at start fail.
        StandInAds.setFillRequests(false);
        startGame();
        TestGame.advance(3000);
        assertFalse(helper.hasAdMobRewardVideo());
        assertFalse(helper.hasAdMobInterstitial());
        assertFalse(helper.isFreeCoinsVisible());

        // the strategy manager reports the failure, then its time limit
        AdStrategyMgr.instance().showAd(game, "cp", null, recorder());
        TestGame.advance(6000);
        assertEquals(2, events.size());
        assertTrue(events.get(0).contains("NO_FILL"));
        // The error text is " out time" with a leading space, so recorder() turns "failed:" + "
        // out time" into "failed: out time".
        assertEquals("failed: out time", events.get(1));

        // With no interstitial loaded, the action still runs and becomes the third event.
        delegate().runAfterInterstitial(() -> events.add("after"));
        TestGame.advance(100);
        assertEquals("after", events.get(2));

        // the free-coins video is asked for again once ads fill
        StandInAds.setFillRequests(true);
        // Visibility doesn't change at the moment filling returns; it turns true only after the
        // clock moves 100 ms.
        assertFalse(helper.isFreeCoinsVisible());
        TestGame.advance(100);
        assertTrue(helper.isFreeCoinsVisible());
    }

    @Test
    public void interstitialBannerNativeAndStrategy() throws Exception {
        startGame();
        TestGame.advance(3000);
        delegate().runAfterInterstitial(() -> events.add("after"));
        TestGame.advance(100);
        assertTrue(events.contains("after"));
        // Today's counts are a JSON string keyed by getCountPerDayKey(0); the "" default would
        // make JSONObject throw, so nothing counted fails the test too.
        JSONObject today = new JSONObject(ConfigHelper.GetInstance(game).getString(AdCountMgr.instance(game).getCountPerDayKey(0), ""));
        assertEquals(1, today.getInt("in"));

        FrameLayout banner = new FrameLayout(game);
        game.addContentView(banner, new FrameLayout.LayoutParams(600, 100));
        delegate().showBanner(banner, recorder());
        TestGame.advance(100);
        assertTrue(events.contains("show"));
        // a banner shown without a callback
        delegate().showBanner(new FrameLayout(game), null);
        TestGame.advance(100);
        // After a second banner is shown into another holder, the first holder still has exactly
        // one view two levels down.
        assertTrue(((ViewGroup) ((ViewGroup) banner.getChildAt(0)).getChildAt(0)).getChildCount() == 1);

        FrameLayout nativeSlot = new FrameLayout(game);
        delegate().showNative(nativeSlot, 3000, recorder());
        TestGame.advance(100);
        TextView title = nativeSlot.findViewById(com.syrizo.ads.R.id.native_title);
        assertEquals("Sponsored", title.getText().toString());

        // Earlier callbacks are dropped so the check below sees only the strategy's load and show.
        events.clear();
        AdStrategyMgr strategy = AdStrategyMgr.instance();
        strategy.loadAd(game, "reward", null, recorder());
        TestGame.advance(100);
        strategy.show();
        TestGame.advance(400);
        // Load, a finished rewarded video and close must arrive in that order, with nothing else.
        assertEquals("[loaded, video:true, closed]", events.toString());
    }

    @Test
    public void popupNativeAndExitDialog() {
        startGame();
        TestGame.advance(3000);
        // the first exit dialog shows the preloaded native ad
        delegate().showExitDialog();
        TestGame.advance(100);
        assertEquals(1, ((ViewGroup) game.findViewById(com.syrizo.ads.R.id.vg_ad)).getChildCount());
        game.findViewById(com.syrizo.ads.R.id.btn_cancel).performClick();

        delegate().popNative(recorder(), 3000);
        TestGame.advance(100);
        assertTrue(events.contains("show"));
        // The count is kept as a string under "nin" in today's counts, so one native show reads
        // "1".
        assertEquals("1", AdCountMgr.instance(game).getCountToday().toMap().get("nin"));

        delegate().showExitDialog();
        TestGame.advance(100);
        game.findViewById(com.syrizo.ads.R.id.btn_exit).performClick();
        assertTrue(shadowOf(game).isTaskMovedToBack());
    }

    @Test
    public void tracingMissionsAndDailyCounts() {
        startGame();
        TraceHelpter trace = TraceHelpter.instance(game);
        trace.onMissionComplete(3);
        trace.onMissionComplete(3);
        assertEquals(1, traced("mission_complete_player"));
        // Completing mission 3 twice traces the per-player event once but the count event twice.
        assertEquals(2, traced("mission_complete_count"));
        HashMap<String, String> info = new HashMap<>();
        info.put("score", "10");
        // Keys are prefixed with the mission number, so "score" for mission 3 arrives as
        // "m3_score".
        trace.recordMissionInfo(3, info);
        MobclickAgent.Event detail = MobclickAgent.getEvents().get(MobclickAgent.getEvents().size() - 1);
        assertEquals("10", detail.attributes.get("m3_score"));

        // a new day reports yesterday's counts once
        AdCountMgr counts = AdCountMgr.instance(game);
        counts.addCount(1, 0, 0, 0);
        // Moving the day's start 25 hours back means the next addCount sees a new day and reports;
        // the one after finds the day already rolled over, so ad_trace stays at 1.
        ConfigHelper.GetInstance(game).saveLong("show_ad_ad_count_begin_time", System.currentTimeMillis() - 25L * 3600 * 1000);
        counts.addCount(1, 0, 0, 0);
        counts.addCount(1, 0, 0, 0);
        assertEquals(1, traced("ad_trace"));
    }

    @Test
    public void ratingPrompt() {
        startGame();
        // Right after start no rating is due; back-dating its timer by 25 hours makes it due and
        // starts RatingActivity, whose intent is reused below.
        assertFalse(RateUtil.showRating(game));
        ConfigHelper.GetInstance(game).saveLong("show_ad_rate_time_begin_time", System.currentTimeMillis() - 25L * 3600 * 1000);
        assertTrue(RateUtil.showRating(game));
        Intent intent = shadowOf(game).getNextStartedActivity();
        RatingActivity rating = Robolectric.buildActivity(RatingActivity.class, intent).setup().get();
        RatingBar bar = rating.findViewById(com.syrizo.ads.R.id.rating_bar);
        bar.setRating(3);
        // Three stars set the smiley to 2.
        assertEquals(2f, ((SmileyRatingView) rating.findViewById(com.syrizo.ads.R.id.smiley_view)).getSmiley(), 0f);
        rating.findViewById(com.syrizo.ads.R.id.btn_submit).performClick();
        assertEquals("Review can't be empty", ShadowToast.getTextOfLatestToast());
        // At three stars an empty review shows a toast and keeps the screen open.
        assertFalse(rating.isFinishing());
        ((EditText) rating.findViewById(com.syrizo.ads.R.id.review_box)).setText("more machines");
        rating.findViewById(com.syrizo.ads.R.id.btn_submit).performClick();
        assertTrue(rating.isFinishing());
        MobclickAgent.Event comment = MobclickAgent.getEvents().get(MobclickAgent.getEvents().size() - 1);
        // The "des" attribute joins stars and text with a colon, e.g. "3:more machines".
        assertEquals("3:more machines", comment.attributes.get("des"));
        assertFalse(RateUtil.showRating(game));

        RatingActivity five = Robolectric.buildActivity(RatingActivity.class, intent).setup().get();
        ((RatingBar) five.findViewById(com.syrizo.ads.R.id.rating_bar)).setRating(5);
        five.findViewById(com.syrizo.ads.R.id.btn_submit).performClick();
        // Five stars send the user to the market page for this package without asking for review
        // text.
        assertEquals("market://details?id=" + game.getPackageName(), shadowOf(five).getNextStartedActivity().getData().toString());
    }

    @Test
    public void purchaseCheckoutIsTracked() {
        startGame();
        helper.onBuyIAPItem("coin1", 0, "GPA.5555-0000-0000-00001");
        TestGame.advance(10);
        // Buying coin1 records a checkout whose amount is the string "4.99".
        assertEquals("4.99", AppLovinSdk.getInstance(game).getEventService().getTrackedCheckouts().get(0).get("amount"));
    }
}
