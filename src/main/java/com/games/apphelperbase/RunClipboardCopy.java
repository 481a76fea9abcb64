package com.games.apphelperbase;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;

import java.util.Map;

class RunClipboardCopy implements RunCmd {

	@Override
	public void run(Map<String, Object> m) {
		Log.i(TAG,"run-map:"+m.get("cmd"));
		Object obj = m.get("params");
		String jsonStr = new Gson().toJson(obj);
		Map<String, Object> m2 = NativeIn.KeyMap(jsonStr);
		String clipboard_str = m2.get("str_copy").toString();
		
		ClipboardManager sysClp = (ClipboardManager)NativeIn.sContext.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = ClipData.newPlainText("Label",clipboard_str);
		sysClp.setPrimaryClip(clip);
	}

	@Override
	public String call(Map<String, Object> m) {
		return null;
	}

}
