/*
 * Requests all friends through the game helper, tagged facebook_get_game_friends; call returns
 * null.
 */
package com.games.apphelperbase;

import com.games.apphelper.SNSGameHelper;

import java.util.Map;

class RunFacebookGetGameFriends implements RunCmd {

	@Override
	public void run(Map<String, Object> m) {
		SNSGameHelper.getHelper().getAllFriends("facebook_get_game_friends");
	}

	@Override
	public String call(Map<String, Object> m) {
		return null;
	}
	
}
