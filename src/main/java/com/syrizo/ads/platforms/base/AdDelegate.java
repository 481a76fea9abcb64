/*
 * Runs the ads for one Activity. onCreate gives each of four executors (interstitial, reward,
 * banner, native) the config for a position name, registers a receiver that notes when the user
 * pressed home or opened recent apps, and can preload two seconds later. The lifecycle methods
 * pass through to MoPub and to trace hooks, and onResume adds a full-screen native popup view
 * once. Every show and readiness call goes through showAD or isReady, which wait for the SDK to
 * initialize and then call executor.load and pass its callbacks on. onCreate must run before any
 * other method, since mActivity and mHandler are set there.
 */
package com.syrizo.ads.platforms.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.mopub.common.MoPub;
import com.syrizo.ads.cfg.AdsCfg;
import com.syrizo.ads.platforms.SuperMADExecutorFactory;
import com.syrizo.ads.util.AdCountMgr;
import com.syrizo.ads.util.AdUtil;
import com.syrizo.ads.util.Slog;
import com.syrizo.ads.util.TraceHelpter;
import com.syrizo.ads.wrap.AdActivity;

public class AdDelegate {
    private Activity mActivity;
    /**
     * Created in onCreate on the caller's looper. Every retry, preload, timeout guard and flag
     * reset is posted here, so removeCallbacksAndMessages(null) in onDestroy cancels them all.
     */
    Handler mHandler;
    public SuperMADExecutorFactory.Interstitial mInterstitial;
    private SuperMADExecutorFactory.Banner mBanner;
    SuperMADExecutorFactory.Reward mReward;
    public SuperMADExecutorFactory.Native mNative;
    /**
     * Created on the first onResume only; popNative and showExitDialog depend on it.
     */
    private NativePopupView mNativePopupView = null;

    //跳转到其他app
    private boolean mHasLeaveApp = false;

    //===========定义AD 栏位名称==================
    public String mBannerDes = AdsCfg.POS_BANNER;
    /**
     * These names are read when setAdInfo runs. Banner, interstitial and native read theirs only
     * in onCreate, so those must be assigned before it; the reward name is read again on each call
     * that uses it.
     */
    public String mInterstitialDes = AdsCfg.POS_BUTTON;
    public String mRewardDes = AdsCfg.POS_REWARD;
    public String mNativeDes = AdsCfg.POS_NATIVE;
    // ==========================================

    public boolean preLoadRewardOnCreate = false;//激励广告 在onCreate时预加载
    /**
     * These flags are read when the delayed runnable runs, 2000 ms after onCreate, so setting them
     * just after onCreate still takes effect.
     */
    public boolean preLoadNativeOnCreate = false;//自定义按钮广告
    public boolean preLoadInterstitialOnCreate = false;//插页广告

    // ==========================================

    private InnerRecevier mInnerReceiver = new InnerRecevier();

    public boolean hasLeaveApp() {
        return mHasLeaveApp;
    }

    /**
     * 当前Activity 是否为广告跳出用的 AdActivity
     */
    public boolean isOut() {
        // Decides whether trace pause and resume are skipped, and which AdCountMgr counter an
        // interstitial show adds to.
        return mActivity != null && mActivity instanceof AdActivity;
    }

    private void adLog(String l) {
        // Needs mActivity, so it may only be used after onCreate.
        Slog.i("delegate " + mActivity.getClass().getSimpleName() + " : " + l);
    }

