/*
 * Reports the Facebook login state synchronously as a facebook_is_login message with result 1 or
 * 0; any exception yields null.
 */
package com.games.apphelperbase;

import com.games.snsutils.SNSFacebookHelper;

import java.util.Map;

class RunFacebookIsLogin implements RunCmd {

	@Override
	public void run(Map<String, Object> m) {
		
	}

	@Override
	public String call(Map<String, Object> m) {
		try {
			boolean isLogin = SNSFacebookHelper.getHelper().isLoggedIn();
			MapTool mp = new MapTool();
			mp.setCmd(NativeOut.nativeOutProtocol.facebook_is_login);
			mp.set("result", isLogin ? 1 : 0);
			return mp.getJsonstr();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
}
