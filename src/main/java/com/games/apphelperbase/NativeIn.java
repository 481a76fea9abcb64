/*
 * Turns each JSON command string from the game into a map, looks up its handler by the "cmd" value
 * in a fixed table and runs it. onCallJavaFunction runs it without a reply, and
 * onCallJavaFunctionReturn hands back the handler's String. Both paths share KeyMap for parsing
 * and find for the lookup, and a missing or unknown "cmd" is only logged. A handler that throws is
 * logged too, and when the command name matches a NativeOut protocol the failure goes back to the
 * game through NativeOut.
 */
package com.games.apphelperbase;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The game's JSON commands, {"cmd": name, "params": {...}, ...}: each name runs its Run* class,
 * run() for callJavaFunction (on the UI thread), call() for callJavaFunctionReturn.
 */
public class NativeIn {
	static final String TAG = NativeIn.class.getSimpleName();

	public static Context sContext;

	/**
	 * Filled once by the static block and only read afterwards; each handler instance is shared by
	 * every call of its command, so any state a handler keeps carries over between calls.
	 */
	private static final HashMap<String, RunCmd> commands = new HashMap<String, RunCmd>();

	static {
		commands.put("buy_iap_item", new RunBuyIAPItem());
		commands.put("check_file_exists", new RunCheckPathExist());
		commands.put("clipboard_copy", new RunClipboardCopy());
		commands.put("facebook_get_game_friends", new RunFacebookGetGameFriends());
		commands.put("facebook_get_invite_friends", new RunFacebookGetInviteFriends());
		commands.put("facebook_get_receive_gift", new RunFacebookGetReceiveGift());
		commands.put("facebook_invite_friends", new RunFacebookInviteFriends());
		commands.put("facebook_is_login", new RunFacebookIsLogin());
		commands.put("facebook_login", new RunFacebookLogin());
		commands.put("facebook_logout", new RunFacebookLogout());
		commands.put("facebook_send_gift", new RunFacebookSendGift());
		commands.put("facebook_share", new RunFacebookShare());
		commands.put("facebook_take_gift", new RunFacebookTakeGift());
		commands.put("get_fb_image_path", new RunGetFBImagePath());
		commands.put("network_is_connect", new RunNetworkIsConnect());
		commands.put("recharge_config", new RunRechargeConfig());
		commands.put("set_current_uid", new RunSetCurrentUID());
		commands.put("system_info", new RunSystemInfo());
		commands.put("verify_purchase", new RunVerifyPurchase());
		commands.put("write_email_to_support", new RunWriteEmailToSupport());
	}

	/**
	 * The JSON object as plain maps, lists, strings, booleans and numbers (whole numbers as Long).
	 * Nested objects and lists print themselves back as JSON. Anything but an object gives an
	 * empty map.
	 */
	public static Map<String, Object> KeyMap(String json) {
		try {
			Object value = plain(JsonParser.parseString(json));
			if (value instanceof JsonMap)
				return (JsonMap) value;
		} catch (Exception e) {
			Log.w(TAG, "KeyMap: not JSON: " + json);
		}
		// A JSON array or scalar such as "[1]" or "5", like unparsable text, falls through to an
		// empty map, so callers never get null and then find no "cmd".
		return new JsonMap();
	}

	public static void onCallJavaFunction(String json) {
		Map<String, Object> m = KeyMap(json);
		RunCmd cmd = find(m);
		if (cmd == null)
			return;
		try {
			cmd.run(m);
		} catch (Exception e) {
			failed(m, e);
		}
	}

	public static String onCallJavaFunctionReturn(String json) {
		Map<String, Object> m = KeyMap(json);
		RunCmd cmd = find(m);
		if (cmd == null)
			return null;
		try {
			return cmd.call(m);
		} catch (Exception e) {
			failed(m, e);
			// The returning path answers null both for a failed command and for an unknown one, so
			// the reply value alone can't tell them apart.
			return null;
		}
	}

	/** A failed command that has a reply protocol answers the game through NativeOut. */
	private static void failed(Map<String, Object> m, Exception e) {
		Log.w(TAG, "command " + m.get("cmd") + " failed: " + e);
		for (NativeOut.nativeOutProtocol protocol : NativeOut.nativeOutProtocol.values()) {
			// Compared with equals, so only a String cmd spelled exactly like a constant's name
			// matches, and since enum names are unique at most one failure reply is sent.
			if (protocol.name().equals(m.get("cmd")))
				NativeOut.returnFailedInfo(String.valueOf(e), protocol);
		}
	}

	private static RunCmd find(Map<String, Object> m) {
		Object name = m.get("cmd");
		// toString lets a non-string cmd still be looked up, e.g. the number 5 arrives as Long 5
		// and is looked up as "5".
		RunCmd cmd = name != null ? commands.get(name.toString()) : null;
		if (cmd == null)
			Log.w(TAG, "unknown command: " + name);
		return cmd;
	}

	private static Object plain(JsonElement e) {
		// JSON null becomes Java null, so values in the resulting maps and lists may be null.
		if (e == null || e.isJsonNull())
			return null;
		if (e.isJsonObject()) {
			JsonMap map = new JsonMap();
			for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet())
				map.put(entry.getKey(), plain(entry.getValue()));
			return map;
		}
		if (e.isJsonArray()) {
			JsonList list = new JsonList();
			for (JsonElement item : e.getAsJsonArray())
				list.add(plain(item));
			return list;
		}
		JsonPrimitive p = e.getAsJsonPrimitive();
		if (p.isBoolean())
			return p.getAsBoolean();
		if (p.isNumber()) {
			// Whole values become Long and others double: 5 gives 5L, 3.0 gives 3L since its
			// fraction is zero, 2.5 gives 2.5, and 1e30, too big for a long, gives the double
			// 1.0E30.
			BigDecimal d = p.getAsBigDecimal();
			try {
				return d.longValueExact();
			} catch (ArithmeticException notWhole) {
				return d.doubleValue();
			}
		}
		// Strings come back unchanged, so a quoted "5" stays the String "5" rather than a number.
		return p.getAsString();
	}

	/**
	 * With this toString, String.valueOf on a nested object gives JSON text such as {"a":1}
	 * instead of the map form {a=1}.
	 */
	static class JsonMap extends LinkedHashMap<String, Object> {
		@Override
		public String toString() {
			return new com.google.gson.Gson().toJson(this);
		}
	}

	static class JsonList extends ArrayList<Object> {
		@Override
		public String toString() {
			return new com.google.gson.Gson().toJson(this);
		}
	}
}
