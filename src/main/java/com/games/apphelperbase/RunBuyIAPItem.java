/*
 * Reads params.item_id and starts a purchase of that item through the game helper; no reply is
 * returned to the caller.
 */
package com.games.apphelperbase;

import com.games.apphelper.SNSGameHelper;
import com.google.gson.Gson;

import java.util.Map;

class RunBuyIAPItem implements RunCmd {

	@Override
	public void run(Map<String, Object> m) {
		Map<String, Object> params = NativeIn.KeyMap(new Gson().toJson(m.get("params")));
		String item = params.get("item_id").toString();
		SNSGameHelper.getHelper().buyIAPItem(item);
	}

	@Override
	public String call(Map<String, Object> m) {
		return null;
	}
	
}
