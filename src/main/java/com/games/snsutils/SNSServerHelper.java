package com.games.snsutils;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

/**
 * Drives start-up and the game session: the config and item download, then the save data and the
 * game scene once loading ends (or its time limit passes); the start-up notices on the first
 * resume; the popup offers; and the session-wide lifecycle and activity results.
 */
public class SNSServerHelper {
	/** How long start-up waits for the download before the game starts anyway. */
	public static final long LOAD_TIME_LIMIT_MS = 15000;

	private static SNSServerHelper helper = null;

	private SNSApplicationListener appDelegate = null;
	/**
	 * Bound to the main looper, so the time limit and the reposted loadFinished run on the UI
	 * thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Set once the save data and game scene have started; it stops a second start.
	 */
	private boolean isGameStarted = false;
	/**
	 * Makes sure the notices show only on the first resume after the game has started.
	 */
	private boolean noticesShown = false;

	private final Runnable loadTimeLimit = new Runnable() {
		public void run() {
			sendServerHandler();
		}
	};

	public static SNSServerHelper getHelper() {
		if (helper == null)
			helper = new SNSServerHelper();
		return helper;
	}

	public void setAppDelegate(SNSApplicationListener delegate) {
		appDelegate = delegate;
	}

	/**
	 * Starts the server session (session/init): its answer joins the config (notices, gm prize,
	 * offers, server time, user id) and the notice images download. The config and item download
	 * follows, answered or not; loadFinished continues start-up.
	 */
	public void initSession(Activity activity) {
		// Removed first, so a second initSession restarts the time limit instead of adding another
		// one.
		handler.removeCallbacks(loadTimeLimit);
		// If loadFinished has not run within LOAD_TIME_LIMIT_MS (15000 ms), sendServerHandler
		// starts the game anyway.
		handler.postDelayed(loadTimeLimit, LOAD_TIME_LIMIT_MS);
		final SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		String param = "userID=" + mgr.getCurrentUserID() + "&ver=" + mgr.getPackageVersion() + "&country=" + SNSMiscUtil.getDeviceCountry();
		SNSHttpHelper.get(mgr.getGameServerURL() + "session/init", param, new SNSHttpListener() {
			@Override
			public void onSuccess(String response) {
				try {
					mgr.setRemoteConfigInfo(new JSONObject(response));
					SNSNoticeInfoRequest.getSNSNoticeInfoRequest().start();
				} catch (Exception e) {
					mgr.logException(e);
				}
				// Runs after the catch, so a config that fails to parse still leads to the item
				// download.
				SNSLoadItemsRequest.getSNSLoadItemsRequest().start(appDelegate);
			}

			@Override
			public void onFailure(Exception e) {
				mgr.logErrorInfo("session failed: " + e);
				SNSLoadItemsRequest.getSNSLoadItemsRequest().start(appDelegate);
			}
		});
	}

	/** The server did not answer in time: start-up goes on without it. */
	public void sendServerHandler() {
		SNSConfigManager.getConfigManager().logErrorInfo("server time limit passed");
		loadFinished();
	}

