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
		Object obj = m.get("params");
		String jsonStr = new Gson().toJson(obj);
		Map<String, Object> m2 = NativeIn.KeyMap(jsonStr);
		JSONObject params = new JSONObject();
		try {
			params.put("name", m2.get("kTitle").toString());
			params.put("caption", m2.get("kCaption").toString());
			params.put("description", m2.get("kDesc").toString());
			params.put("link", m2.get("kLink").toString());
			params.put("picture", m2.get("kPic").toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		SNSGameHelper.getHelper().facebookPublishFeed(""+params.toString());
		
	}

	@Override
	public String call(Map<String, Object> m) {
		return null;
	}
	
}
