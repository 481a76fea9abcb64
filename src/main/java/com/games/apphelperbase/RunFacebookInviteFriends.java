/*
 * Sends a friend invitation through the game helper with kFrdArr, kData and kMsg from params,
 * tagged facebook_invite_friends.
 */
package com.games.apphelperbase;

import com.games.apphelper.SNSGameHelper;
import com.google.gson.Gson;

import java.util.Map;

class RunFacebookInviteFriends implements RunCmd {

	@Override
	public void run(Map<String, Object> m) {
		Map<String, Object> params = NativeIn.KeyMap(new Gson().toJson(m.get("params")));
		// Each key must be present, because a missing one makes get return null and the toString
		// call throw.
		String kFrdArr = params.get("kFrdArr").toString();
		String kData = params.get("kData").toString();
		String kMsg = params.get("kMsg").toString();
		SNSGameHelper.getHelper().inviteFriends("facebook_invite_friends", kFrdArr, kData, kMsg);
	}

	@Override
	public String call(Map<String, Object> m) {
		return null;
	}
	
}
