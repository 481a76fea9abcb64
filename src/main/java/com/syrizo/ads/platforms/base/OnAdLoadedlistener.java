/*
 * Listener base whose load hooks are all empty; it carries a public set of loaded type names and a
 * start time.
 */
package com.syrizo.ads.platforms.base;

import java.util.HashSet;

public abstract class OnAdLoadedlistener {

	public HashSet<String> loadedTypes = new HashSet<String>();
	
	public long mBeginTime = 0;
	
	public void onInterstitialLoaded() {
	};
	
	public void onRewardLoaded() {
	};
	
	private void onBannerLoaded() {
	};
	
	private void onNativeLoaded() {
		
	}

}
