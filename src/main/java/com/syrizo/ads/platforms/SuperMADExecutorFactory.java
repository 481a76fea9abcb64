/*
 * Registers MoPub-backed executors for banner, interstitial ("cp"), native and rewarded placements
 * under the AD_SUPERMAD platform key, and starts the MoPub and AppLovin SDKs in initSDK. register
 * maps each placement kind to a nested executor class in AdFactory. Each executor's load calls
 * super.load and reports a request through callRequest. It then reuses an ad that is already ready
 * or asks MoPub for a new one, and turns MoPub listener events into the base class hooks
 * callLoaded, callFailedToLoad, callShow, callClick and callClosed. show presents whatever the
 * last load produced, so load must come first, and destroy releases the MoPub objects.
 */
package com.syrizo.ads.platforms;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.applovin.sdk.AppLovinSdk;
import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.logging.MoPubLog;
import com.mopub.mobileads.GooglePlayServicesRewardedVideo;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideos;
import com.mopub.mobileads.MoPubView;
import com.mopub.nativeads.FacebookAdRenderer;
import com.mopub.nativeads.GooglePlayServicesAdRenderer;
import com.mopub.nativeads.MediaViewBinder;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.MoPubVideoNativeAdRenderer;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.ViewBinder;
import com.syrizo.ads.AdFactory;
import com.syrizo.ads.AdMgr;
import com.syrizo.ads.R;
import com.syrizo.ads.cfg.AdsCfg;
import com.syrizo.ads.cfg.SyrizoCfg;
import com.syrizo.ads.platforms.base.AdExecutor;
import com.syrizo.ads.platforms.base.IAdExecutorFactory;
import com.syrizo.ads.platforms.base.OnAdCallback;
import com.syrizo.ads.util.Slog;
import com.syrizo.ads.util.StringUtil;

import java.util.HashMap;
import java.util.Set;

public class SuperMADExecutorFactory implements IAdExecutorFactory
{
	@Override
	public void register(Application application)
	{
		// The keys "banner", "cp", "native" and "reward" are the placement kinds looked up under
		// AD_SUPERMAD, and each is paired with an executor class rather than an instance.
		AdFactory.getInstance().registerCreator(AdsCfg.AD_SUPERMAD, "banner", Banner.class);
		AdFactory.getInstance().registerCreator(AdsCfg.AD_SUPERMAD, "cp", Interstitial.class);
		AdFactory.getInstance().registerCreator(AdsCfg.AD_SUPERMAD, "native", Native.class);
		AdFactory.getInstance().registerCreator(AdsCfg.AD_SUPERMAD, "reward", Reward.class);
	}

	/**
	 * Does nothing when there is no ad info for POS_BUTTON, because that entry's ID becomes the ad
	 * unit for the MoPub SdkConfiguration. Any exception, including one from the config lookup, is
	 * only logged, so callers get no failure signal.
	 */
	public static void initSDK(Context context)
	{
		Slog.i("initSDK start");
		try {
			AdsCfg.AdInfo ai = AdsCfg.instance().getAdInfo(AdsCfg.POS_BUTTON);

			if(ai != null) {
				String adID = ai.getID();
				SdkConfiguration.Builder builder = new SdkConfiguration.Builder(adID);
				// A "hide_log" entry in SyrizoCfg turns MoPub logging off; without it, logging
				// runs at DEBUG.
				if(SyrizoCfg.getInstance(context).hasContent("hide_log")) {
					builder.withLogLevel(MoPubLog.LogLevel.NONE);
				} else {
					builder.withLogLevel(MoPubLog.LogLevel.DEBUG);
				}
				String testDeviceId = AdMgr.ADMOB_TEST_DEVICE_ID;
				// The test device ID goes both into the bundle and into the mediation settings
				// constructor, so Google Play Services rewarded requests made through mediation
				// carry it.
				Bundle b = new Bundle();
				String url = "http://www.example.com";
				b.putString("contentUrl", url);
				b.putString("testDevices", testDeviceId);
				builder.withMediationSettings(new GooglePlayServicesRewardedVideo.GooglePlayServicesMediationSettings(b, url, testDeviceId));
				SdkConfiguration config = builder.build();
				// The listener only logs completion. No executor waits on it, because runAfterInit
				// runs its action at once.
				MoPub.initializeSdk(context, config, new SdkInitializationListener() {
					@Override
					public void onInitializationFinished() {
						Slog.i("initSDK succeed onInitializationFinished");
					}
				});

				// AppLovin is started only on this same path, right after the MoPub init call, and
				// only when the ad info exists.
				AppLovinSdk.initializeSdk(context);
			}

		} catch(Exception e) {
			Slog.i("initSDK error " + e.getMessage());
		}
	}

