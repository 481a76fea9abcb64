/*
 * Sets up the process: installs MultiDex when the base context is attached, then enables the ad
 * library's logging and starts its service with the application and its id.
 */
package com.games.apphelper;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.calranex.adsdk.service.SowerService;
import com.syrizo.ads.util.Slog;

public class MyApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		Slog.enableLog();
		SowerService.start(this, "YOUR_SOWER_APP_ID");
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		MultiDex.install(this);
	}
}
