/*
 * A single lazily created instance runs Graph requests through graph(), which either answers an
 * error object or passes the parsed response to a GraphResult continuation. Continuations filter
 * or merge the "data" arrays and answer through answer(). As side effects, the counters
 * noPlayGamedNum, giftNum and invitedNum are updated and later read back by the getters. Dialog
 * outcomes reach the registered callbacks through callbackManager, so the host must forward
 * onActivityResult. Today's gift recipients are kept in the config manager's stored values so
 * getCanSendGiftFriends can exclude them.
 */
package com.games.snsutils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.games.apphelperbase.SNSGameHelperBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's Facebook friends, invites, gifts and feed. Every answer goes back to the game on its
 * GL thread as (notify name, JSON data) through SNSGameHelperBase.onGetInviteFriends.
 */
public class FBOperationHelper {
	/**
	 * sendFaceBookGift writes these values as "type" into each request's data string and isGift
	 * reads them back, so changing them makes requests sent with the old value unrecognised.
	 */
	public static final int REQUEST_TYPE_INVITE = 1;
	public static final int REQUEST_TYPE_GIFT = 2;
	/** The notify name of a feed's outcome, the name of the game's share command. */
	public static final String FEED_NOTIFY = "facebook_share";

	/**
	 * Created by getHelper on first use; the counters and callbackManager live on this one object.
	 */
	private static FBOperationHelper helper = null;

	/** 1 = the next sendFaceBookGift is an invite, 2 = a gift */
	public int m_requestType = 0;

	/**
	 * In-memory only: noPlayGamedNum is set by getInviteFriends and getAllFriends, giftNum by
	 * getReceiveGiftFriends and lowered by takeGiftFriends, and invitedNum only grows as invites
	 * succeed.
	 */
	private int noPlayGamedNum = 0;
	private int giftNum = 0;
	private int invitedNum = 0;
	/**
	 * Shared by the request and share dialogs; their callbacks fire only when onActivityResult
	 * forwards results here.
	 */
	private final CallbackManager callbackManager = CallbackManager.Factory.create();

