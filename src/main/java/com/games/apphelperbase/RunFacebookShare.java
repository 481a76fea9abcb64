/*
 * Builds a feed object from params and publishes it through the game helper. It maps kTitle to
 * name, kCaption to caption, kDesc to description, kLink to link and kPic to picture.
 */
package com.games.apphelperbase;

import android.util.Log;

import com.games.apphelper.SNSGameHelper;
import com.google.gson.Gson;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class RunFacebookShare implements RunCmd {

	@Override
	public void run(Map<String, Object> m) {
		Log.i(TAG,"run-map:"+m.get("cmd"));
		Map<String, Object> params = NativeIn.KeyMap(new Gson().toJson(m.get("params")));
		JSONObject feed = new JSONObject();
		try {
			feed.put("name", params.get("kTitle").toString());
			feed.put("caption", params.get("kCaption").toString());
			feed.put("description", params.get("kDesc").toString());
			feed.put("link", params.get("kLink").toString());
			feed.put("picture", params.get("kPic").toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		SNSGameHelper.getHelper().facebookPublishFeed(feed.toString());
		
	}

	@Override
	public String call(Map<String, Object> m) {
		return null;
	}
	
}
