/*
 * promptForGiftCode shows an input dialog and starts a new request for a non-blank code. start
 * builds a form body from the code and the current user id and posts it through SNSHttpHelper,
 * whose answer arrives on the main thread. Anything but a parsable success answer, network errors
 * included, ends in failed(), which shows the invalid-code alert.
 */
package com.games.snsutils;

import android.content.DialogInterface;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Redeems a gift code: asks the player for the code, posts it to the game server's gift/getGift,
 * and pays the prize the server answers ({"status":"success", "coin", "leaf", "exp", "level",
 * "items", "hint"}) through the prize dialog.
 */
public class SNSGetGiftRequest {
	/**
	 * Appended as-is to getGameServerURL(), with no separator added.
	 */
	private final String apiFile = "gift/getGift";

	public static void promptForGiftCode() {
		final SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		mgr.showDialog(mgr.getLocalizedString("gift_code_title", "Gift Code"),
				mgr.getLocalizedString("gift_code_hint", "Enter your gift code:"),
				mgr.getLocalizedString("Cancel"), mgr.getLocalizedString("OK"), true,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String code = mgr.getShowDialogEditTextValue();
						// Only the neutral button with non-blank text starts a request, and the
						// code is trimmed before sending.
						if (which == DialogInterface.BUTTON_NEUTRAL && code != null && code.trim().length() > 0)
							new SNSGetGiftRequest().start(code.trim());
					}
				});
	}

	public void start(String code) {
		final SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		String body;
		try {
			// Both values are URL-encoded so characters such as & or = cannot break the body; if
			// encoding throws, for example on a null user id, nothing is sent and no dialog shows.
			body = "code=" + URLEncoder.encode(code, "UTF-8") + "&userID=" + URLEncoder.encode(mgr.getCurrentUserID(), "UTF-8");
		} catch (Exception e) {
			return;
		}
		SNSHttpHelper.post(mgr.getGameServerURL() + apiFile, body, new SNSHttpListener() {
			public void onSuccess(String response) {
				try {
					JSONObject obj = new JSONObject(response);
					if (obj.optString("status").equals("success")) {
						// The server's hint is shown when present, and a localized default
						// otherwise.
						String hint = obj.optString("hint", mgr.getLocalizedString("gift_code_ok", "You received a gift!"));
						// Missing numeric fields become 0 through optInt; the prize handler
						// receives coin, leaf, exp, the items string and level.
						mgr.showAlertDialog(mgr.getLocalizedString("Gift Code"), hint, new String[] { mgr.getLocalizedString("OK") },
								new SNSPrizeDialogHandler(obj.optInt("coin"), obj.optInt("leaf"), obj.optInt("exp"), null,
										obj.optString("items"), obj.optInt("level")));
						return;
					}
				} catch (Exception e) {
					mgr.logException(e);
				}
				// Reached for any non-success status and for an answer that is not JSON.
				failed();
			}

			public void onFailure(Exception ex) {
				failed();
			}
		});
	}

	private void failed() {
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		mgr.showAlertDialog(mgr.getLocalizedString("Gift Code"), mgr.getLocalizedString("gift_code_invalid", "This gift code is invalid or has been used."),
				new String[] { mgr.getLocalizedString("OK") }, null);
	}
}
