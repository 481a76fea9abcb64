/*
 * Collects key/value pairs in one JSONObject and serialises it as a message string for native
 * code, with the command name under "cmd".
 */
package com.games.apphelperbase;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapTool {
	/**
	 * Logs under NativeIn's class name, not this class's.
	 */
	static final String TAG = NativeIn.class.getSimpleName();
	
	JSONObject jsonObj = new JSONObject();
	
	
	/**
	 * The enum constant's name becomes the value; a second call replaces the earlier command.
	 */
	public void setCmd(NativeOut.nativeOutProtocol cmd) throws JSONException{
		jsonObj.put("cmd", cmd.toString());
	}
	
	
	public void set(String key, JSONObject json) throws JSONException{
		jsonObj.put(key, json);
	}
	
	public void set(String key, Object value) throws JSONException{
		jsonObj.put(key, value);
	}
	
	public void set(String key, JSONArray jsonarr) throws JSONException{
		jsonObj.put(key, jsonarr);
	}
	
	public String getJsonstr(){
		String str = jsonObj.toString();
		Log.i(TAG,"getJsonstr():"+str);
		return str;
	}
}
