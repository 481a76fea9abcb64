/*
 * Starts Facebook login through the Facebook helper; the command returns no direct reply.
 */
package com.games.apphelperbase;

import com.games.snsutils.SNSFacebookHelper;

import java.util.Map;

class RunFacebookLogin implements RunCmd {
	
	@Override
	public void run(Map<String, Object> m) {
		SNSFacebookHelper.getHelper().login();
	}

	@Override
	public String call(Map<String, Object> m) {
		return null;
	}

}