	/**
	 * The three overloads each give the native loader, the banner view or the interstitial a new
	 * localExtras map that holds only the test device ID.
	 */
	private static void wrapAdView(MoPubNative native_mopub)
	{
		HashMap<String, Object> localExtras = new HashMap<>();

		// Add the test device hashed ids
		localExtras.put("testDevices", AdMgr.ADMOB_TEST_DEVICE_ID);

		// Pass in the localExtras, which will be appended to the ad request.
		native_mopub.setLocalExtras(localExtras);
	}
	private static void wrapAdView(MoPubView adview)
	{
		HashMap<String, Object> localExtras = new HashMap<>();

		// Add the test device hashed ids
		localExtras.put("testDevices", AdMgr.ADMOB_TEST_DEVICE_ID);

		// Pass in the localExtras, which will be appended to the ad request.
		adview.setLocalExtras(localExtras);
	}
	private static void wrapAdView(MoPubInterstitial interstitial)
	{
		HashMap<String, Object> localExtras = new HashMap<>();

		// Add the test device hashed ids
		localExtras.put("testDevices", AdMgr.ADMOB_TEST_DEVICE_ID);

		// Pass in the localExtras, which will be appended to the ad request.
		interstitial.setLocalExtras(localExtras);
	}

	/**
	 * initPlatform does no work and reports success; all SDK setup is in initSDK.
	 */
	public static class SuperMADExecutor extends AdExecutor
	{
		@Override
		public boolean initPlatform(Context context)
		{
			return true;
		}

		/**
		 * Runs the action once the SDK is ready; here it runs at once.
		 * @param activity current
		 * @param action action
		 */
		public void runAfterInit(Activity activity, final Runnable action)
		{
			// Runs on the caller's thread, so the Runnable bodies built in load finish before load
			// returns.
			action.run();
		}
	}

	/**
	 * Reports the platform as available whether or not initSDK ran or succeeded.
	 */
	@Override
	public boolean available()
	{
		return true;
	}

	/**
	 * mNative is built once per executor and reused. mNativeAD holds at most one loaded ad, which
	 * show uses and then clears.
	 */
	public static class Native extends SuperMADExecutor
	{
		MoPubNative mNative;
		private NativeAd mNativeAD;
		@Override
		public void destroy()
		{
			super.destroy();

			if(mNative!=null) {
				mNative.destroy();
			}
		}

