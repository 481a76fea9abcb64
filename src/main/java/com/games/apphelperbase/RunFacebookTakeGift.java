/*
 * Passes params.kMsgid to the game helper's takeGiftFriends under the facebook_take_gift tag; call
 * returns null.
 */
package com.games.apphelperbase;

import android.util.Log;

import com.games.apphelper.SNSGameHelper;
import com.google.gson.Gson;

import java.util.Map;

class RunFacebookTakeGift implements RunCmd {

	@Override
	public void run(Map<String, Object> m) {
		Log.i(TAG,"run-map:"+m.get("cmd"));
		Map<String, Object> params = NativeIn.KeyMap(new Gson().toJson(m.get("params")));
		String kMsgid = params.get("kMsgid").toString();
		SNSGameHelper.getHelper().takeGiftFriends("facebook_take_gift", kMsgid);
	}

	@Override
	public String call(Map<String, Object> m) {
		return null;
	}
	

}
