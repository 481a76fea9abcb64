/*
 * Sends player feedback to the game server and fetches replies, taking the server URL, user ID and
 * version from the shared config manager. queryFeedback issues a GET and passes the outcome to
 * queryFeedbackCallback, which hands a result flag and body to the game's listener on its GL
 * thread. sendFeedbackHttp posts the feedback and only logs the outcome. getHelper keeps one
 * lazily created instance in a static field.
 */
package com.games.snsutils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.games.apphelperbase.SNSGameHelperBase;

public class SNSFeedbackActivity extends Activity{
	/**
	 * Filled on the first getHelper call; every later call returns this same object.
	 */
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
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		// Uri.encode keeps text such as "a&b" from splitting the query: it is sent as id=a%26b.
		String param = "id=" + Uri.encode(text) + "&userID=" + Uri.encode(mgr.getCurrentUserID());
		SNSHttpHelper.get(mgr.getGameServerURL() + "feedback/query", param, new SNSHttpListener() {
			@Override
			public void onSuccess(String response) {
				queryFeedbackCallback(1, response);
			}

			@Override
			public void onFailure(Exception e) {
				// Failure sends flag 0 with an empty body, and success sends flag 1, so the game
				// must check the flag, not the body.
				queryFeedbackCallback(0, "");
			}
		});
	}
	
	// The game hears the replies on its GL thread.
	private void queryFeedbackCallback(final int result, final String data) {
		final SNSGameDataListener listener = SNSConfigManager.getConfigManager().getGameDataListener();
		// This is false for a null listener or any other kind, and the reply is then dropped.
		if (!(listener instanceof SNSGameHelperBase))
			return;
		listener.runOnGLThread(new Runnable() {
			public void run() {
				((SNSGameHelperBase) listener).queryFeedbackCallback(result, data);
			}
		});
	}
	
	public void sendFeedbackHttp(final String feedback){
		final SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		// Each field is encoded, so feedback that contains & or = stays inside content.
		String body = "userID=" + Uri.encode(mgr.getCurrentUserID()) + "&ver=" + Uri.encode(mgr.getPackageVersion())
				+ "&country=" + Uri.encode(SNSMiscUtil.getDeviceCountry()) + "&content=" + Uri.encode(feedback);
		SNSHttpHelper.post(mgr.getGameServerURL() + "feedback/send", body, new SNSHttpListener() {
			@Override
			public void onSuccess(String response) {
				Log.i(TAG, "feedback sent: " + response);
			}

			@Override
			public void onFailure(Exception e) {
				// Failures go only to the config manager's error log; nothing reaches the game.
				mgr.logErrorInfo("feedback failed: " + e);
			}
		});
	}
	
	@SuppressLint("NewApi")
	private void hideSystemUI(View decorView)
	{
		// for new api versions.
		if(Build.VERSION.SDK_INT > 18){
			if(decorView == null)
				return;
		   // The layout flags size content as if the bars were hidden, so it does not jump when
		   // they reappear.
		   int uiOption = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
			      | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
			      | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
			      | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
			      | View.SYSTEM_UI_FLAG_FULLSCREEN;
		   decorView.setSystemUiVisibility(uiOption);
		}
	}


}
