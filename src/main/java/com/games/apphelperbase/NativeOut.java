/*
 * Sends results from Java to native game code. init must run first with a Cocos2dxActivity,
 * because onCallNativeFunction casts the stored context to one. It then posts the JSON string to
 * that activity's GL thread for SNSGameHelper.callNativeFunction. returnFailedInfo turns an error
 * payload into a message with the command, errorCode and errorInfo.
 */
package com.games.apphelperbase;

import android.content.Context;

import com.games.apphelper.SNSGameHelper;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONObject;
import org.json.JSONTokener;

public class NativeOut {
	private static Context sContext;
	
	static public void init(Context context) {
		sContext = context;
	}
	
	public enum nativeOutProtocol {
		login_success_ret,
		check_file_exists,
		facebook_is_login,
		facebook_login,
		system_info,
		network_is_connect,
		facebook_get_invite_friends,
		facebook_get_game_friends,
		verify_purchase,
		scan_code
	}
	
	
	public static void returnFailedInfo(String errorMsgStr, nativeOutProtocol nol){
		String errorInfo = errorMsgStr;
		int errorCode = -1;
		// 解析失败时原样返回错误信息
		try {
			JSONObject errorObj = null;
			// Takes info and code from "result", else "error", else the top-level object. For
			// example, {"error":{"code":3,"info":"x"}} gives code 3 and info x. Input that is not
			// JSON lands in the catch, which keeps the raw text and code -1.
			JSONObject returnJson = (JSONObject)new JSONTokener(errorMsgStr).nextValue();
			if (returnJson.has("result")) {
				errorObj = returnJson.getJSONObject("result");
			}

			if (errorObj == null) {
				if (returnJson.has("error")) {
					errorObj = returnJson.getJSONObject("error");
				}
			}

			if (errorObj == null) {
				errorObj = returnJson;
			}

			if (errorObj.has("info")) {
				errorInfo = errorObj.getString("info");
			}

			if (errorObj.has("code")) {
				errorCode = errorObj.getInt("code");
			}
			errorMsgStr = errorInfo;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			MapTool mt = new MapTool();
			mt.setCmd(nol);
			mt.set("errorCode", errorCode);
			mt.set("errorInfo", errorMsgStr);
			onCallNativeFunction(mt.getJsonstr());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void onCallNativeFunction(final String dataStr){
		((Cocos2dxActivity)sContext).runOnGLThread(new Runnable() {
			@Override
			public void run() {
				// Makes sure the helper singleton exists before the static call.
				SNSGameHelper.getHelper();
				SNSGameHelper.callNativeFunction(dataStr);
			}
		});
	}
}
