/*
 * Callback receiving a destination list and an extra object on send.
 */
package com.games.snsutils;

public interface SNSFBFriendListListener {
	public void onSendButtonClicked(String []dstList, Object extra);
}
