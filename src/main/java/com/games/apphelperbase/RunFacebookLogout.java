/*
 * Logs the command name, then logs the user out through the Facebook helper; call returns null.
 */
package com.games.apphelperbase;

import android.util.Log;

import com.games.snsutils.SNSFacebookHelper;

import java.util.Map;

class RunFacebookLogout implements RunCmd {

	@Override
	public void run(Map<String, Object> m) {
		Log.i(TAG,"run-map:"+m.get("cmd"));
		SNSFacebookHelper.getHelper().logout();
	}

	@Override
	public String call(Map<String, Object> m) {
		return null;
	}
	
}