		@Override
		public void load(final Activity activity, ViewGroup vp, final OnAdCallback callback)
		{
			super.load(activity, vp, callback);

			// The loader, its listener and the renderers are set up only on the first load; later
			// loads reuse them.
			if(this.mNative ==null) {
				this.mNative = new MoPubNative(activity, getAdInfo().getID(), new MoPubNative.MoPubNativeNetworkListener() {
					@Override
					public void onNativeLoad(NativeAd nativeAd) {
						// Keeps the ad so show can render it.
						mNativeAD = nativeAd;
						callLoaded();
					}

					@Override
					public void onNativeFail(NativeErrorCode errorCode) {
						callFailedToLoad("" + errorCode);
					}
				});

				// Create a static ad renderer. This renderer specifies the layout and style for your native ad.
				ViewBinder viewBinder = new ViewBinder.Builder(R.layout.native_ad_list_item_base)
						.callToActionId(R.id.native_cta)
						.iconImageId(R.id.native_icon_image)
						.mainImageId(R.id.native_main_image)
						.textId(R.id.native_text)
						.titleId(R.id.native_title)
						.privacyInformationIconImageId(R.id.native_privacy_information_icon_image)
						.build();

				MoPubStaticNativeAdRenderer moPubStaticNativeAdRenderer = new MoPubStaticNativeAdRenderer(viewBinder);

				MoPubVideoNativeAdRenderer moPubVideoNativeAdRenderer = new MoPubVideoNativeAdRenderer(
						new MediaViewBinder.Builder(R.layout.native_ad_list_item_video_base)
								.callToActionId(R.id.native_cta)
								.iconImageId(R.id.native_icon_image)
								.mediaLayoutId(R.id.native_media_layout)
								.textId(R.id.native_text)
								.titleId(R.id.native_title)
								.privacyInformationIconImageId(R.id.native_privacy_information_icon_image)
								.build());

				GooglePlayServicesAdRenderer googlePlayServicesAdRenderer = new GooglePlayServicesAdRenderer(
						new MediaViewBinder.Builder(R.layout.native_ad_list_item_video_base)
								.mediaLayoutId(R.id.native_media_layout)
								.iconImageId(R.id.native_icon_image)
								.titleId(R.id.native_title)
								.textId(R.id.native_text)
								.callToActionId(R.id.native_cta)
								.privacyInformationIconImageId(R.id.native_privacy_information_icon_image)
								.build());

				// This binder maps both the title and the advertiser name to native_title, and
				// maps the media view to the main image ID.
				FacebookAdRenderer facebookAdRenderer = new FacebookAdRenderer(
						new FacebookAdRenderer.FacebookViewBinder.Builder(R.layout.native_ad_list_item_facebook)
								.titleId(R.id.native_title)
								.textId(R.id.native_text)
								.mediaViewId(R.id.native_main_image)
								.adIconViewId(R.id.native_icon_image)
								.adChoicesRelativeLayoutId(R.id.native_ad_choices_relative_layout)
								.advertiserNameId(R.id.native_title)
								.callToActionId(R.id.native_cta)
								.build());

				// Register the ad renderers with the native loader.
				this.mNative.registerAdRenderer(moPubVideoNativeAdRenderer);
				// The four renderers cover MoPub video, Google Play Services, Facebook and static
				// MoPub ads, and all of them share the list item layouts' view IDs.
				this.mNative.registerAdRenderer(googlePlayServicesAdRenderer);
				this.mNative.registerAdRenderer(facebookAdRenderer);
				this.mNative.registerAdRenderer(moPubStaticNativeAdRenderer);
			}

			callRequest(getAdInfo().getID());
			// An ad that was loaded but not yet shown is reported again without a new request. For
			// example, load followed by a second load before show gives two callLoaded calls and
			// one network request.
			if(this.mNativeAD != null) {
				callLoaded();
			} else {
				wrapAdView(mNative);
				mNative.makeRequest();
			}
		}

		@Override
		public void show()
		{
			// The container is emptied first, so only the new ad view stays in it.
			mViewGroup.removeAllViews();
			callShow();

			NativeAd.MoPubNativeEventListener listener	=	new NativeAd.MoPubNativeEventListener()
			{
				@Override
				public void onImpression(View view) {
					Slog.d("MoPub Native ad recorded an impression.");
				}

				@Override
				public void onClick(View view) {
					Slog.d("MoPub Native ad recorded a click.");
					callClick();
				}
			};

			// show needs a loaded ad. mNativeAD is null before the first onNativeLoad and again
			// after each show.
			mNativeAD.setMoPubNativeEventListener(listener);
			View view = mNativeAD.createAdView(mViewGroup.getContext(), mViewGroup);
			// The view is added and rendered only when createAdView returns a view with no parent,
			// though callShow has already fired either way.
			if (view.getParent() == null) {
				mViewGroup.addView(view);

				mNativeAD.renderAdView(view);
			}
			// Clearing the cached ad makes the next load send a fresh request instead of reporting
			// this one again.
			mNativeAD = null;
		}
	}

	public static class Reward extends SuperMADExecutor
	{
		@Override
		public void destroy()
		{
			super.destroy();
			// Clears the shared static listener even if another Reward executor installed its own
			// after this one.
			MoPubRewardedVideos.setRewardedVideoListener(null);
		}

		/**
		 * Built on the first load, bound to the thread that called load, and used only to delay
		 * the closed report.
		 */
		private Handler mHandler;
		/**
		 * Set from the reward result in onRewardedVideoCompleted and reset to false whenever a
		 * video starts.
		 */
		private boolean mWatchFullVideo = false;
		/**
		 * Stays empty until load reads the ad info ID; both show and the listener rely on it.
		 */
		private String mAdID	="";

