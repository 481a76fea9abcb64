package com.games.snsutils;

/**
 * Shows the popup window that SNSConfigManager prepared (popupWindowType, image path, link).
 */
public interface SNSPopupWindowListener {
	/**
	 * Takes no arguments: the implementer reads the prepared values back from SNSConfigManager.
	 */
	public void startPopupWindow();
}