	public static FBOperationHelper getHelper() {
		if (helper == null)
			helper = new FBOperationHelper();
		return helper;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	/** Hands (notifyName, data) to the game on its GL thread. */
	public void onGetInviteFriends(final String notifyName, final String data) {
		// A null listener or any listener that is not a SNSGameHelperBase fails the instanceof
		// check, and the answer is dropped.
		final SNSGameDataListener listener = SNSConfigManager.getConfigManager().getGameDataListener();
		if (!(listener instanceof SNSGameHelperBase))
			return;
		// Moves the answer from whichever thread delivered the result onto the game's GL thread.
		listener.runOnGLThread(new Runnable() {
			public void run() {
				((SNSGameHelperBase) listener).onGetInviteFriends(notifyName, data);
			}
		});
	}

	/** Friends who don't play yet; their number is getNoPlayGamedNum. */
	public void getInviteFriends(final String notifyName) {
		graph(notifyName, "me/invitable_friends", HttpMethod.GET, new GraphResult() {
			public void done(JSONObject object) {
				// Counts only the entries in this response's data array, while the game receives
				// the whole response including any paging fields.
				noPlayGamedNum = dataOf(object).length();
				onGetInviteFriends(notifyName, object.toString());
			}
		});
	}

	/** Friends who play this game. */
	public void getFriends(String notifyName) {
		graph(notifyName, "me/friends", HttpMethod.GET, null);
	}

	/** Every friend: those who play, then those who could be invited. */
	public void getAllFriends(final String notifyName) {
		// The second request starts only after the first succeeds, and an error in either answers
		// {"error": ...} and stops. With 3 players and 5 invitable friends the answer holds 8
		// entries and noPlayGamedNum becomes 5.
		graph(notifyName, "me/friends", HttpMethod.GET, new GraphResult() {
			public void done(final JSONObject players) {
				graph(notifyName, "me/invitable_friends", HttpMethod.GET, new GraphResult() {
					public void done(JSONObject others) {
						JSONArray all = dataOf(players);
						JSONArray more = dataOf(others);
						for (int i = 0; i < more.length(); i++)
							all.put(more.opt(i));
						noPlayGamedNum = more.length();
						answer(notifyName, all);
					}
				});
			}
		});
	}

	/** Friends who play and haven't been sent a gift today. */
	public void getCanSendGiftFriends(final String notifyName) {
		graph(notifyName, "me/friends", HttpMethod.GET, new GraphResult() {
			public void done(JSONObject object) {
				JSONArray friends = dataOf(object);
				// On a day with no stored gifts the list is empty, so every friend qualifies;
				// matching is by the "id" string.
				List<String> sent = giftedToday();
				JSONArray can = new JSONArray();
				for (int i = 0; i < friends.length(); i++) {
					JSONObject friend = friends.optJSONObject(i);
					if (friend != null && !sent.contains(friend.optString("id")))
						can.put(friend);
				}
				answer(notifyName, can);
			}
		});
	}

	/**
	 * Gift requests other players sent to this user; their number is getGiftNum. Tickets friends
	 * sent back ("ticketReply") go to the game's onReceiveFBTicket on the way.
	 */
	public void getReceiveGiftFriends(final String notifyName) {
		graph(notifyName, "me/apprequests", HttpMethod.GET, new GraphResult() {
			public void done(JSONObject object) {
				JSONArray requests = dataOf(object);
				JSONArray gifts = new JSONArray();
				// Requests whose data has type 2 are gifts; all others are checked for a ticket
				// reply, and data that is not JSON counts as neither.
				for (int i = 0; i < requests.length(); i++) {
					JSONObject request = requests.optJSONObject(i);
					if (request != null && isGift(request))
						gifts.put(request);
					else if (request != null)
						receiveTicket(request);
				}
				giftNum = gifts.length();
				answer(notifyName, gifts);
			}
		});
	}

	/** Takes (deletes) one received gift request. */
	public void takeGiftFriends(final String notifyName, final String msgId) {
		// msgId is used as the Graph path, so the DELETE targets that request object; the counter
		// drops only on success and never below zero.
		graph(notifyName, msgId, HttpMethod.DELETE, new GraphResult() {
			public void done(JSONObject object) {
				if (giftNum > 0)
					giftNum--;
				JSONObject result = new JSONObject();
				try {
					result.put("msgid", msgId);
					result.put("success", 1);
				} catch (JSONException e) {
				}
				onGetInviteFriends(notifyName, result.toString());
			}
		});
	}

	/** Another player's score (coins) in this game. */
	public void getUserCoins(String notifyName, String userId) {
		// No continuation, so the raw Graph response goes to the game unchanged.
		graph(notifyName, userId + "/scores", HttpMethod.GET, null);
	}

	/** Sends an invite (m_requestType 1) or a gift (2) request to the given friends. */
	public void sendFaceBookGift(final String notifyName, JSONArray friends, String content, String title) {
		// Captured now so a later change to m_requestType cannot alter how this dialog's result is
		// counted.
		final int requestType = m_requestType;
		final List<String> to = new ArrayList<String>();
		// Entries may be objects with "id" or bare id strings; empty ids are skipped, and a null
		// array gives no recipients.
		for (int i = 0; friends != null && i < friends.length(); i++) {
			JSONObject friend = friends.optJSONObject(i);
			String id = friend != null ? friend.optString("id") : friends.optString(i);
			if (id != null && id.length() > 0)
				to.add(id);
		}
		// This JSON travels with the request and is what isGift parses when the recipient lists
		// their requests.
		JSONObject data = new JSONObject();
		try {
			data.put("type", requestType);
			data.put("content", content);
		} catch (JSONException e) {
		}
		GameRequestDialog dialog = new GameRequestDialog(getActivity());
		dialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
			@Override
			public void onSuccess(GameRequestDialog.Result result) {
				// Invites add the recipient count to invitedNum; any other type, including 0,
				// records the recipients as gifted today.
				List<String> recipients = result.getRequestRecipients();
				if (requestType == REQUEST_TYPE_INVITE)
					invitedNum += recipients.size();
				else
					rememberGifted(recipients);
				JSONObject answer = new JSONObject();
				try {
					answer.put("success", 1);
					answer.put("requestId", result.getRequestId());
					answer.put("to", new JSONArray(recipients));
				} catch (JSONException e) {
				}
				onGetInviteFriends(notifyName, answer.toString());
			}

			// Cancel and error give the same answer; the error details are not passed on.
			@Override
			public void onCancel() {
				onGetInviteFriends(notifyName, "{\"success\":0}");
			}

			@Override
			public void onError(FacebookException error) {
				onGetInviteFriends(notifyName, "{\"success\":0}");
			}
		});
		// The title is used as both title and message, so content reaches recipients only inside
		// the data string.
		dialog.show(new GameRequestContent.Builder().setTitle(title).setMessage(title).setData(data.toString()).setRecipients(to).build());
	}

	/**
	 * Shares the feed {name, caption, description, link, picture} through the share dialog; the
	 * outcome reaches the game under FEED_NOTIFY.
	 */
	public void sendFacebookFeed(Bundle feed) {
		ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
		// Link and picture are set only when non-empty, since parsing an empty string would give
		// an unusable URI.
		builder.setContentTitle(feed.getString("name"));
		builder.setContentDescription(feed.getString("description"));
		String link = feed.getString("link");
		if (link != null && link.length() > 0)
			builder.setContentUrl(Uri.parse(link));
		String picture = feed.getString("picture");
		if (picture != null && picture.length() > 0)
			builder.setImageUrl(Uri.parse(picture));
		ShareDialog dialog = new ShareDialog(getActivity());
		dialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
			@Override
			public void onSuccess(Sharer.Result result) {
				// The listener hears of the success before the game gets the answer;
				// JSONObject.quote escapes the post id so the hand-built JSON stays valid.
				SNSConfigManager.getConfigManager().getGameDataListener().onFacebookPublishFeedSuccess();
				onGetInviteFriends(FEED_NOTIFY, "{\"success\":1,\"postId\":" + JSONObject.quote(result.getPostId()) + "}");
			}

			@Override
			public void onCancel() {
				onGetInviteFriends(FEED_NOTIFY, "{\"success\":0}");
			}

			@Override
			public void onError(FacebookException error) {
				onGetInviteFriends(FEED_NOTIFY, "{\"success\":0}");
			}
		});
		// AUTOMATIC leaves the choice of share mode to the dialog.
		dialog.show(builder.build(), ShareDialog.Mode.AUTOMATIC);
	}

	public int getNoPlayGamedNum() {
		return noPlayGamedNum;
	}

	public int getGiftNum() {
		return giftNum;
	}

	public int getInvitedNum() {
		return invitedNum;
	}

	private interface GraphResult {
		void done(JSONObject object);
	}

	/**
	 * Runs one Graph request. A failure answers the game {"error": ...} under notifyName; a success
	 * goes to then, or straight to the game when then is null.
	 */
	private void graph(final String notifyName, String path, HttpMethod method, final GraphResult then) {
		Bundle params = new Bundle();
		// Every request, including scores and DELETE, asks for the fields id, name and picture.
		params.putString("fields", "id,name,picture");
		new GraphRequest(AccessToken.getCurrentAccessToken(), path, params, method, new GraphRequest.Callback() {
			@Override
			public void onCompleted(GraphResponse response) {
				// Errors never reach the continuation, so continuations only handle successful
				// responses.
				if (response.getError() != null) {
					JSONObject error = new JSONObject();
					try {
						error.put("error", response.getError().getErrorMessage());
					} catch (JSONException e) {
					}
					onGetInviteFriends(notifyName, error.toString());
					return;
				}
				if (then != null)
					then.done(response.getJSONObject());
				else
					onGetInviteFriends(notifyName, response.getJSONObject().toString());
			}
		}).executeAsync();
	}

	/**
	 * Wraps a filtered or merged array as {"data": [...]}, dropping any paging fields of the
	 * original responses.
	 */
	private void answer(String notifyName, JSONArray data) {
		JSONObject result = new JSONObject();
		try {
			result.put("data", data);
		} catch (JSONException e) {
		}
		onGetInviteFriends(notifyName, result.toString());
	}

	/**
	 * Never returns null, so callers can loop without checks; a missing object or field gives an
	 * empty array.
	 */
	private static JSONArray dataOf(JSONObject object) {
		JSONArray data = object != null ? object.optJSONArray("data") : null;
		return data != null ? data : new JSONArray();
	}

	private static void receiveTicket(JSONObject request) {
		try {
			// Parses the request's own data string; missing or non-JSON data throws and is
			// ignored.
			JSONObject userInfo = new JSONObject(request.optString("data"));
			if (!"ticketReply".equals(userInfo.optString("action")))
				return;
			// When the payload names no replier, the sender's "from" object is copied in so the
			// game can tell who sent the ticket.
			if (!userInfo.has("replier") && request.has("from"))
				userInfo.put("from", request.optJSONObject("from"));
			Message msg = Message.obtain();
			msg.what = SNSConfigManager.kFacebookNotificationOnReceiveTicket;
			msg.getData().putString("userInfo", userInfo.toString());
			SNSConfigManager.getConfigManager().sendNotification(msg);
		} catch (JSONException e) {
		}
	}

	private static boolean isGift(JSONObject request) {
		try {
			// Missing data gives "", which fails to parse, so such requests are never gifts.
			return new JSONObject(request.optString("data")).optInt("type") == REQUEST_TYPE_GIFT;
		} catch (JSONException e) {
			return false;
		}
	}

	private static Activity getActivity() {
		SNSGameDataListener listener = SNSConfigManager.getConfigManager().getGameDataListener();
		// Dialogs prefer the game helper's activity and fall back to the config manager's context.
		if (listener instanceof SNSGameHelperBase && ((SNSGameHelperBase) listener).getActivity() != null)
			return ((SNSGameHelperBase) listener).getActivity();
		return SNSConfigManager.getConfigManager().getContext();
	}

	private List<String> giftedToday() {
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		List<String> ids = new ArrayList<String>();
		// A stored date other than today empties the list without clearing storage; the stale ids
		// are overwritten at the next rememberGifted.
		if (mgr.getNSDefaultInt("kFBGiftSentDate") != mgr.getTodayDate())
			return ids;
		String sent = mgr.getNSDefaultValue("kFBGiftSentIDs");
		if (sent != null && sent.length() > 0) {
			for (String id : sent.split(","))
				ids.add(id);
		}
		return ids;
	}

	private void rememberGifted(List<String> recipients) {
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		List<String> ids = giftedToday();
		// Appends to today's list without removing duplicates: stored "a,b" plus recipient c is
		// saved as "a,b,c" with today's date.
		ids.addAll(recipients);
		mgr.setNSDefaultInt("kFBGiftSentDate", mgr.getTodayDate());
		mgr.setNSDefaultValue("kFBGiftSentIDs", TextUtils.join(",", ids));
	}
}
