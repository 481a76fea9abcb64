/*
 * Logs the command name, then stores params.current_uid as the game helper's current UID; no reply
 * is returned.
 */
package com.games.apphelperbase;

import android.util.Log;

import com.games.apphelper.SNSGameHelper;
import com.google.gson.Gson;

import java.util.Map;

class RunSetCurrentUID implements RunCmd {

	@Override
	public void run(Map<String, Object> m) {
		Log.i(TAG,"run-map:"+m.get("cmd"));
		Map<String, Object> params = NativeIn.KeyMap(new Gson().toJson(m.get("params")));
		String current_uid = params.get("current_uid").toString();
		SNSGameHelper.getHelper().setCurrentUID(current_uid);
	}

	@Override
	public String call(Map<String, Object> m) {
		return null;
	}
	
}
