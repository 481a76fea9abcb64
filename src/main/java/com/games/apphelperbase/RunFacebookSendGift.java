package com.games.apphelperbase;

import android.util.Log;

import com.games.apphelper.SNSGameHelper;
import com.google.gson.Gson;

import java.util.Map;

class RunFacebookSendGift implements RunCmd {

	@Override
	public void run(Map<String, Object> m) {
		Log.i(TAG,"run-map:"+m.get("cmd"));
		Object obj = m.get("params");
		String jsonStr = new Gson().toJson(obj);
		Map<String, Object> m2 = NativeIn.KeyMap(jsonStr);
		String kFrdArr = m2.get("kFrdArr").toString();
		String kData = m2.get("kData").toString();
		String kMsg = m2.get("kMsg").toString();
		SNSGameHelper.getHelper().sendGiftFriends("facebook_send_gift", kFrdArr, kData, kMsg);
	}

	@Override
	public String call(Map<String, Object> m) {
		return null;
	}
	
}
