/*
 * Sends a gift to friends through the game helper with kFrdArr, kData and kMsg from params, tagged
 * facebook_send_gift.
 */
package com.games.apphelperbase;

import android.util.Log;

import com.games.apphelper.SNSGameHelper;
import com.google.gson.Gson;

import java.util.Map;

class RunFacebookSendGift implements RunCmd {

	@Override
	public void run(Map<String, Object> m) {
		Log.i(TAG,"run-map:"+m.get("cmd"));
		Map<String, Object> params = NativeIn.KeyMap(new Gson().toJson(m.get("params")));
		// All three keys are required; a missing one throws on toString.
		String kFrdArr = params.get("kFrdArr").toString();
		String kData = params.get("kData").toString();
		String kMsg = params.get("kMsg").toString();
		SNSGameHelper.getHelper().sendGiftFriends("facebook_send_gift", kFrdArr, kData, kMsg);
	}

	@Override
	public String call(Map<String, Object> m) {
		return null;
	}
	
}
