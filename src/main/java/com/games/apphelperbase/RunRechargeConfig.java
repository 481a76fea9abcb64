package com.games.apphelperbase;

import com.games.apphelper.SNSGameHelper;
import com.google.gson.Gson;

import java.util.Map;

class RunRechargeConfig implements RunCmd {

	@Override
	public void run(Map<String, Object> m) {
		Object obj = m.get("params");
		String jsonStr = new Gson().toJson(obj);
		Map<String, Object> m2 = NativeIn.KeyMap(jsonStr);
		String item = m2.get("info").toString();
		SNSGameHelper.getHelper().initWithIapIDs(item);
	}

	@Override
	public String call(Map<String, Object> m) {
		return null;
	}
	
}
