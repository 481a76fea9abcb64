/*
 * Launch screen that loads the native game library and starts session setup. A static flag lets
 * only the first creation in the process do this work; later instances finish at once. If the game
 * activity is not running yet, then after 3000 ms it loads the library named in the manifest
 * meta-data and initialises both helpers' sessions. Otherwise the splash closes on the next
 * message-loop turn. A delivered intent launches AppActivity and closes the splash.
 */
package com.games.apphelper;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.Window;
import android.view.WindowManager;

import com.games.snsutils.SNSServerHelper;
import com.slots.free.casino.vegas.luckios.buffaloslots.R;

import org.cocos2dx.cpp.AppActivity;

public class SplashActivity extends Activity {
	/**
	 * Process-wide flag that stays true until the process dies, so any later splash in the same
	 * process finishes immediately.
	 */
	private static boolean isCreate = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (isCreate) {
			finish();
		}else {
			isCreate = true;
			// Creating the helper here applies its default config values before later code reads
			// them.
			SNSGameHelper.getHelper();
			
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setContentView(R.layout.activity_splash);
			if (AppActivity.appActivity == null) {
				new Handler().postDelayed(new Runnable() {
					public void run() {

						//从 manifest 的 meta-data 读取本地库名并加载
						try {
							ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
							Bundle bundle = ai.metaData;
							// A missing meta-data bundle or key throws inside the try; the
							// exception is printed and session setup still runs.
							String libName = bundle.getString("android.app.lib_name");
							System.loadLibrary(libName);
						} catch (Exception e) {
							e.printStackTrace();
						}

						startCheckingGameStatus();
					};
				}, 3000);
			} else {
				new Handler().postDelayed(new Runnable() {
					public void run() {
						finish();
					};
				}, 0);
				
			}
		}
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_splash, menu);
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			// Back pressed on the splash ends the whole process, not just this activity;
			// auto-repeats of a held key are ignored.
			android.os.Process.killProcess( android.os.Process.myPid() );
			System.exit(0);
			return true;
		}
		
		
		return super.onKeyDown(keyCode, event);
	}

	private void startCheckingGameStatus() {
		SNSGameHelper.getHelper().initSession(this);
		SNSServerHelper.getHelper().initSession(this);
		
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		Log.i("SplashActivity","onNewIntent....");
		super.onNewIntent(intent);
		setIntent(intent);		
		// Any delivered intent moves straight on to the game scene.
		startGameScene();
	}
	
	public void startGameScene() {
		Intent intent = new Intent();
		intent.setClass(SplashActivity.this, AppActivity.class);
		intent.putExtra("fromActivity", "logo");
		SplashActivity.this.startActivity(intent);
		SplashActivity.this.finish();
	}
}
