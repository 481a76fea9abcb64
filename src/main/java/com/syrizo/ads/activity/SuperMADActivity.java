/*
 * Base activity that forwards each lifecycle callback it overrides, plus back presses, to its
 * AdDelegate, always after the superclass call. onCreate hands the delegate this activity first.
 */
package com.syrizo.ads.activity;

import android.app.Activity;
import android.os.Bundle;

import com.syrizo.ads.platforms.base.AdDelegate;

public class SuperMADActivity extends Activity  {

	/**
	 * One delegate per activity instance, reachable by subclasses through this protected field.
	 */
	protected AdDelegate mAdDelegate = new AdDelegate();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mAdDelegate.onCreate(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mAdDelegate.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mAdDelegate.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		mAdDelegate.onStart();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		mAdDelegate.onRestart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		mAdDelegate.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mAdDelegate.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		mAdDelegate.onBackPressed();
	}
	
	
	
}
