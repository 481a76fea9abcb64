package com.games.apphelperbase;

import com.games.apphelper.SNSGameHelper;
import com.google.gson.Gson;

import java.util.Map;

class RunFacebookInviteFriends implements RunCmd {

	@Override
	public void run(Map<String, Object> m) {
		Object obj = m.get("params");
		String jsonStr = new Gson().toJson(obj);
		Map<String, Object> m2 = NativeIn.KeyMap(jsonStr);
		String kFrdArr = m2.get("kFrdArr").toString();
		String kData = m2.get("kData").toString();
		String kMsg = m2.get("kMsg").toString();
		SNSGameHelper.getHelper().inviteFriends("facebook_invite_friends", kFrdArr, kData, kMsg);
	}

	@Override
	public String call(Map<String, Object> m) {
		return null;
	}
	
}
