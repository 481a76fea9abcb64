/*
 * Returns the Facebook helper's local icon path for the top-level fbuid key, which is read from
 * the map itself rather than from params.
 */
package com.games.apphelperbase;

import android.util.Log;

import com.games.snsutils.SNSFacebookHelper;

import java.util.Map;

/**
 * 获取 Facebook 头像的本地路径
 *
 */
class RunGetFBImagePath implements RunCmd {

	@Override
	public void run(Map<String, Object> m) {

	}

	@Override
	public String call(Map<String, Object> m) {
		Log.i(TAG,"call-map:"+m.get("cmd"));
		String fbUID = m.get("fbuid").toString();
		return SNSFacebookHelper.getHelper().getFacebookIconLocal(fbUID);
	}
	
}
