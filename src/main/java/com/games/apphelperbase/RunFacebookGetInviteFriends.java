/*
 * Requests invitable friends through the game helper, tagged facebook_get_invite_friends; call
 * returns null.
 */
package com.games.apphelperbase;

import com.games.apphelper.SNSGameHelper;

import java.util.Map;

class RunFacebookGetInviteFriends implements RunCmd {

	@Override
	public void run(Map<String, Object> m) {
		SNSGameHelper.getHelper().getInviteFriends("facebook_get_invite_friends");
	}

	@Override
	public String call(Map<String, Object> m) {
		return null;
	}
}