    public void onCreate(Activity activity) {
        MoPub.onCreate(activity);
        mActivity = activity;
        SuperMADExecutorFactory.initSDK(mActivity);
        mHandler = new Handler();
        // If AdsCfg has no entry for a position, that executor keeps no ad info: showAD then
        // reports failure and preLoad does nothing.
        mInterstitial = new SuperMADExecutorFactory.Interstitial();
        setAdInfo(mInterstitial, mInterstitialDes);
        mReward = new SuperMADExecutorFactory.Reward();
        setAdInfo(mReward, mRewardDes);
        mBanner = new SuperMADExecutorFactory.Banner();
        setAdInfo(mBanner, mBannerDes);
        mNative = new SuperMADExecutorFactory.Native();
        setAdInfo(mNative, mNativeDes);

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // Registered on the Activity itself, so onDestroy must unregister it; calling onDestroy
        // without onCreate would fail here.
        mActivity.registerReceiver(mInnerReceiver, filter);


        //按开关延时预加载广告
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs in the order reward, native, interstitial, and preLoad skips any executor
                // that has no ad info.
                if (preLoadRewardOnCreate) {
                    preLoad(mReward);
                }
                if (preLoadNativeOnCreate) {
                    preLoad(mNative);
                }
                if (preLoadInterstitialOnCreate) {
                    preLoad(mInterstitial);
                }
            }
        }, 2000);
    }

    public void onDestroy() {
        mActivity.unregisterReceiver(mInnerReceiver);
        // Cancels pending SDK-wait retries, preloads and timeout guards so none of them run
        // against the destroyed executors below.
        mHandler.removeCallbacksAndMessages(null);
        MoPub.onDestroy(mActivity);
        destroyAD(mInterstitial);
        destroyAD(mBanner);
        destroyAD(mReward);
        destroyAD(mNative);
    }

    public void onResume() {
        if (!isOut()) {
            TraceHelpter.onResume(mActivity);
        }

        MoPub.onResume(mActivity);
        // Added once per delegate; addContentView lays it over the existing content at full parent
        // size.
        if (mNativePopupView == null) {
            mNativePopupView = new NativePopupView(mActivity);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT);
            mActivity.addContentView(mNativePopupView, layoutParams);
        }
        // The flag is cleared after one second, not at once, so code running during the first
        // second after the return can still see the trip away through hasLeaveApp().
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mHasLeaveApp = false;
            }
        }, 1000);
    }

    public void onPause() {

        if (!isOut()) {
            TraceHelpter.onPause(mActivity);

        }
        MoPub.onPause(mActivity);
    }

    public void onStop() {
        MoPub.onStop(mActivity);
    }

    public void onStart() {
        MoPub.onStart(mActivity);
    }

    public void onRestart() {
        MoPub.onRestart(mActivity);
    }

    public void onBackPressed() {
        MoPub.onBackPressed(mActivity);
    }

    // BANNER
    public void showBanner(ViewGroup v, final OnAdCallback callback) {
        // The container is wrapped by AdUtil.reWrapAD with a runnable that reports onAdClosed;
        // passing -1 to showAD turns off the timeout guard.
        v = AdUtil.reWrapAD(v, new Runnable() {
            @Override
            public void run() {
                if (callback != null)
                    callback.onAdClosed();
            }
        }, true);
        showAD(mBanner, v, -1, callback);
    }

    // NATIVE
    public void showNative(ViewGroup v, long delayTimeout, final OnAdCallback callback) {
        showAD(mNative, v, delayTimeout, callback);
    }

    public void showNativeCloseable(ViewGroup v, long delayTimeout, final OnAdCallback callback) {
        // Unlike the banner, closing this one also starts a new native preload, and false is
        // passed as the wrap flag.
        v = AdUtil.reWrapAD(v, new Runnable() {
            @Override
            public void run() {
                if (callback != null)
                    callback.onAdClosed();
                preLoad(mNative);
            }
        }, false);
        showAD(mNative, v, delayTimeout, callback);
    }

    // interstitial
    public void isInterstitialReady(final OnAdCallback callback) {
        isReady(mInterstitial, null, callback);
    }

    public void showInterstitial(final OnAdCallback callback) {
        // Uses a default 5000 ms window for loading before failure is reported.
        showInterstitial(callback, 5000);
    }

    public void showInterstitial(final OnAdCallback callback, long maxTimeout) {
        showAD(mInterstitial, null, maxTimeout, callback);
    }

    // POPUP 依托于NativeAD
    public void popNative(final OnAdCallback callback, long delayTimeout) {
        // Before the first onResume there is no popup, so the callback gets a failure at once.
        if (mNativePopupView != null) {
            mNativePopupView.popAD(this, delayTimeout, callback);
        } else {
            AdUtil.callAdFailedToLoad(callback, "mNativePopupView = null");
        }
    }

    // runAfterShowInterstitial
    public void runAfterInterstitial(final Runnable runnable) {
        runAfterInterstitial(runnable, 5000);
    }

    public void runAfterInterstitial(final Runnable runnable, long maxTimeout) {
        // The runnable runs on close or on a failure, including the timeout guard's failure, so it
        // still runs if the load never answers.
        showAD(mInterstitial, null, maxTimeout, new OnAdCallback() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                runnable.run();
            }

            @Override
            public void onAdFailedToLoad(String err) {
                super.onAdFailedToLoad(err);
                runnable.run();
            }
        });
    }

    public void isRewardReady(final OnAdCallback cb) {
        // The default position is set again on each call, so a position passed earlier to the
        // ad_desc overloads does not carry over.
        setAdInfo(mReward, mRewardDes);
        isReady(mReward, null, cb);
    }

    public void showReward(final OnAdCallback callback) {
        setAdInfo(mReward, mRewardDes);
        showAD(mReward, null, -1, callback);
    }

    public void showReward(long maxTimeout, final OnAdCallback callback) {
        setAdInfo(mReward, mRewardDes);
        showAD(mReward, null, maxTimeout, callback);
    }

    public void isRewardReady(String ad_desc, final OnAdCallback cb) {
        // A null or unknown ad_desc keeps whatever info the reward executor already held.
        setAdInfo(mReward, ad_desc);
        isReady(mReward, null, cb);
    }

    public void showReward(String ad_desc, final OnAdCallback callback) {
        setAdInfo(mReward, ad_desc);
        showAD(mReward, null, -1, callback);
    }

    public void showReward(long maxTimeout, String ad_desc, final OnAdCallback callback) {
        setAdInfo(mReward, ad_desc);
        showAD(mReward, null, maxTimeout, callback);
    }

    /*============================内部逻辑======================================================================*/

    private boolean isOutTime(long curTm, long maxTm) {
        // A window of zero or less means no limit. Example: start 1000, max 5000, now 6500 gives
        // 5500 > 5000, so the load is out of time.
        if(maxTm<=0){
            return false;
        }
        return System.currentTimeMillis() - curTm > maxTm;
    }

    public void showAD(final AdExecutor executor, final ViewGroup vg, final long maxTimeout, final OnAdCallback callback) {
        // Reposts itself every 500 ms until MoPub reports initialized, with no cap; onDestroy
        // cancels the repost.
        if (!isSdkInitialized()) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showAD(executor, vg, maxTimeout, callback);
                }
            }, 500);
            return;
        }

        if (executor == null || executor.getAdInfo() == null) {
            AdUtil.callAdFailedToLoad(callback, "showAD ad info no exist");
            return;
        }
        adLog("delegate showAD start" + executor.getAdInfo().toString());
        final long start = System.currentTimeMillis();
        // Shared between the load callback and the timeout guard; a final holder with a mutable
        // field lets both anonymous classes read and write it.
        final CallFlag called = new CallFlag();

        // AdExecutor.load replaces the executor's stored callback, so an earlier load still in
        // flight on the same executor now reports here.
        executor.load(mActivity, vg, new OnAdCallback() {
            @Override
            public void onAdShow() {
                AdsCfg.AdInfo adInfo = executor.getAdInfo();
                adLog("delegate showAd onAdShow " + adInfo.toString()+" out="+adInfo.isOutsideAd()+" cp="+adInfo.isCp());
                AdUtil.callAdShow(callback);


                //judge and add mp
                if(adInfo.isCp()){//
                    // When the host is an AdActivity the second argument is incremented, otherwise
                    // the first.
                    if(isOut()){
                        AdCountMgr.instance(mActivity).addCount(0, 1,0, 0);
                    }else{
                        AdCountMgr.instance(mActivity).addCount(1, 0,0, 0);
                    }
                }
            }

            @Override
            public void onAdClick() {
                adLog("delegate showAd onAdClick");
                AdUtil.callAdClick(callback);
            }

            @Override
            public void onAdClosed() {
                // Rewarded ads are not reloaded on close. Other types reload at once, and that
                // preload's log-only callback replaces this one.
                if (!executor.getAdInfo().isReward()) {//激励不预加载
                    preLoad(executor);
                    adLog("delegate showAd onAdClosed preload");
                } else {
                    adLog("delegate showAd onAdClosed");
                }
                AdUtil.callAdClosed(callback);
            }

            @Override
            public void onAdFailedToLoad(String err) {
                // A failure inside the window sets the flag so the guard stays quiet. After the
                // window the guard has fired or will fire, so the late failure is dropped to avoid
                // a second report.
                if (!isOutTime(start, maxTimeout)) {
                    called.isCalled = true;
                    adLog("delegate showAd onAdFailedToLoad");
                    AdUtil.callAdFailedToLoad(callback, err);
                } else {
                    adLog("onAdFailedToLoad showAd onAdFailedToLoad OutTime");
                }

            }

            @Override
            public void onAdLoaded() {
                // show() is called only inside the window; an ad that loads late stays loaded but
                // is not shown, and the caller only hears from the guard.
                if (!isOutTime(start, maxTimeout)) {
                    called.isCalled = true;
                    adLog("delegate showAd onAdLoaded");
                    executor.show();
                    AdUtil.callAdLoaded(callback);
                } else {
                    adLog("onAdLoaded delegate showAd onAdLoaded OutTime");
                }
            }

            @Override
            public void onVideoStart() {
                adLog("delegate showAd onVideoStart");
                AdUtil.callVideoStart(callback);
            }

            @Override
            public void onVideoFinish(boolean reach) {
                adLog("delegate showAd onVideoFinish " + reach);
                AdUtil.callVideoCompleted(callback, reach);
            }
        });

        // Example: with maxTimeout 5000, if neither onAdLoaded nor onAdFailedToLoad arrives within
        // 5 s, the caller gets a failure carrying this message.
        if (maxTimeout > 0) {// 防止callFailedToload没有被回调的超时保护
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!called.isCalled) { //如果之前没有回调，则认为广告请求超时失败，进行回调
                        String err = "postDelay delegate showAd onAdFailedToLoad OutTime "+maxTimeout;
                       adLog(err);
                        AdUtil.callAdFailedToLoad(callback, err);
                    }
                }
            }, maxTimeout);
        }

    }

    private boolean isSdkInitialized(){
        return MoPub.isSdkInitialized();
    }
    private void isReady(final AdExecutor executor, final ViewGroup vg, final OnAdCallback cb) {
        // Returns without calling cb, so a caller on a finishing Activity gets no answer.
        if(mActivity.isFinishing()){
            adLog("isReady return by finish");
            return ;
        }

        adLog("isReady begin");
        // While the executor or its info is missing, or the SDK is not ready, this retries every
        // 5000 ms with no cap.
        if (executor != null && executor.getAdInfo() != null && isSdkInitialized()) {//已经初始化
            adLog("isReady begin load");
            // Only load and failure are passed on, and cb is called without a null check, so
            // callers must pass one.
            executor.load(mActivity, vg, new OnAdCallback() {
                @Override
                public void onAdFailedToLoad(String err) {
                    super.onAdFailedToLoad(err);
                    adLog("isReady fail " + err);
                    cb.onAdFailedToLoad(err);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    cb.onAdLoaded();
                    adLog("isReady loaded!");
                }
            });
            adLog("isReady begin end");
        } else {
            adLog("isReady delay begin not init");
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isReady(executor,vg,cb);
                    adLog("isReady delay end init");
                }
            }, 5000);
        }
    }

    private void destroyAD(AdExecutor executor) {
        if (executor != null) {
            executor.destroy();
        }
    }


    private class InnerRecevier extends BroadcastReceiver {

        /**
         * Keys and values read from the ACTION_CLOSE_SYSTEM_DIALOGS extras; any other reason
         * leaves the flag unchanged.
         */
        final String SYSTEM_DIALOG_REASON_KEY = "reason";
        final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
        final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                if (reason != null) {
                    if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY) || reason.equals(SYSTEM_DIALOG_REASON_RECENT_APPS)) {
                        mHasLeaveApp = true;
                    }
                }
            }
        }
    }


    /**
     * Maps a type string to one of the four executors this delegate owns and overwrites its ad
     * info, which later show or preload calls on it then use. A null info or an unknown type
     * returns null.
     */
    public SuperMADExecutorFactory.SuperMADExecutor getAdExecutor(AdsCfg.AdInfo info) {
        if (info == null) {
            return null;
        }
        SuperMADExecutorFactory.SuperMADExecutor e = null;
        switch (info.mType) {
            case "banner":
                e = mBanner;
                break;
            case "cp":
                e = mInterstitial;
                break;
            case "native":
                e = mNative;
                break;
            case "reward":
                e = mReward;
                break;
        }
        if(e!=null){
            e.setAdInfo(info);
        }
        return e;
    }

    private void setAdInfo(AdExecutor executor, String ad_des) {
        if (ad_des != null) {
            // Looks up the position in the AdsCfg singleton; a missing entry leaves the executor's
            // current info as it was.
            AdsCfg.AdInfo adInfo = AdsCfg.instance().getAdInfo(ad_des);
            if (adInfo != null) {
                executor.setAdInfo(adInfo);
            }
        }
    }

    /**
     * 预先加载广告
     */
    private void preLoad(final AdExecutor adExecutor) {
        if (adExecutor.getAdInfo() == null) {
            return;
        }
        adLog("delegate preload start" + adExecutor.getAdInfo().toString());
        // Loads with no view group and callbacks that only log. This callback stays on the
        // executor until the next load replaces it.
        adExecutor.load(mActivity, null, new OnAdCallback() {
            @Override
            public void onAdShow() {
                adLog("delegate preload onAdShow" + adExecutor.getAdInfo().toString());
            }

            @Override
            public void onAdClick() {
                adLog("delegate preload onAdClick" + adExecutor.getAdInfo().toString());
            }

            @Override
            public void onAdClosed() {
                adLog("delegate preload onAdClosed" + adExecutor.getAdInfo().toString());
            }

            @Override
            public void onAdFailedToLoad(String err) {
                adLog("delegate preload onAdFailedToLoad" + adExecutor.getAdInfo().toString());
            }

            @Override
            public void onAdLoaded() {
                adLog("delegate preload onAdLoaded" + adExecutor.getAdInfo().toString());
            }

            @Override
            public void onVideoStart() {
                adLog("delegate preload onVideoStart" + adExecutor.getAdInfo().toString());
            }

            @Override
            public void onVideoFinish(boolean reach) {
                adLog("delegate preload onVideoFinish " + reach + adExecutor.getAdInfo().toString());
            }
        });
    }

    public void showExitDialog() {
        // Needs the popup from the first onResume. The runnable sends the task to the background
        // instead of finishing the Activity.
        mNativePopupView.showExitAD(this, new Runnable() {
            @Override
            public void run() {
                mActivity.moveTaskToBack(true);
            }
        });
    }
}
