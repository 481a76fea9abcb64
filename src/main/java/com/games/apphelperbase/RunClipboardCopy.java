/*
 * Copies params.str_copy to the system clipboard as plain text, using NativeIn's stored context;
 * call returns null.
 */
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
		Map<String, Object> params = NativeIn.KeyMap(new Gson().toJson(m.get("params")));
		String clipboard_str = params.get("str_copy").toString();
		
		ClipboardManager sysClp = (ClipboardManager)NativeIn.sContext.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = ClipData.newPlainText("Label",clipboard_str);
		// Replaces the current clip; "Label" is only the clip's description, not the copied text.
		sysClp.setPrimaryClip(clip);
	}

	@Override
	public String call(Map<String, Object> m) {
		return null;
	}

}
