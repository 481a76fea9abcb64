package com.games.apphelperbase;

import android.util.Log;

import com.games.apphelper.SNSGameHelper;
import com.google.gson.Gson;

import java.util.Map;

class RunFacebookTakeGift implements RunCmd {

	@Override
	public void run(Map<String, Object> m) {
		Log.i(TAG,"run-map:"+m.get("cmd"));
		Object obj = m.get("params");
		String jsonStr = new Gson().toJson(obj);
		Map<String, Object> m2 = NativeIn.KeyMap(jsonStr);
		String kMsgid = m2.get("kMsgid").toString();
		SNSGameHelper.getHelper().takeGiftFriends("facebook_take_gift", kMsgid);
	}

	@Override
	public String call(Map<String, Object> m) {
		return null;
	}
	

}
