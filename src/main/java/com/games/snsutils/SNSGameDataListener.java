/*
 * Declares what the game must provide to the Java helpers: resource and in-app purchase queries,
 * save-data export, import and checks, social login and friend hooks, UI refresh requests and
 * thread dispatch. Helpers fetch the current implementation from the config manager. The feedback
 * code, for example, posts server replies through runOnGLThread. The integer constants are the
 * codes that the typed resource getters and the config-parameter getter take.
 */
package com.games.snsutils;

import java.util.ArrayList;

import org.json.JSONObject;

public interface SNSGameDataListener {
	/**
	 * Codes for addGameResource and getGameResource; callers pass the raw int, so each value must
	 * stay distinct.
	 */
	public final static int GAME_RESOURCE_TYPE_COIN =1;
	public final static int GAME_RESOURCE_TYPE_LEAF = 2;
	public final static int GAME_RESOURCE_TYPE_EXP = 3;
	public final static int GAME_RESOURCE_TYPE_LEVEL = 4;
	
	/**
	 * The numbering continues from the codes above, so 5 to 8 must not reuse 1 to 4.
	 */
	public final static int GAME_RESOURCE_TYPE_IAP_COIN = 5;
	public final static int GAME_RESOURCE_TYPE_IAP_LEAF = 6;
	public final static int GAME_RESOURCE_TYPE_IAP_PROMO = 7;
	public final static int GAME_RESOURCE_TYPE_LIFE_NUM = 8;
	
	/**
	 * Keys for getGameConfigParam; this numbering starts again at 1, so key 1 here and resource
	 * type 1 are unrelated.
	 */
	public final static int PARAMTYPE_GOOGLEBILLINGPREFIX = 1;
	public final static int PARAMTYPE_SUB_APP_ID = 2;
	public final static int PARAMTYPE_APPSCHEME = 3;
	public final static int PARAMTYPE_GAME_GROUP = 4;
	public final static int PARAMTYPE_APP_KEYWORD = 5;	
	public final static int PARAMTYPE_FACEBOOK_SYCH_FLAG = 6;
	public final static int PARAMTYPE_SAVEDATA_KEY = 7;
	
	/**
	 * Keyed extra data, with an Object form and an int form of the accessors.
	 */
	public void setExtraInfo(String key, Object value);
	public Object getExtraInfo(String key);
	public void setExtraInfoInt(String key, int value);
	public int getExtraInfoInt(String key);

	public void postNewCrossGameCountChangedNotification();
	
	public void setFacebookUserInfo(boolean bLogin, String userId, String userName, String userIconPath);
	public void onFacebookLoginFinished();
	public void onFacebookEachLoginFinished(boolean result);
	public void onFacebookIconDownloadFinished(String userIconPath);
	
	public void requestFriendDataFromMainScene();
	public void onFacebookPublishFeedSuccess();
	public void updateMessageUI(boolean toMain);
	public void updateConfigUI();
	public void updateWorldMapUI();
	public void updateWorldMapNodeUI(String key);
	public void updateUnlimitlifDataAndUI(int maxNum, int curNum, String timeBase, String secRemain);
	
	public String exportToString1();

	public String getSavedDataKeyForType(int type);
	public String getSavedDataCasValueForType(int type);

	public int[] getKeyValuesFromSaveData(String key);

	/**
	 * The boolean results let callers act on a failed write or on data that fails verification.
	 */
	public boolean saveToLocalFile(String data);
	
	public boolean verifySaveData(String data);
	public void saveGame();
	public void loadSaveData();
	public String loadSaveFileData();

	public String exportToString();
	public boolean importFromString(String data);

	public int getTopFarmCurAPIVersion();
	
	public void addGameResource(int type,int delta);
	public int getGameResource(int type);
	
	public int recordPurchaseEvents(String product_id,String price,String currency);
	///////////////Inapp Purchase////////////////////////
	public void buyIAPItem(String itemID);
	public int getIAPItemCount(String itemID);
	public String getIAPItemName(String itemID);
	public int getIAPCoinCount(int index);
	public int getIAPItemPriceInt(String itemID);
	public String getIAPItemPrice(String itemID);
	
	public String getIAPItemLocalPrice(String itemID);//localized price
	public int getIAPItemLocalPriceInt(String itemID);
	
	public JSONObject getIAPItems();//all iap list items
	/**
	 * The outcome arrives with an error code and a transaction ID; onBuyIAPItemFail is a separate
	 * failure hook with no arguments.
	 */
	public void onBuyIAPItem(String itemID,int errorCode, String transactionid);
	public void onBuyIAPItemFail();
	
	public int getIAPLeafCount(int index);
	public int getIAPItemType(String itemID);
	public ArrayList<String> getStoredTransactionIDList();
	public ArrayList<String> getIAPItemIDList();
	public void onAddFreeCoins(int coins);
	public void onAddItem(String itemID,int index);
	
	public void onReceivedFrdRequest(String requestid, String message);
	//////////////alipay//////////////////////////
	public void purchaseAlipay(String totalAmount);
	
	
	//////////////////////////////////////////////
	
	public int getKakaoInviteCount();
	public void addKakaoFriend(String uids, String uid, int nickname, int profileURL);
	public void removeAllKakaoFriend();
	public boolean setGameDataStr(String gamedata);
	public boolean isGameLoaded();
	public void kakaoLogoutFinishedFile();
	public void noticeLoginStateAPUS();
    public void callJavaFunction(String param);
    public String getLanguageCode();
    public void showDialog(String title,String content);
    public void showLoadingDialog();
    public void hideLoadingDialog();

    public JSONObject getCustomInfoForFacebookRanking();
    
    public void onGameCenterSignIn(String sign);

	public void onVoiMuteStateChanged(boolean isOpen);
	
	public void onJoinVoiChannel(boolean success);
    
    public String callJavaFunctionReturn(String param);
    public void updateGooglePlayButtons(int status);    
    public String getUID(); 
    public String getUserName();    
    public int getUserIcon();
    public void setGameDataFB(String gamedata);
    public int getServerKey();
    public void bindSNSId(String openId, String signature);
    
    public void postRequestNative(int requestId);
    public String getGoogleLicenseKey();
    
    /**
     * The feedback code delivers server replies through runOnGLThread, so an implementation that
     * ran the task inline would reach the game off its GL thread.
     */
    public void runOnUIThread(Runnable r);
    public void runOnGLThread(Runnable r);
    
    public void applovingPause();
    public void applovingResume();
    
    /**
     * Takes one of the PARAMTYPE keys declared above.
     */
    public String getGameConfigParam(int key);
    public int getNewPlayChargeCount();
	public void beginSyncWithServerForNewAccount();
	public int getWorldIndexNative();
	public int getKakaoMessageStampNative();
	public void postNotificationTo2dx(String params);
	
	public String getResolutionDir();
	public void onExitChannel(boolean success);
	
	public void addFBMessage(String title,String caption, String text,String imageUrl,String actionName);
	public void clearFBMessage();
	
}
