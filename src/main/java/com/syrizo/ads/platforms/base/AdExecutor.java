/*
 * Base class for platform ad executors. load resets the loaded flag, stores the callback (an empty
 * one if null), the application context and the target view group, then initializes the platform
 * once per platform name through a static set. The set gets a name only when initPlatform returns
 * true. Subclasses report events through the call methods, each of which records a trace event and
 * then calls the current callback.
 */
package com.syrizo.ads.platforms.base;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.syrizo.ads.cfg.AdsCfg;
import com.syrizo.ads.util.AdUtil;
import com.syrizo.ads.util.Slog;
import com.syrizo.ads.util.TraceHelpter;

import java.util.HashSet;

public abstract class AdExecutor {
    /**
     * Static, so it is shared by every executor in the process; a platform whose init failed is
     * tried again on the next load.
     */
    private static HashSet<String> sInitedPlatform = new HashSet<String>();
    private AdsCfg.AdInfo mAdInfo;
    protected Context mAppContext;
    protected OnAdCallback mOnAdCallback;
    protected ViewGroup mViewGroup;
    private TraceHelpter.TraceAd mTrace = null;
    private  boolean mLoaded=false;

    public void setAdInfo(AdsCfg.AdInfo info) {
        mAdInfo = info;
    }

    public AdsCfg.AdInfo getAdInfo() {
        return mAdInfo;
    }

    public void load(Activity activity, ViewGroup viewGroup,
                     OnAdCallback oncb) {
        mLoaded=false;
        mOnAdCallback = oncb;
        if (mOnAdCallback == null) {
            mOnAdCallback = AdUtil.emptyCallback();
        }
        // Needs getAdInfo() to be non-null, since the platform name is read from it just below.
        mAppContext = activity.getApplicationContext();
        mViewGroup=viewGroup;
        // ====================================================
        if (sInitedPlatform.contains(getAdInfo().mPlatformName)) {
            return;
        }
        // The base version returns false, so only subclasses that override it get their platform
        // marked.
        if (initPlatform(activity)) {
            sInitedPlatform.add(getAdInfo().mPlatformName);
        }
    }

    public void show() {

    }

    public void destroy() {
    }


    public boolean isLoaded() {
        return mLoaded;
    }

    /**
     * 子类初始化条件模式
     *
     * @return true 成功 false 失败
     */
    protected boolean initPlatform(Context activity) {
        return false;
    }

    protected void callRequest(String imp_id) {
        // Writes the impression id into the shared AdInfo object, so every holder of that object
        // sees it.
        mAdInfo.mDebugID = imp_id;
        getTrace().request(mAppContext, mAdInfo);
        adLog( mAdInfo.toString(),getAdInfo().getID());
    }

    protected void callClosed() {
        getTrace().close(mAppContext);
        mOnAdCallback.onAdClosed();
    }

    protected void callFailedToLoad(String err) {
        // Failure text is the ad info after a newline, followed by the error, or the error alone
        // if there is no info.
        String info = mAdInfo != null ? "\n" + mAdInfo.toString() : "";
        getTrace().fail(mAppContext, "" + err);
        mOnAdCallback.onAdFailedToLoad(info + err);
    }

    protected void callLoaded() {
        mLoaded=true;
        getTrace().loaded(mAppContext);
        mOnAdCallback.onAdLoaded();
    }

    protected void callClick() {
        getTrace().click(mAppContext);
        mOnAdCallback.onAdClick();
    }

    protected void callShow() {
        getTrace().show(mAppContext);
        mOnAdCallback.onAdShow();
    }

    protected void callVideoStart() {
        getTrace().videoStart(mAppContext);
        mOnAdCallback.onVideoStart();
    }

    protected void callVideoCompleted(boolean reach) {
        getTrace().videoCompleted(mAppContext, reach);
        mOnAdCallback.onVideoFinish(reach);
    }

    protected void safeAddView(View v) {
        // Adds nothing if load got no group. A view that already has a parent is detached first,
        // because addView throws for a child that already has one.
        if (mViewGroup != null) {
            if(v.getParent()!=null){
                ((ViewGroup) v.getParent()).removeView(v);
            }
            mViewGroup.addView(v);
        }
    }

    protected TraceHelpter.TraceAd getTrace() {
        if (mTrace == null) {
            // Created once and kept, so its name (platform name plus "_" and type) stays fixed
            // even if the ad info changes later.
            String type = mAdInfo != null ? "_" + mAdInfo.mType : "no_ad_type";
            mTrace = new TraceHelpter.TraceAd(TraceHelpter.TRACE_AD_PLATFORM.replace("[platform]", mAdInfo.mPlatformName + type));
        }
        return mTrace;
    }


    public void adLog(String l,String prefix) {
        Slog.i("AdExecutor " + getClass().getSimpleName() + ":" + l +" "+prefix+" id=" +mAdInfo.toString());
    }
}
