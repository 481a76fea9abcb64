/*
 * Base for ad event callbacks; every method is empty, so callers override only the events they
 * need.
 */
package com.syrizo.ads.platforms.base;

public abstract class OnAdCallback {
    public void onAdShow(){}
    public void onAdClosed(){}
    public void onAdFailedToLoad(String code){}
    public void onAdLoaded(){}
    public void onAdClick() {}
    public void onVideoFinish(boolean onFinish){}
    public void onVideoStart() {}
}
