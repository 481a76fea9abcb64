/*
 * Calls the game helper's onBuyIAPItem with fixed arguments and ignores the incoming map; call
 * returns null.
 */
package com.games.apphelperbase;

import com.games.apphelper.SNSGameHelper;

import java.util.Map;

class RunVerifyPurchase implements RunCmd {

	@Override
	public void run(Map<String, Object> m) {
		SNSGameHelper.getHelper().onBuyIAPItem("RunVerifyPurchase", 0, "123456");
	}

	@Override
	public String call(Map<String, Object> m) {
		return null;
	}
	
}
