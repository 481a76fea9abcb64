/*
 * Loads one ad of a requested type and relays its events to the caller's callback. loadAd picks
 * the highest-priority config entry, gets an executor from AdFactory and wraps the caller's
 * callback. Every event is logged and then posted through mHandler. mCallBack, mAdWrap and
 * mAdExecutor are shared by loadAd, the relays and show, so show only acts after loadAd has set an
 * executor. A five-second timer reports a failure if the executor has not loaded by then.
 */
package com.syrizo.ads;

import android.app.Activity;
import android.os.Handler;
import android.view.ViewGroup;

import com.syrizo.ads.cfg.AdsCfg;
import com.syrizo.ads.cfg.StrategyCfg;
import com.syrizo.ads.platforms.base.AdExecutor;
import com.syrizo.ads.platforms.base.OnAdCallback;
import com.syrizo.ads.util.AdUtil;
import com.syrizo.ads.util.Slog;

import java.util.ArrayList;

public class AdStrategyMgr {

    public static final String STRATEGY_TURNS = "turns";
    public static final String STRATEGY_RACE = "race";
    public static final String STRATEGY_CACHE = "cache";

    public static final String PRIORITY_MODE_AVG = "avg";

    private String mCurrentStrategy = "";
    /**
     * The no-argument Handler binds to the constructing thread's Looper, so the manager must be
     * created on a thread that has one, such as the main thread.
     */
    private Handler mHandler =new Handler();

    /**
     * Only read when building cacheLog messages.
     */
    private int mAdFloor = 1;
    private AdStrategyMgr(){

    }

    private void cacheLog(String log){

        String msg ="CacheAdLog:strategy="+mCurrentStrategy+" priority="+StrategyCfg.instance().mPriorityMode + " adfloor="+mAdFloor
                +"\n"+log;

        Slog.i(msg);
    }

    private static  AdStrategyMgr _instance;

    /**
     * Each call returns a new manager with its own handler, callback and executor, so state isn't
     * shared between callers.
     */
    public static AdStrategyMgr instance(){
        return new AdStrategyMgr();
    }

    public void show(){
        if(mAdExecutor!=null){
            mAdExecutor.show();
        }
    }



    public void showAd(Activity activity, String adType, ViewGroup adview, OnAdCallback callback){
        loadAd(activity,adType,adview,callback);
    }


    private OnAdCallback mCallBack;
    private ViewGroup mAdWrap;

    public void loadAd(final Activity act, final String adType, final ViewGroup adview, final OnAdCallback callback){
        mCallBack = callback;
        mAdWrap = adview;

        if(mAdWrap!=null){
            mAdWrap.removeAllViews();
        }

        // Only element 0, the first entry by priority, is ever used.
        ArrayList<AdsCfg.AdInfo > adInfoArrayList = AdsCfg.instance().getAdInfoListPriority(adType,"");


        if(adInfoArrayList.size()>0){
            final AdsCfg.AdInfo  info =   adInfoArrayList.get(0);
            mAdExecutor = AdFactory.getInstance().getAdExecutor(info);
            mAdExecutor.setAdInfo(info);

            mAdExecutor.load(act,mAdWrap,new OnAdCallback(){

                @Override
                public void onAdShow(){
                    callShow(info);
                }

                @Override
                public void onAdClick() {
                    super.onAdClick();
                    callClick();
                }

                // For a reward ad, closing starts loading a fresh executor for the same entry,
                // with no container and no callback.
                @Override
                public void onAdClosed() {
                    callClose();

                    if(info.isReward()){
                        AdExecutor ad = AdFactory.getInstance().getAdExecutor(info);
                        ad.setAdInfo(info);
                        ad.load(act,null,null);
                    }

                }

                @Override
                public void onAdFailedToLoad(String errorMsg) {
                    callFail(errorMsg);

                }

                @Override
                public void onAdLoaded() {
                    callLoaded();
                    //向回调告知加载成功
                }

                @Override
                public void onVideoStart() {
                    callVideoStart();
                }

                @Override
                public void onVideoFinish(boolean isCompleted) {
                    callVideoComplete(isCompleted);
                }

            });
            // 5 * 1000 = 5000 ms after the load starts, a missing or unloaded executor is reported
            // as " out time".
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(mAdExecutor ==null || !mAdExecutor.isLoaded()){
                        // 向回调告知加载失败
                        callFail(" out time");
                        // This runs after callFail has captured the callback, so that failure
                        // still reaches the caller. Relays posted later read the cleared field.
                        mCallBack = null;
                    }
                }
            },5* 1000);
        }else{
            callFail(adType+" no set");
        }

    }

    AdExecutor mAdExecutor;

    /**
     * Posted rather than called directly, so the caller is notified on the handler's thread.
     * The callback is taken when the failure is reported, so the timeout's failure still reaches
     * it after the timeout clears mCallBack.
     */
    private void callFail(final String msg){
        cacheLog("callFail");
        final OnAdCallback callBack = mCallBack;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                AdUtil.callAdFailedToLoad(callBack,msg);
            }
        });
    }

    /**
     * Unlike callFail, this reads mCallBack when the runnable runs, not when the event arrives.
     */
    private void callLoaded(){

        cacheLog("callLoaded");

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                AdUtil.callAdLoaded(mCallBack);
            }
        });
    }


    private void callVideoStart(){
        cacheLog("callVideoStart");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                AdUtil.callVideoStart(mCallBack);
            }
        });
    }


    private void callVideoComplete(final boolean isComplete){

        cacheLog("callVideoComplete");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                AdUtil.callVideoCompleted(mCallBack,isComplete);
            }
        });
    }


    private void callClick(){
        cacheLog("callClick");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                AdUtil.callAdClick(mCallBack);
            }
        });
    }

    private void callClose(){
        cacheLog("callClose");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                AdUtil.callAdClosed(mCallBack);
            }
        });
    }

    /**
     * The show count is updated at once on the calling thread, before the caller's notification is
     * posted.
     */
    private void callShow(final AdsCfg.AdInfo info){
        cacheLog("callShow"+info.toString());
        AdsCfg.instance().updateShowCount(info);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                AdUtil.callAdShow(mCallBack);
            }
        });
    }

}