		private Runnable onVideoStatusCallback;
		/**
		 * MoPubRewardedVideos keeps one static listener, so the Reward executor that loaded last
		 * receives every rewarded-video callback, and destroy clears it. The callbacks check
		 * mAdID, not the adUnitId argument.
		 */
		MoPubRewardedVideoListener mListener =	new MoPubRewardedVideoListener() {
			@Override
			public void onRewardedVideoLoadSuccess(@NonNull String adUnitId)
			{
				Slog.i("onRewardedVideoLoadSuccess start " + mAdID);
				// callLoaded fires only when a video for mAdID can be shown right now.
				if(MoPubRewardedVideos.hasRewardedVideo(mAdID)) {
					Slog.i("onRewardedVideoLoadSuccess has RewardedVideo " + mAdID);
					callLoaded();
				} else {
					// A load may succeed without a video that can be played right away.
					Slog.i("onRewardedVideoLoadSuccess no RewardedVideo " + mAdID);
				}
				Slog.i("onRewardedVideoLoadSuccess end " + mAdID);
			}

			@Override
			public void onRewardedVideoLoadFailure(@NonNull String adUnitId, @NonNull MoPubErrorCode errorCode)
			{
				Slog.i("onRewardedVideoLoadFailure start " + mAdID);
				if(!MoPubRewardedVideos.hasRewardedVideo(mAdID)) {
					Slog.i("onRewardedVideoLoadFailure fail, no exist " + mAdID);
					callFailedToLoad(errorCode + adUnitId);
				} else {
					Slog.i("onRewardedVideoLoadFailure fail, exist " + mAdID);
					callFailedToLoad(errorCode + adUnitId);
				}
				Slog.i("onRewardedVideoLoadFailure end " + mAdID);
			}

			@Override
			public void onRewardedVideoStarted(@NonNull String adUnitId)
			{
				Slog.i("onRewardedVideoStarted" + mAdID);
				callVideoStart();
				// The reset stops a completion left from an earlier video from counting toward
				// this video's closed report.
				mWatchFullVideo = false;
			}

			@Override
			public void onRewardedVideoPlaybackError(@NonNull String adUnitId, @NonNull MoPubErrorCode errorCode)
			{
				Slog.i("onRewardedVideoPlaybackError" + mAdID);
				callVideoCompleted(false);
			}

			@Override
			public void onRewardedVideoClicked(@NonNull String adUnitId)
			{
				Slog.i("onRewardedVideoClicked" + mAdID);
				callClick();
			}

			@Override
			public void onRewardedVideoClosed(@NonNull String adUnitId)
			{
				Slog.i("onRewardedVideoClosed" + mAdID);
				// Report the result shortly after the video is closed.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// The flag is read inside the delayed task, so a completion that arrives
						// within 300 ms after close still counts. The reward result is reported
						// before callClosed.
						callVideoCompleted(mWatchFullVideo);
						callClosed();
					}
				}, 300);
			}

			@Override
			public void onRewardedVideoCompleted(@NonNull Set<String>adUnitIds, @NonNull MoPubReward reward)
			{
				Slog.i("onRewardedVideoCompleted" + mAdID);
				// isSuccessful decides whether the delayed closed report counts the video as fully
				// watched.
				mWatchFullVideo = reward.isSuccessful();
			}
		};
		@Override
		public void load(final Activity activity, ViewGroup vp, final OnAdCallback callback)
		{
			// The handler is created before super.load, so it exists before any listener callback
			// can post to it.
			if(mHandler==null) {
				mHandler = new Handler();
			}
			super.load(activity, vp, callback);

			// Missing ad info or an empty ID fails the load at once, before the listener is
			// installed or any request is made.
			if(getAdInfo() == null) {
				callFailedToLoad("ad info = null");
				return;
			}
			mAdID = getAdInfo().getID();
			if(StringUtil.isEmpty(mAdID)) {
				callFailedToLoad("ad id = null");
				return;
			}

			Slog.i("onRewardedVideoLoad start " + mAdID);

			// From here on, this executor receives every rewarded callback until another load or a
			// destroy replaces it.
			MoPubRewardedVideos.setRewardedVideoListener(mListener);

			runAfterInit(activity, new Runnable() {
				@Override
				public void run() {
					// The request is reported with a fixed string, not with mAdID, which is what
					// the load uses.
					callRequest("57a2c83d1dae4f83a6e73d85f9cace30");
					Bundle b = new Bundle();
					b.putString("contentUrl", "www.example.com");
					b.putString("testDevices", AdMgr.ADMOB_TEST_DEVICE_ID);

					// Check if a reward video has already loaded.
					if (MoPubRewardedVideos.hasRewardedVideo(mAdID))
					{
						Slog.i("onRewardedVideoLoad callLoaded , from cached" + mAdID);
						callLoaded();
					}
					else {
						// Load new reward video from ad network.
						Slog.i("onRewardedVideoLoad load new reward " + mAdID);
						// The bundle's test device ID reaches Google Play Services through the
						// mediation settings passed with this load.
						MoPubRewardedVideos.loadRewardedVideo(mAdID, new GooglePlayServicesRewardedVideo.GooglePlayServicesMediationSettings(b));
					}
				}
			});
		}

		@Override
		public void show()
		{
			// Uses the ID from the last load; before any load, mAdID is still the empty string.
			MoPubRewardedVideos.showRewardedVideo(mAdID);
		}
	}
	public static class Interstitial extends SuperMADExecutor
	{
		@Override
		public void destroy()
		{
			super.destroy();

			if (mInterstitialAd != null) {
				mInterstitialAd.destroy();
			}
		}

		/**
		 * Created on the first load and reused by later loads; destroy releases it.
		 */
		MoPubInterstitial mInterstitialAd;
		@Override
		public void load(final Activity activity, ViewGroup vp, final OnAdCallback callback)
		{
			super.load(activity, vp, callback);

			runAfterInit(activity, new Runnable() {
				@Override
				public void run() {
					callRequest("4ca424580cac4158b6bce637d894ae3f");
					if(mInterstitialAd==null) {
						mInterstitialAd = new MoPubInterstitial(activity, getAdInfo().getID());
					}
					wrapAdView(mInterstitialAd);
					// A new listener is set on every load, so events on the reused interstitial go
					// to the hooks of the latest load.
					mInterstitialAd.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
						@Override
						public void onInterstitialLoaded(MoPubInterstitial interstitial) {
							callLoaded();
						}

						@Override
						public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
							callFailedToLoad("" + errorCode);
						}

						@Override
						public void onInterstitialShown(MoPubInterstitial interstitial)
						{
							callShow();
						}

						@Override
						public void onInterstitialClicked(MoPubInterstitial interstitial)
						{
							callClick();
						}

						@Override
						public void onInterstitialDismissed(MoPubInterstitial interstitial)
						{
							Slog.i("onInterstitialDismissed onInterstitialDismissed");
							callClosed();
						}
					});

					// An interstitial that is still ready is reported as loaded without another
					// network load.
					if(mInterstitialAd.isReady()) {
						callLoaded();
					} else {
						mInterstitialAd.load();
					}
				}
			});
		}

		@Override
		public void show()
		{
			// Does nothing when no ad is ready. callShow comes later, from onInterstitialShown,
			// not from this method.
			if(mInterstitialAd != null  && mInterstitialAd.isReady()) {
				mInterstitialAd.show();
			}
		}
	}

	public static class Banner extends SuperMADExecutor
	{
		@Override
		public void destroy()
		{
			super.destroy();
			if (mBannerView != null) {
				mBannerView.destroy();
			}
		}

		/**
		 * Replaced on every load; destroy releases whichever view is current.
		 */
		MoPubView mBannerView;

		private void addTraceInfo(MoPubView mpv)
		{
			// Joins the format, ad unit ID, keywords and testing flag with no separators and
			// stores the result in the trace's exifInfo.
			getTrace().exifInfo = mpv.getAdFormat().toString() + mpv.getAdUnitId() + mpv.getUserDataKeywords() + mpv.getTesting();
		}
		@Override
		public void load(final Activity activity, final ViewGroup vp, final OnAdCallback callback)
		{
			super.load(activity, vp, callback);

			runAfterInit(activity, new Runnable() {
				@Override
				public void run() {
					callRequest("4aa9117936704e17b56ada87664bd743");

					// Each load destroys the previous MoPubView and builds a new one in its place.
					if (mBannerView != null) mBannerView.destroy();
					// The new view is built with the activity that was passed to this load.
					mBannerView = new MoPubView(activity);
					wrapAdView(mBannerView);
					mBannerView.setAdUnitId(getAdInfo().getID());
					mBannerView.setBannerAdListener(new MoPubView.BannerAdListener() {
						@Override
						public void onBannerLoaded(MoPubView banner) {
							// Each listener event writes trace info from the banner before calling
							// the matching base class hook.
							addTraceInfo(banner);
							callLoaded();
						}

						@Override
						public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
							addTraceInfo(banner);
							callFailedToLoad("" + errorCode);
						}

						@Override
						public void onBannerClicked(MoPubView banner) {
							// The user has clicked on the ad.
							addTraceInfo(banner);
							callClick();
						}

						@Override
						public void onBannerExpanded(MoPubView banner) { }

						@Override
						public void onBannerCollapsed(MoPubView banner) { }
					});
					// loadAd only starts the request; the result arrives through the listener set
					// above.
					mBannerView.loadAd();
				}
			});
		}

		@Override
		public void show()
		{
			// The current view is added through safeAddView and callShow fires at once, without
			// waiting for any MoPub event.
			safeAddView(mBannerView);
			callShow();
		}
	}
}
