/*
 * Receives the flag, error code and response of a finished friend request.
 */
package com.games.snsutils;

public interface SNSFriendMultiListenner {
	public void onRequestFinished(int flag, int errorCode, String response);

}
