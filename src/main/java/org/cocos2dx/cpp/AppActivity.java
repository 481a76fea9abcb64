/*
 * Cocos2d-x game activity. onCreate publishes this instance to the static hooks and helpers, then
 * starts Facebook, AdMgr and AdMob. Each lifecycle callback is forwarded to SNSGameHelper and
 * AdHelperAdMob, with Facebook joining in create, resume and saved state. startPopupWindow builds
 * an alert dialog around the image files that SNSConfigManager names.
 */
package org.cocos2dx.cpp;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.games.apphelper.SNSGameHelper;
import com.games.apphelperbase.NativeIn;
import com.games.apphelperbase.NativeOut;
import com.games.snsutils.AdHelperAdMob;
import com.games.snsutils.SNSConfigManager;
import com.games.snsutils.SNSFacebookHelper;
import com.games.snsutils.SNSPopupWindowListener;
import com.syrizo.ads.AdMgr;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game activity: binds itself to the helpers, starts Facebook and the ads, forwards its
 * lifecycle and activity results, and shows the popup windows SNSConfigManager prepares.
 */
public class AppActivity extends Cocos2dxActivity implements SNSPopupWindowListener {
	public static AppActivity appActivity = null;

	/** The key of the ad config, assets/syrizo/<key>.json. */
	private static final String AD_GAME_KEY = "buffaloslots";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The static references are set before any helper starts, so helpers that reach back
		// through them already find this activity.
		appActivity = this;
		NativeIn.sContext = this;
		NativeOut.init(this);
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		mgr.setContext(this);
		SNSGameHelper.getHelper().setSlotsCasino(this);
		mgr.registerPopupWindowlistener(this);
		SNSFacebookHelper.getHelper().startSession(this, savedInstanceState);
		// AD_GAME_KEY selects which asset config SyrizoCfg reads.
		AdMgr.initialize(getApplication(), AD_GAME_KEY);
		AdHelperAdMob.getHelper().init(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		SNSGameHelper.getHelper().onStart();
		AdHelperAdMob.getHelper().onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// onRestart runs only on return from a stopped state, so it marks coming back to the
		// foreground; a first launch goes through onStart alone.
		SNSGameHelper.getHelper().onGoesForground();
		AdHelperAdMob.getHelper().onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		SNSGameHelper.getHelper().onResume();
		SNSFacebookHelper.getHelper().onResume();
		AdHelperAdMob.getHelper().onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		SNSGameHelper.getHelper().onPause();
		AdHelperAdMob.getHelper().onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// This is the counterpart of onRestart: the activity is no longer visible, so the game is
		// treated as backgrounded.
		SNSGameHelper.getHelper().onGoesBackground();
		AdHelperAdMob.getHelper().onStop();
	}

	@Override
	protected void onDestroy() {
		// The helpers are torn down before the framework's own destroy.
		AdHelperAdMob.getHelper().onDestroy();
		SNSGameHelper.getHelper().onDestroy();
		// A newer instance may already have replaced the static reference, so it is cleared only
		// when it still points here.
		if (appActivity == this)
			appActivity = null;
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The framework sees the result first, then SNSGameHelper routes it to the helper that
		// asked.
		super.onActivityResult(requestCode, resultCode, data);
		SNSGameHelper.getHelper().handleActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		SNSFacebookHelper.getHelper().onSaveInstanceState(outState);
	}

	/** The ads hear the back key first; the helper's onBackPressed comes back here, so it isn't called. */
	@Override
	public void onBackPressed() {
		AdHelperAdMob.getHelper().onBackPressed();
		super.onBackPressed();
	}

	/**
	 * Shows the prepared popup image: a tap on it buys the special IAP offer or opens the image
	 * notice's link; the close image (or a Close button) dismisses it.
	 */
	@Override
	public void startPopupWindow() {
		final SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		ImageView image = new ImageView(this);
		// decodeFile returns null for a missing or unreadable file, which leaves the view empty
		// instead of failing.
		image.setImageBitmap(BitmapFactory.decodeFile(mgr.getPopupWindowImagePath()));
		image.setAdjustViewBounds(true);
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setView(image);
		final String closePath = mgr.getPopupWindowCloseImagePath();
		// With no close image, a plain localized Close button is the only way to dismiss the
		// dialog.
		if (closePath == null)
			builder.setNegativeButton(mgr.getLocalizedString("close", "Close"), null);
		final AlertDialog dialog = builder.create();
		if (closePath != null) {
			ImageView close = new ImageView(this);
			close.setImageBitmap(BitmapFactory.decodeFile(closePath));
			close.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The dialog is captured as final so that this listener, created before show,
					// can dismiss it.
					dialog.dismiss();
				}
			});
			// As the custom title, the close image appears above the popup image.
			dialog.setCustomTitle(close);
		}
		image.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				// The dialog closes before the purchase or browser starts; popupWindowType is a
				// static field that SNSConfigManager sets when it prepares the popup.
				if (SNSConfigManager.popupWindowType == SNSConfigManager.POPUP_WINDOW_TYPE_SPECIALIAP)
					mgr.buySpecialIAP();
				else
					mgr.openURLByBrowser(mgr.getPopupWindowImageLink());
			}
		});
		dialog.show();
	}
}