	/** Ends start-up loading: the save data is loaded and the game scene starts, once. */
	public void loadFinished() {
		// Callbacks may arrive on other threads. This reposts itself so the checks and the game
		// start always run on the main thread.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			handler.post(new Runnable() {
				public void run() {
					loadFinished();
				}
			});
			return;
		}
		// Start-up is ending here, so the pending time limit must not fire another call.
		handler.removeCallbacks(loadTimeLimit);
		// Without a delegate nothing starts, and the time limit is already gone.
		if (isGameStarted || appDelegate == null)
			return;
		// An account switch asked for that account's save: it loads first, then comes back here.
		SNSBindMailHelper bindMail = SNSBindMailHelper.getHelper();
		if (bindMail.gameStatus != SNSBindMailHelper.kBindEmailHelperStatusGameStart && bindMail.isLoggedIn()
				&& SNSConfigManager.getConfigManager().getNSDefaultInt("kForceLoadAWS") == 1) {
			// Marked first, so the call that comes back after getRemoteData passes this check and
			// starts the game.
			bindMail.gameStatus = SNSBindMailHelper.kBindEmailHelperStatusGameStart;
			bindMail.getRemoteData();
			return;
		}
		// Set before the delegate calls, so a nested loadFinished returns instead of starting
		// twice.
		isGameStarted = true;
		appDelegate.loadSaveData();
		appDelegate.startGameScene();
	}

	public boolean getIsGameStarted() {
		return isGameStarted;
	}

	/** Saves the game and hands it to the remote save (SNSBindMailHelper). */
	public void uploadSaveDataToServer() {
		SNSGameDataListener listener = SNSConfigManager.getConfigManager().getGameDataListener();
		if (listener != null)
			listener.saveGame();
		SNSBindMailHelper.getHelper().updateData();
	}

	public void onResume() {
		// Resumes before the game starts show nothing and don't use up the one showing.
		if (isGameStarted && !noticesShown) {
			noticesShown = true;
			SNSConfigManager.getConfigManager().showInGameNotice();
		}
	}

	/** Values the game set in the config reach config.dat here. */
	public void onPause() {
		SNSConfigManager.getConfigManager().saveConfigInfo();
	}

	public void onApplicationGoesBackground() {
		uploadSaveDataToServer();
	}

	/** Back from the background: checks for new config and item files. */
	public void onApplicationGoesForground() {
		// Does nothing until loadFinished has started the game.
		if (isGameStarted)
			SNSLoadItemsRequest.getSNSLoadItemsRequest().start(appDelegate);
	}

	/** Purchase results go to billing, the rest to Facebook. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Facebook only sees the results that billing did not take.
		if (!SNSGoogleBillingHelper.getHelper().handleActivityResult(requestCode, resultCode, data))
			SNSFacebookHelper.getHelper().onActivityResult(requestCode, resultCode, data);
	}

	public void onDestroy() {
		// Drops a pending time limit, so it cannot start the game after the activity is gone.
		handler.removeCallbacks(loadTimeLimit);
		SNSFacebookHelper.getHelper().onDestroy();
		SNSGoogleBillingHelper.getHelper().onDestroy();
	}

	/** One of the offers the config lists in kPopupOfferList. */
	public void showPopupOffer() {
		String type = pickOffer(SNSConfigManager.getConfigManager().getConfigValue("kPopupOfferList"));
		if (type != null)
			showPopupOfferOfType(type);
	}

	/**
	 * One of the offers listed for a place, kPopupOfferList<pos> (kPopupOfferList2<pos> when set):
	 * "hours,type,type..." where the first entry is the gap SNSConfigManager keeps between offers.
	 */
	public void showPopupOfferOfPos(String pos) {
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		String list = mgr.getConfigValue("kPopupOfferList" + pos);
		String list2 = mgr.getConfigValue("kPopupOfferList2" + pos);
		// A second list longer than two characters replaces the first.
		if (list2 != null && list2.length() > 2)
			list = list2;
		if (list == null)
			return;
		String[] entries = list.split(",");
		// The leading hours entry is cut off: "6,interstitial,specialIap" leaves
		// "interstitial,specialIap". A one-entry list is passed on whole.
		if (entries.length > 1)
			list = list.substring(list.indexOf(',') + 1);
		String type = pickOffer(list);
		if (type != null)
			showPopupOfferOfType(type);
	}

	/**
	 * Shows the offer of this type: "applovinVideo" the rewarded video for free coins,
	 * "interstitial" an interstitial ad, "specialIap" the special IAP offer.
	 */
	public void showPopupOfferOfType(String type) {
		if (type == null)
			return;
		// Trimmed, so entries written as "a, b" still match.
		type = type.trim();
		if (type.equals("applovinVideo")) {
			if (AdHelperAdMob.getHelper().hasRewardVideo())
				AdHelperAdMob.getHelper().popVideo();
		} else if (type.equals("interstitial")) {
			AdHelperAdMob.getHelper().popInterstitial();
		} else if (type.equals("specialIap")) {
			SNSConfigManager.getConfigManager().showSpecialIapOffer();
		} else {
			SNSConfigManager.getConfigManager().logErrorInfo("unknown popup offer: " + type);
		}
	}

	/** Opens the notice's app (its urlScheme "<package>://...") or its store page, and pays its prize. */
	public void startCrossPromoTask(JSONObject notice) {
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		// A missing urlScheme gives "", and the method returns without paying anything.
		String scheme = notice.optString("urlScheme");
		int index = scheme.indexOf("://");
		String pkg = index > -1 ? scheme.substring(0, index) : scheme;
		if (pkg.length() == 0)
			return;
		mgr.startAppOrDownloadIt(pkg);
		// The prize is paid as soon as the app or its store page is asked for.
		if (notice.optInt("prizeGold") > 0)
			mgr.addGameResource(SNSConfigManager.RESOURCE_TYPE_COIN, notice.optInt("prizeGold"));
		if (notice.optInt("prizeLeaf") > 0)
			mgr.addGameResource(SNSConfigManager.RESOURCE_TYPE_LEAF, notice.optInt("prizeLeaf"));
	}

	/**
	 * Returns null for a null or blank list, otherwise a random entry, trimmed. Math.random() is
	 * below 1, so the index stays below types.length: with 3 entries, 0.99 gives index 2.
	 */
	private static String pickOffer(String list) {
		if (list == null || list.trim().length() == 0)
			return null;
		String[] types = list.split(",");
		return types[(int) (types.length * Math.random())].trim();
	}
}
