/*
 * Command handler that logs the map's "cmd" entry and asks the shared game helper to open a
 * support email; call returns null.
 */
package com.games.apphelperbase;

import android.util.Log;

import com.games.apphelper.SNSGameHelper;

import java.util.Map;

class RunWriteEmailToSupport implements RunCmd {
	
	@Override
	public String call(Map<String, Object> map) {
		
		return null;
	}
	
	@Override
	public void run(Map<String, Object> map) {
		Log.i(TAG, "run-map:" + map.get("cmd"));
		SNSGameHelper.getHelper().writeEmailToSupport();
	}
	
}
