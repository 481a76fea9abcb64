package com.games.snsutils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class SNSFeedbackActivity extends Activity{
	private static SNSFeedbackActivity mFeedbackActivity;
	private String TAG= SNSFeedbackActivity.class.getSimpleName();
	private Activity mActivity;
	private  EditText feedback ;
	private  Button send;
	private View.OnClickListener mClickListener;

	private String mText="";
	private void beginWait(){}
	
	private void endWait(){};
	
	private void init(){
	
		
	};
	
	
	/**
	 * Creates the shared instance on the first call and returns that same one afterwards.
	 */
	public static SNSFeedbackActivity getHelper()
	{
		if (mFeedbackActivity == null)
			mFeedbackActivity = new SNSFeedbackActivity();
		return mFeedbackActivity;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	public void queryFeedback(final String text) {
		if(SNSMiscUtil.getDeviceLanguage().equals("zh")){
			Log.i("zhang", "zhang getDeviceLanguage = " + SNSMiscUtil.getDeviceLanguage());
		}
		SNSConfigManager.getConfigManager();
	}
	
	public void sendFeedbackHttp(final String feedback){
	}
	
	/**
	 * Applies only above API level 18; older versions keep their system bars.
	 */
	@SuppressLint("NewApi")
	private void hideSystemUI(View decorView)
	{
		// for new api versions.
		if(Build.VERSION.SDK_INT > 18){
			// Without a decor view nothing is changed.
			if(decorView == null)
				return;
		   // The LAYOUT flags keep content laid out full screen, so it does not jump when the bars
		   // show again.
		   int uiOption = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
			      | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
			      | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
			      | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
			      | View.SYSTEM_UI_FLAG_FULLSCREEN;
		   decorView.setSystemUiVisibility(uiOption);
		}
	}


}
