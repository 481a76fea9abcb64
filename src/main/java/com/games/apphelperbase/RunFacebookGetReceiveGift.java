/*
 * Calls the game helper's getreceiveGiftFriends with the facebook_get_receive_gift tag; call
 * returns null.
 */
package com.games.apphelperbase;

import com.games.apphelper.SNSGameHelper;

import java.util.Map;

class RunFacebookGetReceiveGift implements RunCmd {

	@Override
	public void run(Map<String, Object> m) {
		SNSGameHelper.getHelper().getreceiveGiftFriends("facebook_get_receive_gift");
	}

	@Override
	public String call(Map<String, Object> m) {
		return null;
	}

}
