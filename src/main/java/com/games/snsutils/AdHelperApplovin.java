package com.games.snsutils;

import android.app.Activity;

import com.applovin.sdk.AppLovinEventParameters;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;

/**
 * The free-coins video and purchase tracking plugin that SNSConfigManager loads by name. The video
 * is the rewarded video that AdHelperAdMob already loads.
 */
public class AdHelperApplovin extends SNSPluginBase {
	private static AdHelperApplovin helper = null;

	/**
	 * Created on first use. Later calls return the same instance.
	 */
	public static AdHelperApplovin getHelper() {
		if (helper == null)
			helper = new AdHelperApplovin();
		return helper;
	}

	public Boolean haveVideoAd() {
		// Only reports whether AdMob already holds a loaded rewarded video.
		return AdHelperAdMob.getHelper().hasRewardVideo();
	}

	/** Asks for the video again; the ads start first if the game activity hasn't started them. */
	public void preLoadVideoAd() {
		Activity activity = SNSConfigManager.getConfigManager().getContext();
		// With no activity known yet, nothing is requested.
		if (activity != null)
			AdHelperAdMob.getHelper().loadRewardVideo(activity);
	}

	/** Reports a purchase of this price (in US dollars) to AppLovin. */
	public void checkout(Activity activity, String price) {
		HashMap<String, String> parameters = new HashMap<String, String>();
		// The price text is passed through unchanged, and the currency is always USD. Callers must
		// pass a dollar amount.
		parameters.put(AppLovinEventParameters.REVENUE_AMOUNT, price);
		parameters.put(AppLovinEventParameters.REVENUE_CURRENCY, "USD");
		AppLovinSdk.getInstance(activity).getEventService().trackCheckout(null, parameters);
	}
}
