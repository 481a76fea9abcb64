/*
 * Methods the game implements to receive Facebook events: a ticket message, a friend list to show
 * along with its selection listener, and profile and player-info fields, with setUserProfile
 * offered with and without an extra string.
 */
package com.games.snsutils;

import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Facebook events that SNSConfigManager hands on to the game (registerSNSFacebookListener).
 */
public interface SNSFacebookListener {
	public void onReceiveFBTicket(Message msg);

	public void showFaceBookInviteFriendsList(String notifyName, ArrayList<HashMap<String, Object>> friends, SNSFBFriendListListener listener, Object extra);

	public void setUserProfile(String name, String gender, String imageURL);

	public void setUserProfile(String name, String gender, String imageURL, String extra);

	public void setFbPlayerInfo(String fbid, String value);
}
