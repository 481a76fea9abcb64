/*
 * Connects the native game engine with Android services: it registers itself with the config
 * manager, server helper, Facebook helper and remote-file loader, and it forwards results to the
 * engine through the native methods declared below. Shared state sits in fields. iapItemList maps
 * item IDs to item rows, couponsList and m_remoteMachines hold downloaded config, and extraInfo is
 * the JSON persisted as the save file. setSlotsCasino or initSession must run first, because most
 * methods dereference configManager or slotsCasino. A purchase goes from buyIAPItem to a billing
 * plugin, then back through onBuyIAPItem to onBuyIAPItemNative on the GL thread, which records the
 * transaction, applies any coupon and saves.
 */
package com.games.apphelperbase;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.games.apphelper.SplashActivity;
import com.games.snsutils.AdHelperAdMob;
import com.games.snsutils.Base64;
import com.games.snsutils.Base64DecoderException;
import com.games.snsutils.CSVReader;
import com.games.snsutils.DESUtil;
import com.games.snsutils.FBOperationHelper;
import com.games.snsutils.MD5Util;
import com.games.snsutils.PlistHandler;
import com.games.snsutils.SNSApplicationListener;
import com.games.snsutils.SNSBindMailHelper;
import com.games.snsutils.SNSConfigManager;
import com.games.snsutils.SNSFBFriendListListener;
import com.games.snsutils.SNSFacebookHelper;
import com.games.snsutils.SNSFacebookListener;
import com.games.snsutils.SNSFeedbackActivity;
import com.games.snsutils.SNSFileUtil;
import com.games.snsutils.SNSGameDataListener;
import com.games.snsutils.SNSGoogleBillingHelper;
import com.games.snsutils.SNSJNIHelper;
import com.games.snsutils.SNSLoadItemsRequest;
import com.games.snsutils.SNSPromotionViewController;
import com.games.snsutils.SNSServerHelper;
import com.games.snsutils.SNSStatsHelper;
import com.games.snsutils.SNSStringUtil;
import com.games.snsutils.ZLibUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.SAXException;

/**
 * Abstract only because subclasses must supply getGoogleLicenseKey. Every other listener method
 * has a default here, and many of those are empty hooks for subclasses to override.
 */
public abstract class SNSGameHelperBase implements SNSGameDataListener,SNSApplicationListener,SNSFacebookListener,SNSLoadItemsRequest.SNSLoadItemsListener
{
    /**
     * Resource type codes returned by getIAPItemType for booster, collection and key items. Coins
     * and gems use the literals 1 and 2 in the same scheme, and addGameResource passes these codes
     * straight to the engine.
     */
    public static final int RESOURCE_TYPE_BOOSTER_X3 = 101;
    public static final int RESOURCE_TYPE_BOOSTER_X5 = 102;
    public static final int RESOURCE_TYPE_BOOSTER_X10 = 103;
    public static final int RESOURCE_TYPE_COLLECTION_ITEM = 104;
    public static final int RESOURCE_TYPE_MACHINE_KEY = 105;   
    
    /**
     * Set only by initSession. startGameScene and getServerKey dereference it, so both need
     * initSession to have run.
     */
    protected SplashActivity loadingActivity = null;
    /**
     * Set only by setSlotsCasino. runOnUIThread, buyIAPItem and the Facebook friend calls post to
     * it, so these need setSlotsCasino to have run.
     */
    protected AppActivity slotsCasino = null;
    /**
     * Everything persisted in the save file under "extInfo": the iapList and pendingIAP
     * transaction arrays, totalPay, coupon versions and unlock-ticket sender lists. loadSaveData
     * replaces it and exportToString writes it back.
     */
    protected JSONObject extraInfo = null;
    /**
     * Item ID to item row (ItemName, Price, Quantity, BaseQuantity, BonusRate and so on). Loaded
     * lazily by the getters, replaced by loadIapItemList or initWithIapIDs.
     */
    protected JSONObject iapItemList = null;
    protected JSONObject couponsList = null;
    /**
     * Machine ID to remote-file info, read by isRemoteMachineFileLoaded. It starts as an empty
     * object and loadRemoteFiles can set it to null.
     */
    protected JSONObject m_remoteMachines = null;
    /**
     * Only used when the billing result carries the test product ID, so that onBuyIAPItemNative
     * can look up a real item.
     */
    protected String curItemID = null;
    protected SNSConfigManager configManager = null;
    /**
     * Holds the save file's "data" field between loadSaveData and onGameSceneLoaded, so the engine
     * gets it only once its game scene exists.
     */
    private String loadedGameData = null;
    int clickOfferButtonCount = 0;
    //根据保存的手动下载信息开始下载远程文件
    Handler downloadRemoteFile_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The key must match the one downloadRemoteFile checks, e.g. file "m12" uses
            // "manual-info-m12".
            String key = String.format("manual-info-%s", msg.obj);
            String info = configManager.getNSDefaultValue(key);
            if (info == null || info.length() == 0) {
                return;
            }
            JSONObject infoJson;
            try {
                infoJson = new JSONObject(info);
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            // The stored info must hold remoteVer as a numeric string, e.g. "3", because it is
            // parsed with parseInt.
            int remoteVer = Integer.parseInt(infoJson.optString("remoteVer"));
            String fileName = infoJson.optString("fileName");
            SNSLoadItemsRequest.getSNSLoadItemsRequest().downloadRemoteFileManual(fileName, remoteVer);
            // Clearing the key after starting the download makes later downloadRemoteFile calls
            // for the same name return false, so each saved request runs once.
            configManager.setNSDefaultValue(key, null);
        }
    };
    String serverUrl = "http://bonus.example/";
    public int countSort = 0;
    /**
     * Cache of machine ID (as a string) to decrypted payout table, filled on the first
     * readRemotePayout that finds valid entries. Once it is non-empty the file is never read
     * again.
     */
    JSONObject dictPayout = new JSONObject();
    
    /**
     * Called when the game activity is ready. It repeats the listener registration of initSession,
     * so the same object stays registered after the splash activity is gone.
     */
    public void setSlotsCasino(AppActivity slotsCasino) {
    	this.slotsCasino = slotsCasino;
    	configManager = SNSConfigManager.getConfigManager();
    	SNSServerHelper.getHelper().setAppDelegate(this);
    	SNSConfigManager.getConfigManager().setGameDataListener(this);
    	SNSConfigManager.getConfigManager().registerSNSFacebookListener(this);
    	SNSLoadItemsRequest.getSNSLoadItemsRequest().setSNSLoadItemsListener(this);
    }
    public Activity getActivity()
    {
    	return this.slotsCasino;
    }
    
    /**
     * Splash-time setup. It gives the config manager the splash activity as its context before any
     * config or save file is read, then registers this object as listener for the server helper,
     * config manager and remote-file loader.
     */
    public void initSession(SplashActivity splashActivity)
    {
    	loadingActivity = splashActivity;
    	configManager = SNSConfigManager.getConfigManager();
    	configManager.setContext(splashActivity);
    	SNSServerHelper.getHelper().setAppDelegate(this);
    	SNSConfigManager.getConfigManager().setGameDataListener(this);
    	SNSConfigManager.getConfigManager().registerSNSFacebookListener(this);
    	SNSLoadItemsRequest.getSNSLoadItemsRequest().setSNSLoadItemsListener(this);
    }
    
    /**
     * Used only when PLATFORM_CURRENT is 0. skuIDs is a JSON array of item objects that is
     * re-keyed by googleProductId and replaces iapItemList wholesale, e.g.
     * [{"googleProductId":"coin1","Price":"5"}] becomes {"coin1":{...}}.
     */
    public void initWithIapIDs(String skuIDs)
    {
    	try {
    		if (SNSConfigManager.PLATFORM_CURRENT == 0) {
    			
    			JSONObject dict = new JSONObject();
    			JSONArray aryIDs = new JSONArray(skuIDs);
    			for (int i = 0; i < aryIDs.length(); i++) {
    				JSONObject item = aryIDs.optJSONObject(i);
    				dict.put(item.optString("googleProductId"), item);
    				
    			}
    			iapItemList = dict;
    			
    			SNSConfigManager.getConfigManager().logErrorInfo("fileHash:" + iapItemList.toString());
    			try {
    				// A failure to start the billing service is caught here, so the item list
    				// installed above stays in place.
    				SNSGoogleBillingHelper.getHelper().startGoogleBillingService(slotsCasino);
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
    		}
    		
    	} catch (JSONException e) {
    		e.printStackTrace();
    	}
    }
    
  //加载内购商品列表
  	private void loadIapItemList()
  	{
  		SNSConfigManager configManager = SNSConfigManager.getConfigManager();
  		configManager.getResourceString("app_name", null);
  		String newConfigPath = configManager.getConfigPath() + "/item_iapitemlist_new";	
  		File configFile = new File(newConfigPath);
  		if (configFile.exists() && 
  			(SNSConfigManager.PLATFORM_CURRENT == 0 
  			|| SNSConfigManager.PLATFORM_CURRENT == 1
  			|| SNSConfigManager.PLATFORM_CURRENT == 14)) 
  		{
  		
  			String str = configManager.readHashedSaveData(newConfigPath);
  			if (str != null) {
  				try {
					JSONArray list = new JSONArray(str);
					iapItemList = new JSONObject();
					for (int i = 0; i < list.length(); i++)
					{
						JSONObject jsonObject = list.optJSONObject(i);
						iapItemList.putOpt(jsonObject.optString("ID"), jsonObject);
					}
					// Returning here skips setGoldsAmount, so the native call below runs only
					// after the CSV fallback.
					return ;
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
  			}
  		}
  		
  		int resID = configManager.getResourceID("iapitemlist", "raw");
  		// Platforms 4 and 7 read their own bundled list instead of iapitemlist.
  		if (SNSConfigManager.PLATFORM_CURRENT == 4 || 
  				SNSConfigManager.PLATFORM_CURRENT == 7 ) 
  		{
  			resID = configManager.getResourceID("iapitemlist_maxis", "raw");
  		}
      	// Opened outside the try, so a missing resource ID propagates to the caller instead of
      	// being swallowed.
      	InputStream iapItemFile = configManager.getContext().getResources().openRawResource(resID);      	

      	// Any read or parse failure is swallowed, and iapItemList keeps whatever it held before.
      	try {
      		InputStreamReader reader  = new InputStreamReader(iapItemFile, "UTF-8");
      		iapItemList = CSVReader.readCSVFileIntoDictionary(reader, ',');
      		
      		configManager.logErrorInfo("fileHash:" + iapItemList.toString());
  			reader.close();
  			iapItemFile.close();
      		
  		} catch (Exception e) {
  		}
  		// The check also passes when the CSV read failed but an older list was already loaded.
  		if (iapItemList != null) {
  			setGoldsAmount();
  		}
  	}
  	
  //加载优惠券
  	private void loadCouponsList()
  	{
  		SNSConfigManager configManager = SNSConfigManager.getConfigManager();
  		String newConfigPath = configManager.getConfigPath() + "/item_coupons_new";	
  		String str = configManager.readHashedSaveData(newConfigPath);
  		if (str == null) {
  			return;
  		}
  		JSONArray tmpList = null;
  		try {
  			tmpList = new JSONArray(str);
  		} catch (JSONException e) {
  			e.printStackTrace();
  		}
  		if (tmpList == null) {
  			return ;
  		}
  		couponsList = new JSONObject();
  		for (int i = 0; i < tmpList.length(); i++)
  		{
  			JSONObject jsonObject;
  			try {
  				jsonObject = tmpList.getJSONObject(i);
  				couponsList.putOpt(jsonObject.optString("ID"), jsonObject);
  			} catch (JSONException e) {
  				e.printStackTrace();
  			}
  		}
  	}
  	
  	//判断是否为子包的机格
  	private boolean isSubApp(int machineID, String subVer)
  	{
  		if (subVer == null || subVer.length() == 0 || subVer.equals("all"))
  		{
  			return true;
  		}
  		else 
  		{
			String[] tmpList = subVer.split(",");
			for (String str : tmpList)
			{
				if (Integer.parseInt(str) == machineID)
				{
					return true;
				}
			}
			return false;
		}
  	}
  	/**
  	 * The file holds an object whose "item_remotefiles" property maps machine IDs to file info. If
  	 * that property is absent, optJSONObject leaves m_remoteMachines null, which
  	 * isRemoteMachineFileLoaded treats as no machines.
  	 */
  	private void loadRemoteFiles() {
        SNSConfigManager configManager = SNSConfigManager.getConfigManager();
        String config_path = configManager.getConfigPath() + "/item_remotefiles";
        String configContent = configManager.readHashedSaveData(config_path);
        if (configContent == null) return;
        
        try {
            JSONObject dictContent = new JSONObject(configContent);
            m_remoteMachines =  dictContent.optJSONObject("item_remotefiles");
            configManager.logErrorInfo("loadRemoteFiles run");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
  //获取内购商品
  	@Override
  	public JSONObject getIAPItems() 
  	{
  		return iapItemList;
  	}
  	/**
  	 * Loads the list on first use and returns it serialised as JSON, keyed by item ID.
  	 */
  	public String getIAPItemsString()
  	{
  		if (iapItemList == null)
  		{
  			Log.d("IAPERR", "SNSGameHelperBase.java:iapItemList is null");
  			loadIapItemList();
  		}
  		return iapItemList.toString();
  	}
  	@Override
  	public ArrayList<String> getIAPItemIDList() 
  	{
  		if (iapItemList == null)
  		{
  			return null;
  		}
  		
  		ArrayList<String> tmpList = new ArrayList<String>();
		Iterator iterator = iapItemList.keys(); 
		while(iterator.hasNext()) { 
			String key = (String) iterator.next(); 
			tmpList.add(key);
		}
  		return tmpList;
  	}
  	//根据商品id获取商品名称
  	@Override
  	public String getIAPItemName(String itemID) 
  	{
  		if (iapItemList == null)
  		{
  			loadIapItemList();
  		}
  		JSONObject tmpJson = iapItemList.optJSONObject(itemID);
  		return tmpJson.optString("ItemName");
  	}
  	
  	//获取商品是金币或游戏币
  	@Override
  	public int getIAPItemType(String iapName) 
  	{
  		if (iapName.equals("coin"))
  		{
  			return 1;
  		}
  		else if (iapName.equals("gem"))
  		{
  			return 2;
  		}
  		else if (iapName.equals("booster"))
  		{
  			return RESOURCE_TYPE_BOOSTER_X3;
  		}
  		else if (iapName.equals("super booster"))
  		{
  			return RESOURCE_TYPE_BOOSTER_X5;
  		}
  		else if (iapName.equals("ultimate booster"))
  		{
  			return RESOURCE_TYPE_BOOSTER_X10;
  		}
  		else if (iapName.equals("collection item"))
  		{
  			return RESOURCE_TYPE_COLLECTION_ITEM;
  		}
  		else if (iapName.equals("slot machine key"))
  		{
  			return RESOURCE_TYPE_MACHINE_KEY;
  		} else {
			return 0;
		}
  	}
  	
  	//获取商品的基本金币数量
  	public int getIAPBaseQuantity(String iapID)
  	{
  		if (iapItemList == null)
  		{
  			loadIapItemList();
  		}
  		JSONObject tmpJson = iapItemList.optJSONObject(iapID);
  		return tmpJson.optInt("BaseQuantity");
  	}
  	
  	@Override
  	public void loadConfigFiles()
  	{
  		loadIapItemList();
        loadCouponsList();
        loadRemoteFiles();
        initChristmasDayMachine();

        setIAPBonusPercent();
  	}
  	
  //获取内购商品优惠比例
  	public void setIAPBonusPercent()
  	{
  		if (iapItemList == null)
  		{
  			loadIapItemList();
  		}
  		if (iapItemList == null)
  		{
  			return;
  		}
  		
  		JSONArray tmpList = iapItemList.names();
  		
  		for (int i = 0; i < tmpList.length(); i++) {
  			String key = null;
  			try {
  				key = tmpList.getString(i);
  			} catch (JSONException e) {
  				e.printStackTrace();
  			}
  			JSONObject jsonObject = iapItemList.optJSONObject(key);
  			Integer.parseInt(jsonObject.optString("BonusRate"));
  		}
  	}
  //获取商品数量
  	@Override
  	public int getIAPItemCount(String itemID)
  	{
  		if (iapItemList == null)
  		{
  			loadIapItemList();
  		}
  		String realItemID = convertAndroidItemID(itemID);
  		JSONObject tmpJson = iapItemList.optJSONObject(realItemID);
  		if (tmpJson == null) return 0;
  		return tmpJson.optInt("Quantity");
  	}
  	/**
  	 * Lowercases with Locale.US so the result does not depend on the device locale. Once the
  	 * prefix matches, replace rewrites every occurrence of "special_gems", e.g. "Special_Gems10"
  	 * becomes "gem10".
  	 */
  	public String convertAndroidItemID(String itemID)
  	{
  		String lowerItemID = itemID.toLowerCase(Locale.US);
  		if (lowerItemID.startsWith("special_gems"))
  		{
  			lowerItemID = lowerItemID.replace("special_gems", "gem");
  		}
  		return lowerItemID;
  	}
  //设置购买的商品
  	private String pendingParam = null;
  	@Override
  	public void buyIAPItem(String itemID)
  	{
	  		int dash = itemID.lastIndexOf(".");
	  		if (dash >= 0)
	  		{
	  			itemID = itemID.substring(dash + 1);
	  		}
        // Ends any pending HandlerThread from an earlier purchase before a new purchase starts.
        // onDestroy calls it too.
        onBuyIAPItemFinished();
  		final String itemId = convertAndroidItemID(itemID);
        pendingParam = itemId;
  		if (SNSConfigManager.PLATFORM_CURRENT == 0)
  		{
  			slotsCasino.runOnUiThread(new Runnable() {
  	            public void run() {
  	                
  	            	try {
						// An IllegalStateException from the billing helper only shows a short
						// retry toast. No failure callback reaches the engine.
						SNSGoogleBillingHelper.getHelper().buyItem(pendingParam);
					} catch (IllegalStateException e) {
						Toast.makeText(slotsCasino, "Please retry in a few seconds.", Toast.LENGTH_SHORT).show();
					}
  	            }
  	        });
  		} else if (SNSConfigManager.PLATFORM_CURRENT == 1) {
  			//Amazon平台不在此处发起购买
  		}
        else if (SNSConfigManager.PLATFORM_CURRENT == 14) {
        	slotsCasino.runOnUiThread(new Runnable() {
  	            public void run() {
  	                
  	            	SNSConfigManager.callPluginMethod("APUSHelper", "getHelper", "buy",pendingParam );
  	               	
  	            }
  	        });
  			
  		}else if (SNSConfigManager.PLATFORM_CURRENT == 4) {
  	        slotsCasino.runOnUiThread(new Runnable() {
  	            public void run() {
  	            	// Activity.runOnUiThread runs the action at once when it is already on the UI
  	            	// thread, so this inner call executes directly inside the outer one.
  	            	slotsCasino.runOnUiThread(new Runnable() {
  	                    public void run() {
  	                    	SNSConfigManager.callPluginMethod("SNSMaxisBillingHelper", "getHelper", "buyItem", itemId);
  	            		}
  	            	});
  	            }
  	        });
  		}
  		
  		else if (SNSConfigManager.PLATFORM_CURRENT == 5) {
  			slotsCasino.runOnUiThread(new Runnable() {
  	            public void run() {
  	            	// On platform 5, a positive new-player charge count from the engine replaces
  	            	// the requested item with "coin15".
  	            	if (getNewPlayChargeCountNative() > 0 ) {//首充
  	            		
  	            		SNSConfigManager.callPluginMethod("SNSCYPayHelper", "getHelper", "buyItem","coin15");
  	            	}else {
  	            		SNSConfigManager.callPluginMethod("SNSCYPayHelper", "getHelper", "buyItem",itemId);
						
					}
  	            	
  	            }
  	        });
  		}
  		else if (SNSConfigManager.PLATFORM_CURRENT == 7) {
  			slotsCasino.runOnUiThread(new Runnable() {
  	            public void run() {
  	            	SNSConfigManager.callPluginMethod("SNSMolBillingHelper", "getHelper", "buyItem", itemId);	            	
  	            }
  	        });
  		}else if (SNSConfigManager.PLATFORM_CURRENT == 8) {
  			slotsCasino.runOnUiThread(new Runnable() {
  	            public void run() {
  	            	SNSConfigManager.callPluginMethod("SNSParbatFtmBillingHelper", "getHelper", "buyItem", itemId);	            	
  	            }
  	        });
  		}
        else if (SNSConfigManager.PLATFORM_CURRENT == 9) {
            slotsCasino.runOnUiThread(new Runnable() {
                public void run() {
                    SNSConfigManager.callPluginMethod("SNSParbatThaiBillingHelper", "getHelper", "buyItem", itemId);
                }
            });
        }
        else if (SNSConfigManager.PLATFORM_CURRENT == 11) {
            slotsCasino.runOnUiThread(new Runnable() {
                public void run() {
                    SNSConfigManager.callPluginMethod("SNSPaypalBillingHelper", "getHelper", "buyItem", itemId);
                }
            });
        }
  	}
    public void onBuyIAPItemFinished() {
        if (pendingThread != null) {
            pendingThread.quit();
            pendingThread = null;
        }
    }
    
    //获取内购商品的价格
  	@Override
  	public int getIAPItemPriceInt(String productID)
  	{
  		if (iapItemList == null)
  		{
  			loadIapItemList();
  		}
  		JSONObject tmpJson = iapItemList.optJSONObject(productID);
  		if (tmpJson == null) return 0;
  		return tmpJson.optInt("Price");
  	}
  	//获取内购商品的价格字符串
  	@Override
  	public String getIAPItemPrice(String productID)
  	{
  		if (iapItemList == null)
  		{
  			loadIapItemList();
  		}
  		JSONObject tmpJson = iapItemList.optJSONObject(productID);
  		if (tmpJson == null) return null;
  		return "$" + String.valueOf(tmpJson.optInt("Price") - 1) + ".99";
  	}

    //获取内购商品的价格字符串
    public String getIAPItemPriceWithoutD(String productID)
    {
        if (iapItemList == null)
        {
            loadIapItemList();
        }
        JSONObject tmpJson = iapItemList.optJSONObject(productID);
        if (tmpJson == null) return null;
        return String.valueOf(tmpJson.optInt("Price") - 1) + ".99";
    }
    
  	
  //获取内购时记录的交易id列表
  	@Override
  	public ArrayList<String> getStoredTransactionIDList() 
  	{
  		JSONArray transactionList = extraInfo.optJSONArray("iapList");
  		if (transactionList == null)
  		{
  			return null;
  		}
  		ArrayList<String> tmpList = new ArrayList<String>();
  		for (int i = 0; i < transactionList.length(); i++)
  		{
  			JSONObject jsonObject = transactionList.optJSONObject(i);
  			if (jsonObject != null)
  			{
  				tmpList.add(jsonObject.optString("tid"));
  			}
  		}
  		return tmpList;
  	}
  	
  	/**
  	 * Both objects start empty so the extra-info getters and remote-machine checks work before any
  	 * file is loaded.
  	 */
  	public SNSGameHelperBase()
  	{
  		extraInfo = new JSONObject();	
  		m_remoteMachines = new JSONObject();
  	}

    @Override
    public void loadSaveData()
    {
        loadedGameData = null;
    	SNSConfigManager configManager = SNSConfigManager.getConfigManager();
        String saveFileName = configManager.getSaveFileName();
        boolean isExist = configManager.isUserInnerExists(saveFileName);
        
        // Every path through this method calls setGameData(null). Real game data reaches the
        // engine only later, through onGameSceneLoaded.
        if (!isExist) {
        	//如果没有存档数据
        	setGameData(null);
            return;
        }
        
        try {
            FileInputStream fileInputStream = configManager.getContext().openFileInput(saveFileName);            
            String text = SNSFileUtil.readTextFromInputStream(fileInputStream);
            if (!configManager.verifySaveDataWithHash(text))
            {
            	configManager.logErrorInfo(saveFileName + " is corrupt, refuse to read it.");
            	setGameData(null);
            	return;
            }
            String newText = configManager.stripHashFromSaveData(text);
        	JSONObject jsonObject = new JSONObject(newText);
        	
            extraInfo = jsonObject.optJSONObject("extInfo");
            if (extraInfo == null)
            {
            	extraInfo = new JSONObject();
            }
            // optString gives "" when the field is absent. Files written by exportToString contain
            // only extInfo, so they load as "" here rather than null.
            loadedGameData = jsonObject.optString("data");
            
            setGameData(null);
            configManager.logErrorInfo("load game data ok:" + newText);
        } catch (Exception e) {
        	setGameData(null);
        	configManager.logException(e);
        }
    }

    /**
     * Passes the buffered save data to the engine once, then clears it so a second scene load does
     * not pass it again.
     */
    public void onGameSceneLoaded() {
        if (loadedGameData != null) {
            setGameData(loadedGameData);
            loadedGameData = null;
        }

        updateUnlockTicketStatus();
    }

	@Override
	public void startGameScene() {
		loadingActivity.startGameScene();
	}
	
    public void onStart() {
    	onResumeFromBackgroundNative();
    }
	
	//进入后台时的处理
	public void onGoesBackground()
	{
		SNSServerHelper.getHelper().onApplicationGoesBackground();
	}
	
	//回到前台时的处理
	public void onGoesForground()
	{
		runOnUIThread(new Runnable() {
            public void run() {
            	SNSServerHelper.getHelper().onApplicationGoesForground();
            }
        });
		
		loadConfigFiles();
		
		//回到游戏
		onResumeFromBackgroundNative();
	}
	
	public void onResume() {
		runOnUIThread(new Runnable() {
            public void run() {
            	SNSServerHelper.getHelper().onResume();
            }
        });
	}
    public void onPause() {
    	runOnUIThread(new Runnable() {
            public void run() {
            	SNSServerHelper.getHelper().onPause();
            }
        });
    }
	//获取额外信息数据
	@Override
	public Object getExtraInfo(String key)
	{
		if (extraInfo == null || key == null)
		{
			return null;
		}
		return extraInfo.opt(key);
	}
	
	@Override
	public int getExtraInfoInt(String key)
	{
		if (extraInfo == null || key == null)
		{
			return 0;
		}
		return extraInfo.optInt(key);
	}
	
	//设置额外信息数据
	@Override
	public void setExtraInfo(String key, Object value)
	{
		if (key == null)
		{
			return;
		}
		if (extraInfo == null)
		{
			extraInfo = new JSONObject();
		}
		try {
			extraInfo.put(key, value);
		} catch (Exception ex) {
		}
	}
	
	@Override
	public void setExtraInfoInt(String key, int value)
	{
		if (key == null)
		{
			return;
		}
		if (extraInfo == null)
		{
			extraInfo = new JSONObject();
		}
		try {
			extraInfo.put(key, value);
		} catch (Exception ex) {
		}
	}
	
	@Override
	public void addGameResource(int resourceType, int amount) 
	{
		addGameResourceNative(resourceType, amount);
	}
    @Override
    public void onAddFreeCoins(int amount)
    {
        // Credits free coins as resource type 1, the code getIAPItemType uses for "coin".
        addGameResource(1, amount);
    }
    
//添加钻石
	@Override
	public void onBuyIAPItem(final String transactionID, final int quantity, final String tid)
	{
        runOnGLThread(new Runnable() {
            public void run() {
                onBuyIAPItemNative(transactionID, quantity, tid);
            }
        });
	}
	@Override
	public void onBuyIAPItemFail()
	{
		runOnGLThread(new Runnable() {
            public void run() {
            	callLuaPurchaseCallbackNative(null);
            }
        });
	}
	/**
	 * Credits one completed purchase. The item row is found by transactionID, and the transaction
	 * is parked if the item is unknown. Otherwise a repeated tid is rejected, then the sale is
	 * recorded in extraInfo and stats. The method works out the quantity with bonuses, applies a
	 * coupon for coin or gem items, saves the game and reports to plugins.
	 */
	public void onBuyIAPItemNative(String transactionID, int quantity, String tid)
	{
	    SNSConfigManager configManager = SNSConfigManager.getConfigManager();
		//获取内购的物品列表
  		if (iapItemList == null)
  		{
  			loadIapItemList();
  		}

  		//获取购买的物品id
  		String itemID = transactionID;//在测试时，替换为curItemID
		// The test product ID is swapped for curItemID so a test purchase credits a real item.
		if (transactionID.equals("android.test.purchased"))
		{
			itemID = curItemID;
		}
  		JSONObject tmpJson = iapItemList.optJSONObject(itemID);
        // This {itemID, tid} record is what later goes into either pendingIAP or iapList.
        JSONObject trans = new JSONObject();
        try {
            trans.put("itemID", itemID);
            trans.put("tid", tid);
        } catch (Exception e) {

        }

		String okButton = configManager.getLocalizedString("OK", "OK");
		String[] buttons = new String[]{okButton};
		
		//错误的itemID，无法加钻、加自由币
  		if (tmpJson == null) 
  		{
  			// An unknown item is not credited. Its record goes into pendingIAP and an alert names
  			// the SKU. This path does not call saveGame.
  			JSONArray transactionList = extraInfo!=null?extraInfo.optJSONArray("pendingIAP"):null;
  			if (transactionList == null)
  			{
  				transactionList = new JSONArray();
  			}

            try {
                transactionList.put(trans);
                extraInfo.put("pendingIAP", transactionList);
            } catch (Exception ex){

            }
	  		configManager.showAlertDialog("Invalid SKU" + itemID, "No item found:" + itemID, buttons, null);
	  		return;
  		}
  		// Price is a whole-unit integer. Totals and stats below turn it into cents one under the
  		// next unit.
  		int price = tmpJson.optInt("Price");

  		JSONArray transactionList = extraInfo.optJSONArray("iapList");
  		if (transactionList == null)
  		{
  			transactionList = new JSONArray();
  		}
        configManager.logErrorInfo("transactionList:" + transactionList.toString());
  		
  		//防止重复加币
  		try {
  			// Scans newest first. An empty tid never counts as a duplicate, so it is always
  			// credited. A repeated non-empty tid returns before anything is recorded, credited or
  			// saved.
  			boolean duplicated = false;            
  			int count = transactionList.length();
  			for (int i = count - 1; i >= 0; i--)
  			{
  				JSONObject recorded = transactionList.optJSONObject(i);
                String recordedTid = recorded.optString("tid");
  				if (recordedTid.equals(tid) && tid.length() > 0) {
                    duplicated = true;
                    break;
                }
  			}
            if (duplicated) {
                configManager.logErrorInfo("duplicate tid:" + tid);
                return;
            }
            transactionList.put(trans);
            extraInfo.put("iapList", transactionList);

            int totalAmount = getExtraInfoInt("totalPay");
            // Adds the price in cents one under the whole amount, e.g. price 5 adds 499 and moves
            // totalPay from 0 to 499.
            setExtraInfoInt("totalPay", totalAmount + price * 100 - 1);

            //记录到统计服务器
            int totalPrice = price * 100 - 1;
            SNSStatsHelper.getHelper().logPayment(totalPrice, itemID, tid);

        }
    	catch (Exception ex) {

        }

  		int itemQuantity = tmpJson.optInt("Quantity");
		
		//传入数量大于0时使用传入数量
		if (quantity > 0)
        {
        	itemQuantity = quantity;
        }
  		// The special bonus is added and the sum truncated, e.g. Quantity 1000 with a bonus of
  		// 150.5 gives 1150.
  		double bonus = configManager.getSpecialIapBonusAmount(itemID, itemQuantity);
        int dquantity = (int)(itemQuantity + bonus);

        // A positive new-player charge count from the engine replaces the computed quantity
        // entirely.
        int newCustomerCount = getNewPlayChargeCountNative();
        if (newCustomerCount > 0) {
			dquantity = newCustomerCount;
		}

        // Queued on the GL thread, so it runs after this method returns even though the method
        // already runs there.
        runOnGLThread(new Runnable() {
            public void run() {
                setNewPlayOverOneDayNative();
            }
        });

        JSONObject itemInfo = iapItemList.optJSONObject(itemID);
  	
        String itemName = itemInfo.optString("ItemName");
        
		final String l10nItemName = configManager.getLocalizedString(itemName, itemName);

        int itemType = getIAPItemType(itemName);

        // The engine's purchase callback receives the item ID before the coupon bonus below is
        // credited.
        callLuaPurchaseCallbackNative(itemID);
		
		String localized_plural_word = SNSStringUtil.getPluralWord(itemName, dquantity);
		String message = "You just bought " + dquantity + " " + localized_plural_word + " successfully!";
		
		// For the item whose plural word is "vips", the count comes from the item's lottery column
		// instead of the computed quantity.
		if (localized_plural_word.equals("vips")) {
			message = "You just bought " + itemInfo.optInt("lottery") + " " + localized_plural_word + " successfully!";
		}
		if (configManager.getLanguageEnv().equals("zh-TW")) {
			message = "\ufffd\ufffd\ufffd\ufffd\ufffd\u3086\ufffd\u51e4\u62f7\u951f\u59d0\ufffd\u30ef\u62f7\ufffd\ufffd\ufffd\ufffd\ufffd\u70fd\ufffd\ufffd\ufffd\ufffd\u3086\ufffd\u70fd\ufffd\ufffd\ufffd\ufffd\u3086\ufffd\u70fd\ufffd\ufffd\ufffd\ufffd\ufffd\u951f\u89e3\ufffd\ufffd\u951f\u82a5\ufffd\u5321\u62f7\u951f\ufffd "
					+ dquantity + " " + l10nItemName + "!";
		}
                            
        //加币
		int coinAmount = 0;
		long bonusAmount = 0;
        // Coupons apply only to coin (1) and gem (2) items. The rate is a percent computed in long
        // arithmetic, e.g. 1000 coins at rate 20 gives a bonus of 200. For these items the coupon
        // is cleared even if no coupon info is found.
        if (m_couponID != null && (itemType == 1 || itemType == 2)) {
	        JSONObject couponObject = getCouponInfo(m_couponID);
	        if (couponObject != null)
	        {	        	
	            coinAmount = Integer.parseInt(couponObject.optString("rate"));
	            bonusAmount = (long) dquantity * coinAmount / 100L;
                // Stores the coupon's version under couponVer-<id> in extraInfo, so it is saved
                // with the game.
                String key = String.format("couponVer-%s", m_couponID);
                String couponVer = couponObject.optString("ver");
                if (couponVer != null) {
                    setExtraInfo(key, couponVer);
                }
	        } 
	        
	        m_couponID = null;
		}
		setIapCollectNumberNative(itemID);
        // The coupon bonus is the only amount this method passes to addGameResource.
        if (bonusAmount > 0)
        {
        	addGameResource(itemType, (int)bonusAmount);
        	message = String.format("%1s As you use a %2s bonus coupon, you got a bonus of %3s %4s.", 
                    message, coinAmount, bonusAmount, localized_plural_word);	
        }
        
        // Persists the iapList, totalPay and coupon-version changes made above.
        saveGame();
        
        try {
            if (slotsCasino != null) {
            	slotsCasino.runOnUiThread(new Runnable() {
		            public void run() {
						// Arithmetic runs before concatenation, so price 5 gives the string
						// "4.99".
						SNSConfigManager.callPluginMethod("AdHelperApplovin", "getHelper", "checkout", slotsCasino, price - 1 + ".99");
		            }
		        });
            }
        	
        	// Only coin and gem purchases are logged as resources, with the final quantity.
        	if (itemType == 1 || itemType == 2)
        	{
                if (slotsCasino != null) {
                	final int coin = dquantity;
                	slotsCasino.runOnUiThread(new Runnable() {
		                public void run() {
		                	SNSStatsHelper.getHelper().logResource(itemType, coin, 1);
		                }
		            });
                }
        	}
  		
        }catch (Exception ex) {

        }
        
	}

    @Override
    public int getNewPlayChargeCount() {
        return getNewPlayChargeCountNative();
    }

    //从服务器返回的json中获取可用优惠券信息的json
	public JSONObject getCouponInfo(String couponID)
	{
		if (couponID == null)
		{
			return null;
		}
		if (couponsList == null)
		{
			return null;
		}
		return couponsList.optJSONObject(couponID);
	}
	
	/**
	 * Accepts every coupon, so getValidCouponList returns all stored entries.
	 */
	private boolean isCouponValid(JSONObject couponObject)
	{
		return true;
	}
	/**
	 * Returns {"couponsObj":[...]} with every coupon row, or null when no coupon file has been
	 * loaded.
	 */
	public String getValidCouponList()
	{
		if (couponsList == null)
		{
			return null;
		}
		JSONObject jsonObject = new JSONObject();
		JSONArray tmpList = new JSONArray();
		
		JSONArray nameList = couponsList.names();
		for (int i = 0; nameList != null && i < nameList.length(); i++)
		{
			String key = null;
  			try {
  				key = nameList.getString(i);
  			} catch (JSONException e) {
  				e.printStackTrace();
  			}
			JSONObject tmpJson = couponsList.optJSONObject(key);
			if (isCouponValid(tmpJson))
			{
				tmpList.put(tmpJson);
			}
		}
		
		try {
			jsonObject.putOpt("couponsObj", tmpList);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return jsonObject.toString();
	}
  	@Override
  	public int getIAPCoinCount(int leaf)
  	{
  		return 0;
  	}
  	@Override
  	public int getIAPLeafCount(int leaf)
  	{
  		return 0;
  	}
  	private native void setGoldsAmount();

    @Override
    public void saveGame()
    {
        configManager.logErrorInfo("save game now");
        String saveData = exportToString();
        if (saveData != null && saveData.length() > 0) {
            saveToLocalFile(saveData);
            try {
                if (slotsCasino != null) {
                    slotsCasino.runOnUiThread(new Runnable() {
                        public void run() {
                            SNSStatsHelper.getHelper().saveStats();
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public boolean facebookLoginBefore()
    {
        return SNSFacebookHelper.getHelper().isLoggedIn();
    }

    public void facebookLogin()
    {
        runOnUIThread(new Runnable() {
            public void run() {
                SNSFacebookHelper.getHelper().login();
            }
        });
    }

    /**
     * Packs the login result as JSON for the engine. Success becomes the string "1" or "0", and
     * type is always "fbLogin".
     */
    @Override
    public void setFacebookUserInfo(boolean success, String uid, String name, String token)
    {
        JSONObject userInfo = new JSONObject();
        try {
            userInfo.put("type", "fbLogin");
            userInfo.put("success", success ? "1" : "0");
            userInfo.put("uid", uid);
            userInfo.put("name", name);
            userInfo.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setFacebookUserInfoNative(userInfo.toString());
    }

    public boolean FaceBookIsLogin()
    {
        return SNSFacebookHelper.getHelper().isLoggedIn();
    }

    /**
     * Expects a JSON object string. Keys missing from it become empty strings in the bundle, and
     * text that is not valid JSON sends nothing.
     */
    public void facebookPublishFeed(final String feedDicStr)
    {
        runOnUIThread(new Runnable() {
            public void run() {
                Bundle bundle = new Bundle();
                JSONObject feedDict;
                try {
                    feedDict = new JSONObject(feedDicStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                bundle.putString("name", feedDict.optString("name"));
                bundle.putString("caption", feedDict.optString("caption"));
                bundle.putString("description", feedDict.optString("description"));
                bundle.putString("link", feedDict.optString("link"));
                bundle.putString("picture", feedDict.optString("picture"));
                FBOperationHelper.getHelper().sendFacebookFeed(bundle);
            }
        });
    }

    public void facebookLogout()
    {
        SNSFacebookHelper.getHelper().logout();
    }

    public void facebookInviteFriend()
    {
        SNSFacebookHelper.getHelper().startAction(2);
    }

    public void facebookInviteOrFeed()
    {
        SNSFacebookHelper.getHelper().startAction(3);
    }

    @Override
    public String exportToString()
    {
        SNSConfigManager configManager = SNSConfigManager.getConfigManager();
        JSONObject saveObject = new JSONObject();
        try {
            saveObject.put("extInfo", extraInfo);
        } catch (Exception e) {
            configManager.logException(e);
        }
        return configManager.addHashToSaveData(saveObject.toString());
    }

    @Override
    public boolean importFromString(String data)
    {
        return saveToLocalFile(data);
    }

    @Override
    public boolean saveToLocalFile(String data)
    {
        SNSConfigManager configManager = SNSConfigManager.getConfigManager();
        String saveFileName = configManager.getSaveFileName();
        try {
            OutputStream outputStream = configManager.getContext().openFileOutput(saveFileName, Context.MODE_PRIVATE);
            SNSFileUtil.writeTextToOutputStream(outputStream, data);
            outputStream.close();
            return true;
        } catch (Exception e) {
            configManager.logException(e);
            return false;
        }
    }

    public void initGameData()
    {
        initGameDataNative();
    }

    /**
     * Every activity result goes to both helpers, server helper first, and each one picks out its
     * own request codes.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data)
    {
        SNSServerHelper.getHelper().onActivityResult(requestCode, resultCode, data);
        FBOperationHelper.getHelper().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Stops any pending purchase thread and the server helper before the engine's own teardown.
     */
    public void onDestroy()
    {
        onBuyIAPItemFinished();
        SNSServerHelper.getHelper().onDestroy();
        onDestroyNative();
    }

    public int getConfigInt(String key)
    {
        return SNSConfigManager.getConfigManager().getConfigInt(key);
    }

    public String getConfigString(String key)
    {
        return SNSConfigManager.getConfigManager().getConfigValue(key);
    }

    public String getConfigString(String key, boolean flag)
    {
        return SNSConfigManager.getConfigManager().getConfigValue(key, flag);
    }

    public void setConfigInt(String key, int value)
    {
        SNSConfigManager.getConfigManager().setConfigInt(key, value);
    }

    public String getCurrentUserID()
    {
        return SNSConfigManager.getConfigManager().getCurrentUserID();
    }

    public void setCurrentUID(String uid)
    {
        SNSConfigManager.getConfigManager().setCurrentUserID(uid);
    }

    public boolean isAdVisible()
    {
        return SNSConfigManager.getConfigManager().isAdVisible();
    }

    //有视频广告时返回true，否则预加载视频广告
    public boolean isFreeCoinsVisible()
    {
        Object result = SNSConfigManager.callPluginMethod("AdHelperApplovin", "getHelper", "haveVideoAd");
        if (result != null && (Boolean) result) {
            return true;
        }
        SNSConfigManager.callPluginMethod("AdHelperApplovin", "getHelper", "preLoadVideoAd");
        return false;
    }

    /**
     * Shows the video offer only on platforms 0, 4, 5, 7, 8, 9 and 14, and returns without effect
     * on any other.
     */
    public void showLimeiOffer()
    {
        if (SNSConfigManager.PLATFORM_CURRENT != 0 && SNSConfigManager.PLATFORM_CURRENT != 14
                && SNSConfigManager.PLATFORM_CURRENT != 4 && SNSConfigManager.PLATFORM_CURRENT != 7
                && SNSConfigManager.PLATFORM_CURRENT != 5 && SNSConfigManager.PLATFORM_CURRENT != 8
                && SNSConfigManager.PLATFORM_CURRENT != 9) {
            return;
        }
        showPopupOfferOfType("applovinVideo");
    }

    @Override
    public void applovingPause()
    {
        runOnGLThread(new Runnable() {
            public void run() {
            }
        });
    }

    @Override
    public void applovingResume()
    {
        runOnGLThread(new Runnable() {
            public void run() {
            }
        });
    }

    @Override
    public String getLanguageCode()
    {
        return SNSConfigManager.getConfigManager().getLanguageEnv();
    }

    public void showRatingHint()
    {
        SNSConfigManager.getConfigManager().showRatingHint();
    }

    public String getClientVersion()
    {
        return SNSConfigManager.getConfigManager().getPackageVersion();
    }

    /**
     * The config manager's time is narrowed to int for the engine.
     */
    public int getCurrentTime()
    {
        return (int) SNSConfigManager.getConfigManager().getCurrentTime();
    }

    public int getTodayDate()
    {
        return SNSConfigManager.getConfigManager().getTodayDate();
    }

    public int getTimeForValue(String value)
    {
        return SNSConfigManager.getConfigManager().getTimeForValue(value);
    }

    public String getAppRateLink()
    {
        return SNSConfigManager.getConfigManager().getDownloadLink();
    }

    public String getFacebookUid()
    {
        return SNSFacebookHelper.getHelper().getFacebookUid();
    }

    public int getTotalPayment()
    {
        return getTotalPaymentFromDB();
    }

    /**
     * Cuts everything up to and including "assets/", e.g. "/a/assets/img/x.png" becomes
     * "img/x.png". The file counts as present if AssetManager can open it.
     */
    public boolean isNativeFileExist(String path)
    {
        int index = path.indexOf("assets/");
        if (index > -1) {
            path = path.substring(index + 7);
        }
        try {
            slotsCasino.getAssets().open(path).close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public String getRemoteFolderPathString()
    {
        return configManager.getItemImagePath();
    }

    /**
     * Checks the internal folder first, then the SD-card folder. If neither has the file, it
     * returns the bare name, and callers tell that case apart by the missing leading '/'.
     */
    public String getRemoteFilePath(String fileName)
    {
        String[] folders = getRemoteFolderPath();
        String innerPath = folders[0] + "/" + fileName;
        if (new File(innerPath).exists()) {
            return innerPath;
        }
        String sdcardPath = folders[1] + "/" + fileName;
        if (new File(sdcardPath).exists()) {
            return sdcardPath;
        }
        return fileName;
    }

    /**
     * Returns the same subFolder/fileName under the internal folder at index 0 and under the
     * SD-card folder at index 1, without checking that either exists.
     */
    public String[] getRemoteSubFolderFilePath(String subFolder, String fileName)
    {
        return new String[]{configManager.getItemImagePath() + "/" + subFolder + "/" + fileName,
                configManager.getItemImageSDCardPath() + "/" + subFolder + "/" + fileName};
    }

    /**
     * A relative name found in neither folder counts as a bundled file and returns true. This
     * relies on both folder paths being absolute.
     */
    public boolean isRemoteFileExists2(String fileName)
    {
        if (fileName == null || fileName.length() == 0) {
            return false;
        }
        File file;
        if (fileName.charAt(0) != '/') {
            String remoteFilePath = getRemoteFilePath(fileName);
            //未找到远程文件时视为内置文件
            if (remoteFilePath.charAt(0) != '/') {
                return true;
            }
            file = new File(remoteFilePath);
        } else {
            file = new File(fileName);
        }
        configManager.logErrorInfo(fileName + ":" + (file.exists() ? "exist!" : "no exist!"));
        return file.exists();
    }

    /**
     * Besides existing on disk, the file must pass isRemoteFileLoaded. An absolute path is reduced
     * to its last segment for that check, e.g. "/d/x/m12.zip" becomes "m12.zip".
     */
    public boolean isRemoteFileExists(String fileName)
    {
        if (fileName == null || fileName.length() == 0) {
            return false;
        }
        File file;
        if (fileName.charAt(0) != '/') {
            file = new File(getRemoteFilePath(fileName));
        } else {
            file = new File(fileName);
        }
        configManager.logErrorInfo(fileName + ":" + (file.exists() ? "exist!" : "no exist!"));
        if (!file.exists()) {
            return false;
        }
        return isRemoteFileLoaded(fileName.charAt(0) == '/' ? fileName.substring(fileName.lastIndexOf('/') + 1) : fileName);
    }

    /**
     * The machine needs an entry, a file name of at least 3 characters (the iPad3RemoteFile column
     * in HD mode), and a non-empty file on disk. A positive minFormatVer also needs FormatVer to
     * reach it, e.g. FormatVer "3" passes min 2 and fails min 4.
     */
    boolean isRemoteMachineFileLoaded(String machineID, int minFormatVer)
    {
        SNSConfigManager configManager = SNSConfigManager.getConfigManager();
        if (m_remoteMachines == null || machineID == null) {
            return false;
        }
        if (!m_remoteMachines.has(machineID)) {
            return false;
        }
        JSONObject machineInfo = m_remoteMachines.optJSONObject(machineID);
        if (machineInfo == null) {
            return false;
        }
        String remoteFile = machineInfo.optString("RemoteFile");
        if (configManager.isUseHDResource()) {
            remoteFile = machineInfo.optString("iPad3RemoteFile");
        }
        if (remoteFile == null || remoteFile.length() < 3) {
            return false;
        }
        File file = new File(getRemoteFilePath(remoteFile));
        if (!file.exists()) {
            return false;
        }
        if (file.length() <= 0L) {
            return false;
        }
        if (minFormatVer <= 0) {
            return true;
        }
        return Integer.parseInt(machineInfo.optString("FormatVer")) >= minFormatVer;
    }

    /**
     * Maps a file name through the bundled remotefilenames CSV (the HD variant in HD mode) to its
     * MachineID and minFormatVer. The CSV is read again on every call, and any failure returns
     * false.
     */
    boolean isRemoteFileLoaded(String fileName)
    {
        try {
            SNSConfigManager configManager = SNSConfigManager.getConfigManager();
            int resID = configManager.getResourceID("remotefilenames", "raw");
            if (configManager.isUseHDResource()) {
                resID = configManager.getResourceID("remotefilenameshd", "raw");
            }
            InputStream stream = configManager.getContext().getResources().openRawResource(resID);
            if (stream == null) {
                return false;
            }
            InputStreamReader reader = new InputStreamReader(stream, "UTF-8");
            JSONObject fileInfo = CSVReader.readCSVFileIntoDictionary(reader, ',').optJSONObject(fileName);
            if (fileInfo == null) {
                reader.close();
                return false;
            }
            String machineID = fileInfo.optString("MachineID");
            int minFormatVer = Integer.parseInt(fileInfo.optString("minFormatVer"));
            stream.close();
            reader.close();
            return isRemoteMachineFileLoaded(machineID, minFormatVer);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Passes download progress for a file straight to the engine.
     */
    @Override
    public void fileLoadingPercent(String fileName, int percent)
    {
        fileLoadingPercentNative(fileName, percent);
    }

    public boolean downloadRemoteFile(String fileName)
    {
        // The answer is this call's own: false when no manual download is saved under this id.
        try {
            new JSONObject(configManager.getNSDefaultValue(String.format("manual-info-%s", fileName)));
        } catch (Exception e) {
            return false;
        }
        // The download starts later on the handler's thread. The handler reads and clears the
        // saved info itself.
        Message message = new Message();
        message.obj = fileName;
        downloadRemoteFile_handler.sendMessage(message);
        return true;
    }

    public void submitLeaderboardScore(String leaderboardID, String score)
    {
        if (score != null && score.length() != 0) {
            return;
        }
    }

    public void submitAchievement(String achievementID, int percent)
    {
        if (achievementID.indexOf(".") > -1) {
            achievementID.substring(achievementID.lastIndexOf("."));
        }
    }

    /**
     * The machine ID goes through a field rather than the message, so a second call before the
     * handler runs replaces the first ID.
     */
    public void sendTicketRequest(int machineId)
    {
        facebook_ticket_machineId = machineId;
        facebook_ticket_handler.sendEmptyMessage(0);
    }

    /**
     * Runs the invite email on a new thread, so this method returns immediately.
     */
    public void showInviteFriends()
    {
        new Thread() {
            @Override
            public void run() {
                SNSConfigManager.getConfigManager().writeInviteEmailToFriends(null);
            }
        }.start();
    }

    public void onBackPressed()
    {
        if (slotsCasino != null) {
            slotsCasino.onBackPressed();
        }
    }

    //解密支付表数据
    private String decryptOrEncrypt(String mode, String data)
    {
        if (mode.equals("DEC")) {
            byte[] key = SNSJNIHelper.getHelper().getDESKeyString();
            try {
                byte[] decrypted = DESUtil.DEC3decrypt(Base64.decode(data.getBytes()), key);
                return new String(decrypted);
            } catch (Base64DecoderException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    //读取并缓存各机台的支付表
    public String readRemotePayout(int machineID)
    {
        if (dictPayout.length() > 0) {
            String payout = dictPayout.optString("" + machineID);
            if (payout != null && payout.length() > 0) {
                return payout;
            }
            return null;
        }
        String filePath = configManager.getItemImagePath() + "/slotsinfo.dat";
        String content;
        if (!new File(filePath).exists()) {
            content = configManager.getFromAssets("slotsinfo.dat");
        } else {
            content = SNSFileUtil.readTextFromFile(filePath);
        }
        if (content == null || content.length() == 0) {
            return null;
        }
        // Each line is "id|payload". Lines without exactly one separator or with a failed
        // decryption are skipped, and the id must be an integer.
        String[] lines = content.split("\n");
        String result = null;
        for (int i = 0; i < lines.length; i++) {
            // The bracket makes "|" a literal, since split takes a regular expression.
            String[] parts = lines[i].split("[|]");
            if (parts.length != 2) {
                continue;
            }
            String encrypted = parts[1];
            int id = Integer.parseInt(parts[0]);
            String decrypted = decryptOrEncrypt("DEC", encrypted);
            if (decrypted == null) {
                continue;
            }
            boolean valid = true;
            // Only digits, commas and colons are accepted, e.g. "1:5,2:10" is cached and anything
            // with other characters is dropped.
            for (int j = 0; j < decrypted.length(); j++) {
                char c = decrypted.charAt(j);
                if ((c < '0' || c > '9') && c != ',' && c != ':') {
                    valid = false;
                    break;
                }
            }
            if (valid) {
                try {
                    dictPayout.putOpt("" + id, decrypted);
                    if (id == machineID) {
                        result = decrypted;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

  //比赛设置起始奖励
    public native void 	NBreceiveNative(int bRet);

    public native void 	setStartRewardNative(int type, String vipInfo);

    public native void 	NBsetStartRewardNative(int type, String vipInfo);

    public native void 	NBsetRewardEnable2Native(int bRet);
	
    public native void 	setRewardEnable2Native(int bRet);

    public native void 	NBgetRewardNative(int w, int h);
    
    /**
     * Set by useCoupon and consumed by the next coin or gem purchase in onBuyIAPItemNative.
     */
    String m_couponID = null;//优惠券
    
    /**
     * Filled by loadCountry and read by dealSelectorItem, both keyed by the picker string.
     */
    private HashMap<String, Object> map_countryname = null;
    private HashMap<String, Object> map_countrytelcode = null;
    public native void onJoinVoiChannelNative(boolean bJoint);
    
    public native void onStartTalkingNative(boolean bStart);
    
    public native void RACEsetJoinStartNative(int roomtype,int acrobatics,int isMobileAllowed, double range_bet,int gamerule,int masterlevel);
    public native void RACEsetJoinStartNative2(int roomtype,int gameNum,int isMobileAllowed,double range_bet);
    public native void VIPsetVipFromSeverGetInfoNative(String dataNum,int type,String date,String startDate);
    public native void RACEsetSelfIndexNative(int index,int roomid);
    public native void RACEgenPlayerTop3InfosNative(double distance,int car,String fbid,
    		String name,String suit,int rank);
    public native void RACEgenOtherPlayerNative(double distance,int car,String fbid, String name,String suit,int rank);
    public native void RACEclearPlayerTop3InfosNative();
    public native void RACEclearOtherPlayersNative();
    public native void RACEsetRoomInfoBigNumberNative(double bigNumber);
    public native void RACEsetJoinStateByTypeNative(int type,String pState);
    public native void RACEgenPrizeInfoNative(int nRank,double nRate);
    public native double RACEgetPrizeByRank_douNative(int nRank);
    public native String RACEgetPrizeByRankNative(int nRank);
    public native String RACEgetBetNative();
    
    public native void RACEclearPrizeInfosNative();
    public native void RACEreArrPrizeInfoNative();
    
    public native void RACEsetInRaceGameStateNative(int type);
    public native void RACEgenRoomInfosNative(String RoomID);
    public native boolean isInRaceRoomNative();
    public native String RACEgetPlayerNameByFbidNative(String fbID,String Id);
    
    /**
     * Carries the machine ID from sendTicketRequest to facebook_ticket_handler.
     */
    private int facebook_ticket_machineId = 0;

	private native void onDestroyNative();
	public native void severToSetMissionByTag(int nTag,int value);
	public native void setIapCollectNumberNative(String isNewPrice);

	public native void setServerMission(String sMission);
	public native int getNewPlayChargeCountNative();
	public native void setNewPlayOverOneDayNative();
	private native void purchaseSucceedNative(String itemID);
	public native void callLuaPurchaseCallbackNative(String itemID);
	public native void setIapPercentNative(String itemID, float percent);
	public native int getServerKeyNative(Context c);
	public native void initGameDataNative();
	private native int	addGameResourceNative(int name, int num);
	private native int getGameResourceNative(int type);
	public static native void callNativeFunction(String fun);
	public native boolean setGameData(String data);
	public native String getSessionStatNative();
	public native String getStatExportDataNative();	
	public native int getTotalPaymentFromDB();
	public native String getSerialNumberOfSaveFile();
	public native void onExitGameNative();
	public native void initChristmasDayMachineNative(int dateValue, double percentValue, double setInterval, double setIntervalZero);
	public native void pauseGame(boolean v_isPause);

	public native void sendEmailReslut(int result ,int strId);

	public native void receiveVoiceNative(String userId, String fileName, int time);

	public native void voiceTooShortNative();
	
	public native void postNewCrossGameCountChangedNotificationNative();

	public native void alertCallBackNative(int buttonIndex, String inputText);
	public native void fileLoadingPercentNative(String fileName, int percent);
	public native void onGetInviteFriends(String notifyname, String data);
	public native void queryFeedbackCallback(int result, String data);
	public native void sendVoiceNative(String fileName, int time);
	public native void setBuyCardListNative(int type, String data, int count);
	public native void setFacebookUserInfoNative(String userInfo);
	public native void setRankListNative(String data, int count);
	public native void setRecentListNative(String data, int count, int type);
	public native void onResumeFromBackgroundNative();
	
	public int getNewNoticeCount(){
		return SNSPromotionViewController.getController().getNewNoticeCount();
	}
	
	@Override
	public void showFaceBookInviteFriendsList(String v_notifyname ,ArrayList<HashMap<String, Object>> _ary ,SNSFBFriendListListener _method,Object _obj){
	}
	public String getDeviceCountry(){
		return configManager.getOriginalCountryCode();
	}

	
	public void onFacebookCallback(String v_notifyname, String v_finddata){
		FBOperationHelper.getHelper().onGetInviteFriends(v_notifyname ,v_finddata);
	}
	public void getInviteFriends(String v_notifyname){
		final String notifyname = v_notifyname;
		// Facebook friend queries run on the UI thread. Each call passes its notify name through
		// so the result can be matched when it comes back.
		slotsCasino.runOnUiThread(new Runnable() {
			  public void run() {
				  FBOperationHelper.getHelper().getInviteFriends(notifyname);  
	             }
	        });
		
	}
	/**
	 * friendsList must be a JSON array string. The helper's request type is set just before the
	 * send, since the helper reads it from its own field.
	 */
	public void inviteFriends(String v_notifyname ,String friendsList,String content,String title){
		final String sv_notifyname = v_notifyname;
		final String sfriendsList = friendsList;
		final String scontent = content;
		final String stitle = title;
		slotsCasino.runOnUiThread(new Runnable() {
		        public void run() {
		            try {
						JSONArray m_friendsList = new JSONArray(sfriendsList);
						FBOperationHelper.getHelper().m_requestType = 1;
						FBOperationHelper.getHelper().sendFaceBookGift(sv_notifyname ,m_friendsList,scontent ,stitle );
					} catch (JSONException e) {
						e.printStackTrace();
					}
		        }
		    });
		
	 	
	}
	public void getFriends(String v_notifyname){
		final String notifyname = v_notifyname;
		slotsCasino.runOnUiThread(new Runnable() {
			  public void run() {
	                FBOperationHelper.getHelper().getFriends(notifyname);    
	             }
	        });
		
	}
	public void getAllFriends(String v_notifyname){
		final String notifyname = v_notifyname;
		slotsCasino.runOnUiThread(new Runnable() {
			  public void run() {
	                FBOperationHelper.getHelper().getAllFriends(notifyname);    
	             }
	        });
		
	}
	
	//送领取礼物
	public void getCanSendGiftFriends(String v_notifyname){
		final String notifyname = v_notifyname;
		slotsCasino.runOnUiThread(new Runnable() {
			  public void run() {
	                FBOperationHelper.getHelper().getCanSendGiftFriends(notifyname);    
	             }
	        });
	}
	/**
	 * Unlike inviteFriends, this expects a JSON object whose friendsList property holds the array.
	 */
	public void sendGiftFriends(String v_notifyname ,String friendsList,String content,String title){
		final String sv_notifyname = v_notifyname;
		final String sfriendsList = friendsList;
		final String scontent = content;
		final String stitle = title;
		slotsCasino.runOnUiThread(new Runnable() {
		        public void run() {
	               
	                    JSONObject Jobj;
						try {
							Jobj = new JSONObject(sfriendsList);
							JSONArray m_friendsList = Jobj.optJSONArray("friendsList");
							FBOperationHelper.getHelper().m_requestType = 2;
	                    	FBOperationHelper.getHelper().sendFaceBookGift(sv_notifyname ,m_friendsList,scontent ,stitle );
						} catch (JSONException e) {
							e.printStackTrace();
						}
	            	}
	            
		    });
	}
	public void getreceiveGiftFriends(String v_notifyname){
		final String notifyname = v_notifyname;
		slotsCasino.runOnUiThread(new Runnable() {
			  public void run() {
	                FBOperationHelper.getHelper().getReceiveGiftFriends(notifyname); 
	             }
	        });
	}
	public void takeGiftFriends(String v_notifyname ,String msgid){
		final String notifyname = v_notifyname;
		final String sMsgid = msgid;
		
		slotsCasino.runOnUiThread(new Runnable() {
			  public void run() {
	                FBOperationHelper.getHelper().takeGiftFriends(notifyname ,sMsgid);
	             }
	        });
	}
	
	public int getNoPlayGamedNum(){
		return FBOperationHelper.getHelper().getNoPlayGamedNum();
		
	}
	public int getGiftNum(){
		return FBOperationHelper.getHelper().getGiftNum();
		
	}
	public int getInvitedNum(){
		return FBOperationHelper.getHelper().getInvitedNum();
		
	}
	//获得OTHER玩家发起的数据
	public void getUserCoins(String v_notifyname,String userId){
		FBOperationHelper.getHelper().getUserCoins(v_notifyname,userId);
		
	}

	//公用的方法 JNI
	public void setConfigString(String key ,String value){
		SNSConfigManager.getConfigManager().setConfigValue(key, value);
	}
	public void setNSDefaultInt(String key ,int value){
		SNSConfigManager.getConfigManager().setNSDefaultInt(key, value);
	}
	public int getNSDefaultInt(String key ){
		return SNSConfigManager.getConfigManager().getNSDefaultInt(key);
	}
	public void setNSDefaultString(String key ,String value){
		SNSConfigManager.getConfigManager().setNSDefaultValue(key, value);
	}
	public String getNSDefaultString(String key ){
		return SNSConfigManager.getConfigManager().getNSDefaultValue(key);
	}
	
	@Override
	public void runOnGLThread(Runnable _whichRun)
	{
		Cocos2dxHelper.runOnGLThread(_whichRun);	
	}
	
	@Override
	public void runOnUIThread(Runnable _whichRun)
	{
		slotsCasino.runOnUiThread(_whichRun);
	}

	public void bindEmail()
	{
		SNSBindMailHelper.getHelper().bindEmail();
	}

	public boolean isBindEmailTipShowed()
	{
		return SNSBindMailHelper.getHelper().isBindEmailTipShowed();
	}

	public void showBindEmailTip()
	{
		SNSBindMailHelper.getHelper().showBindEmailTip();
	}

	public String getBindedEmail()
	{
		return SNSBindMailHelper.getHelper().getBindedEmail();
	}

	//按参数名排序后对参数值做HmacMD5签名
	public String httpParametersEncode(String secret, String params)
	{
		try {
			JSONObject paramObject = new JSONObject(params);
			JSONArray names = paramObject.names();
			if (names == null) {
				return null;
			}
			ArrayList<String> keys = new ArrayList<String>();
			for (int i = 0; i < names.length(); i++) {
				keys.add(names.optString(i));
			}
			Collections.sort(keys);
			SecretKey key = new SecretKeySpec(secret.getBytes(), "HmacMD5");
			Mac mac = Mac.getInstance(key.getAlgorithm());
			mac.init(key);
			for (String name : keys) {
				mac.update(paramObject.optString(name).getBytes());
			}
			return MD5Util.bufferToHex(mac.doFinal());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Shows the dialog on the UI thread. The click reads the input text on the UI thread, then
	 * reports to the engine on the GL thread. BUTTON_NEUTRAL maps to index 1 and every other
	 * button to 0.
	 */
	public void showAlert(final String msg, final String title, final String ok, final String cancel, final boolean input)
	{
		runOnUIThread(new Runnable() {
			public void run() {
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, final int which) {
						final String value = configManager.getShowDialogEditTextValue();
						runOnGLThread(new Runnable() {
							public void run() {
								int buttonIndex = which == DialogInterface.BUTTON_NEUTRAL ? 1 : 0;
								try {
									alertCallBackNative(buttonIndex, value);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					}
				};
				configManager.showDialog(title, msg, cancel, ok, input, listener);
			}
		});
	}

	public String getRemoteConfigFileContent(String key)
	{
		SNSConfigManager configManager = SNSConfigManager.getConfigManager();
		String fileName = configManager.getSystemInfoDict("kRemoteConfigFileDict").optString(key);
		String content = configManager.readHashedSaveData(configManager.getConfigPath() + "/" + fileName + "_new");
		if (content == null || content.length() == 0) {
			return null;
		}
		return "{\"" + key + "\":" + content + "}";
	}

	/**
	 * Reads the package name under "google" on platform 0 or "amazon" on platform 1. Other
	 * platforms have no key and get false. The result is the install state checked before any
	 * launch.
	 */
	public boolean openTScheme(String schemeInfo, boolean startApp)
	{
		boolean installed = false;
		try {
			JSONObject schemeObject = new JSONObject(schemeInfo);
			String platformKey = null;
			if (SNSConfigManager.PLATFORM_CURRENT == 0) {
				platformKey = "google";
			} else if (SNSConfigManager.PLATFORM_CURRENT == 1) {
				platformKey = "amazon";
			}
			String packageName = schemeObject.optString(platformKey, null);
			if (packageName == null) {
				return false;
			}
			installed = configManager.checkAppIsInstalled2(slotsCasino, packageName);
			if (startApp) {
				configManager.startAppOrDownloadIt(packageName);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return installed;
	}

	/**
	 * Same package lookup as openTScheme, but it always opens the store link in a browser instead
	 * of checking the install.
	 */
	public void openTURL(String schemeInfo)
	{
		try {
			JSONObject schemeObject = new JSONObject(schemeInfo);
			String platformKey = null;
			if (SNSConfigManager.PLATFORM_CURRENT == 0) {
				platformKey = "google";
			} else if (SNSConfigManager.PLATFORM_CURRENT == 1) {
				platformKey = "amazon";
			}
			String packageName = schemeObject.optString(platformKey, null);
			if (packageName == null) {
				return;
			}
			configManager.openURLByBrowser(configManager.getDownloadLink(packageName));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Index 0 is the internal folder and index 1 the SD-card folder, the order getRemoteFilePath
	 * searches in.
	 */
	public String[] getRemoteFolderPath()
	{
		String[] datas = new String[2];
	
		datas[0] = configManager.getItemImagePath();
		datas[1] = configManager.getItemImageSDCardPath();
		return datas;
	}


	@Override
	public void onReceiveFBTicket(Message msg) 
	{
		configManager.logErrorInfo("receive ticket:" + msg.toString());
		Bundle data = msg.getData();
		String userInfo = data.getString("userInfo");
		JSONObject ticketInfo = null;
		try {
			ticketInfo = new JSONObject(userInfo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		int machineID = Integer.parseInt(ticketInfo.optString("level"));
		
	       
        String key = String.format("unlock_ticket_%s", machineID);
        JSONArray tmpArr = (JSONArray)getExtraInfo(key);
        if (tmpArr != null)
        {
        	if (tmpArr.length() >= 3) return;
        }
        else
        {
        	tmpArr = new JSONArray();
        }

        JSONObject fbUser = (JSONObject)ticketInfo.opt("replier");
        if (fbUser == null)
        {
    		fbUser = (JSONObject)ticketInfo.opt("from");
        }
        if (fbUser == null)
        {
        	return;
        }
        
		String fbuid = fbUser.optString("fbid", null);
		if (fbuid == null)
		{
			fbuid = fbUser.optString("id");
		}
        
	    SNSFacebookHelper.getHelper().loadFacebookIcon(fbuid);
	    
	    int count = tmpArr.length();

	    if (count > 0)
        {
	        	for (int i = 0; i < count; i++)
	        	{	        		
		        	try {
		    			JSONObject sender = tmpArr.getJSONObject(i);
		    			if (sender.optString("fbid").equals(fbuid)) {
		    				return;
		    			}
		        	}
		        	catch (JSONException ex)
		        	{
		        		ex.printStackTrace();
		        	}
	        	}        	
        }

        tmpArr.put(fbUser);
        setExtraInfo(key, tmpArr);
	  
        updateUnlockTicketStatus();
        if (tmpArr.length() >= 3)
        {
        	configManager.setNSDefaultValue("kPendingTicketRequest", "0");        	
        }
        
	}

	/**
	 * Called from onGameSceneLoaded and onReceiveFBTicket. For each stored ticket list it resolves
	 * a Facebook icon path for every sender through the Facebook helper.
	 */
	public void updateUnlockTicketStatus()
	{
		int[] machinesToUnlock = new int[]{1,2,3};
		for (int i = 0; i < machinesToUnlock.length; i++)
		{
			JSONArray tmpArr = (JSONArray)getExtraInfo("unlock_ticket_" + i);
			if (tmpArr != null)
			{
				String[] tmpList = new String[3];
				int index = 0;
				for (int j = 0; j < tmpArr.length(); j++)
				{
					JSONObject fbUser = null;
					try {
						fbUser = tmpArr.getJSONObject(j);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					String fbid = fbUser.optString("fbid");
					if (fbid == null)
					{
						tmpList[index] = "Icon@2x.png";
					}
					else
					{
						tmpList[index] = SNSFacebookHelper.getHelper().getFacebookIconPath(fbid);
					}
					index++;
				}
				
			}
		}
	}
	  
	/**
	 * path is appended to the document root with no separator, so it must start with one. The
	 * result is true only if both the write and the close succeed.
	 */
	public boolean writeToDocumentsFile(String string, String path) {
	       
	    boolean success = false;  
	    FileOutputStream fileOutputStream = null;  
	    BufferedOutputStream bufferedOutputStream = null;  
	    try {  
	        byte buffer[] = string.getBytes();  
	        
	        SNSConfigManager configManager = SNSConfigManager.getConfigManager();
	        String docPath =  configManager.getDocumentRootPath();
	        File file = new File(docPath+path);  
	        
	        fileOutputStream =  new FileOutputStream(file);  
	        
	        bufferedOutputStream = new BufferedOutputStream(fileOutputStream);  
	        bufferedOutputStream.write(buffer);  
	        success = true;  
	    } catch (Exception e) {  
	        e.printStackTrace();  
	    } finally {  
	        try {  
	            if (bufferedOutputStream != null) {  
	                bufferedOutputStream.close();  
	            }  
	        } catch (Exception e) {  
	            e.printStackTrace();  
	            success = false;  
	        }  
	    }  
	    return success;  
	}
	
	/**
	 * The coupon waits here until the next coin or gem purchase uses and clears it.
	 */
	public void useCoupon(String couponID)
	{
		m_couponID = couponID;
	}
	
	/**
	 * The browser opens on a new thread that reads pendingParam when it runs.
	 */
	public void openURL(String urlStr)
	{
		pendingParam = urlStr;
		new Thread() {
	        @Override
	        public void run() {
	        	
	        	configManager.openURLByBrowser(pendingParam);
	            
	        }
		}.start();
	}

    @Override
    public int getServerKey()
    {
        return getServerKeyNative(loadingActivity);
    }
	/**
	 * Bound to the constructing thread's looper. The message itself is ignored, and the machine ID
	 * is read from facebook_ticket_machineId.
	 */
	Handler facebook_ticket_handler = new Handler() {
		public void handleMessage(Message msg) {
			SNSFacebookHelper.getHelper().sendTicketRequest(facebook_ticket_machineId);
		}
	};
	
	
	
	private HandlerThread pendingThread = null;
	public int getPlatformType()
	{
		return SNSConfigManager.PLATFORM_CURRENT;
	}
	
	/**
	 * Byte pass-throughs to the zlib and DES-CBC utilities so the engine can call them by name.
	 */
	public byte[] compressZipData(byte[] data)
	{
		return ZLibUtils.compress(data);
	}
	
	public byte[] decompressZipData(byte[] data)
	{	
		return ZLibUtils.decompress(data);
	}
	public byte[] decryptDES(byte[] pData,byte[] ks,byte[] iv) {
        return DESUtil.CBCDecrypt(pData, ks, iv);
    }
	public byte[] encryptDESData(byte[] pData,byte[] ks,byte[] iv) {
        return DESUtil.CBCEncrypt(pData, ks, iv);
    }
	//加载国家名称与电话区号
	public void loadCountry()
	{
		SAXParserFactory factory = SAXParserFactory.newInstance();
        PlistHandler handler = new PlistHandler();
        try {
            SAXParser parser = factory.newSAXParser();
            
            int resID = configManager.getResourceID("countrybyname", "raw");
    		InputStream countryFile = configManager.getContext().getResources().openRawResource(resID);
            parser.parse(countryFile, handler);
            countryFile.close();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        map_countryname = handler.getMapResult();
        
        PlistHandler telCodeHandler = new PlistHandler();
        try {
            SAXParser telCodeParser = factory.newSAXParser();
            
            int resID = configManager.getResourceID("countrybytelcode", "raw");
    		InputStream countryFile = configManager.getContext().getResources().openRawResource(resID);
            telCodeParser.parse(countryFile, telCodeHandler);
            countryFile.close();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        map_countrytelcode = telCodeHandler.getMapResult();
	}
	
	public static final int SELECT_COUNTRY = 0;
	public static final int SELECT_GENDER = 1;
	/**
	 * Static, so every instance shares it. It chooses whether dealSelectorItem treats the picker
	 * string as a country or a gender.
	 */
	public static int select_current = 0;
	
	/**
	 * For a country, the picker string is the key into both maps, which loadCountry must have
	 * filled. Unknown keys pass null for the name and the tel code.
	 */
	public void dealSelectorItem(String pickerString)
	{
		if(select_current == SELECT_COUNTRY) {
			String countryName = (String)map_countryname.get(pickerString);
			String countryStr = pickerString;
			String telCode = (String)map_countrytelcode.get(pickerString);
			Log.d("dealSelectorItem",countryName+" "+countryStr+" "+telCode);
			selectCountryNative(countryName, countryStr, telCode);
			
		} else if (select_current == SELECT_GENDER) {
			String gender = pickerString;
			selectGenderNative(gender);
		}
	}

	public native void selectCountryNative(String countryName,String countryStr,String telCode);
	public native void selectGenderNative(String gender);
	public void selectCountry()
	{
	}
	public void selectGender()
	{
	}
	
	public void displayBriefMemory() {
	    ActivityManager activityManager = (ActivityManager) slotsCasino.getSystemService(Context.ACTIVITY_SERVICE);    
	    ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
	    activityManager.getMemoryInfo(info); 
	    // Shifting right by 10 turns available bytes into kilobytes.
	    Log.i("memory", "\u7f01\ufffd\ufffd\ufffd\u308f\u62f7\u951f\u65a4\u62f7\u951f\u89e3\ufffd\ufffd\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u754c\ufffd\ufffd\u951f\ufffd:" + (info.availMem >> 10) + "k");
	    Log.i("memory", "\u7f01\ufffd\ufffd\ufffd\u308f\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u82a5\u5f84\u951f\u82a5\ufffd\ufffd\u951f\u82a5\u62c5\u951f\u65a4\u62f7\u951f\u65a4\u62f7\ufffd\ufffd\ufffd\u951f\u82a5\ufffd\u254b\u62f7\ufffd\ufffd\ufffd\u951f\u4ecb\ufffd\ufffd\u951f\ufffd" + info.lowMemory);
	    Log.i("memory", "\u745c\u5e2e\u62f7\u7f01\ufffd\ufffd\ufffd\u308f\u62f7\u951f\u65a4\u62f7\u951f\u89e3\ufffd\ufffd\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u754c\ufffd\ufffd\u951f\u82a5\u62c5\u951f\u82a5\ufffd\ufffd\u951f\ufffd" + info.threshold
	            + "\u951f\u65a4\u62f7\u74ba\u70d8\u7691\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u5a34\uff4f\u62f7\u951f\u65a4\u62f7\u951f\u754c\ufffd\ufffd\u951f\u82a5\ufffd\u254b\u62f7\ufffd\ufffd\ufffd\u951f\ufffd");
	    
	}

	/**
	 * Returns the cached icon path when the file exists. Otherwise it starts a download on the UI
	 * thread and returns null, and the engine hears of the icon later through
	 * onFacebookIconDownloadFinished with the same imageKey.
	 */
	public String getFBImagePath(String imageKey, String fbid)
	{
		String imagePath = SNSFacebookHelper.getHelper().getFacebookIconPath(fbid);
		if (imagePath != null && new File(imagePath).exists())
		{
			return imagePath;
		}
		else
		{
	        slotsCasino.runOnUiThread(new Runnable() {
	            public void run() {
	            	SNSFacebookHelper.getHelper().loadFacebookIcon(fbid, imageKey);
	            }
	        });	
			
			return null;
		}
	}

    public native void onFacebookIconDownloadFinishedNative(String imageKey);

    @Override
    public void onFacebookIconDownloadFinished(final String imageKey) {
        // Download completion comes from the Facebook helper, so the engine is notified on the GL
        // thread.
        runOnGLThread(new Runnable() {
            public void run() {
                onFacebookIconDownloadFinishedNative(imageKey);
            }
        });
    }

    /**
     * IDs shorter than two characters are rejected before any lookup or download.
     */
    public String getFBImagePath(final String fbID) {
		if (fbID == null || fbID.length() < 2) {
			return null;
		}
		
		String imagePath = SNSFacebookHelper.getHelper().getFacebookIconPath(fbID);
		if (imagePath != null && new File(imagePath).exists()) {
			return imagePath;
		}
		else
		{
	        slotsCasino.runOnUiThread(new Runnable() {
	            public void run() {
                    SNSFacebookHelper.getHelper().loadFacebookIcon(fbID);
	            }
	        });	
			
			return null;
		}
		
	}
    public native void setUserProfileNative(String name, String gender, String imagePath);

    @Override
    public void setUserProfile(final String name, final String gender, final String imageURL) {


        // Hops to the UI thread and from there queues the native call on the GL thread.
        slotsCasino.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                runOnGLThread(new Runnable() {
                    public void run() {
                        setUserProfileNative(name, gender, imageURL);
                    }
                });
            }
        });



    }
    public void GetFbPlayerInfo_byId(String strfbid)
    {
    	
    }
	public native void RACEgenPlayerNameNative(String fbid,String strvalue);
    @Override
    public void setFbPlayerInfo(final String strfbid,final String strvalue){
    	
    	
    	runOnGLThread(new Runnable() {
            public void run() {
            	RACEgenPlayerNameNative(strfbid,strvalue);
            }
        });
    }	
    
    /**
     * Returns the asset file's text as is, or null when configManager is unset or the asset is
     * missing.
     */
    public String getJsonString(String jsonFileName,int tag)
    {
        if(configManager == null)
        {
            return null;
        }
        
        String jsonString = configManager.getFromAssets(jsonFileName);
        
        if(jsonString == null)
        {
            Log.d("error", "getJsonString: "+jsonFileName+" no found!");
            return null;
        }
        
        return jsonString;
        
    }
    
    /**
     * The voice-channel methods from here on post empty actions to the UI thread or do nothing, so
     * subclasses supply any real behaviour.
     */
    public void onClickVoiLogin()
    {
        slotsCasino.runOnUiThread(new Runnable() {
            public void run() {
            }
        });
    }
    
    public void loginYY(String uid)
    {
    }

    public void onClickVoiPlay()
    {
        slotsCasino.runOnUiThread(new Runnable() {
            public void run() {
            }
        });
    }

    public void stopVoiPlay()
    {
        slotsCasino.runOnUiThread(new Runnable() {
            public void run() {
            }
        });
    }
    
    public boolean getMediaStatusYY()
    {
        return true;
    }

    public void exitChannel()
    {
        slotsCasino.runOnUiThread(new Runnable() {
            public void run() {
            }
        });
    }

    public void getNewBigWheelReward(int whichWheel, int  eType,String vipInfo)
    {

    }
    public void getNewBigWheelReward2(int whichWheel, int  eType,String vipInfo)
    {

    }
    
	public void enterRoomYY(final String roomId)
	{
		runOnUIThread(new Runnable() {
            public void run() {
            }
        });

	}
	
	public void leaveRoomYY()
	{
		runOnUIThread(new Runnable() {
            public void run() {
            }
        });
	}
	
	public void startTalkYY(final int type)
	{
		runOnUIThread(new Runnable() {
            public void run() {
            }
        });
	}
	
	public void stopTalkYY(final int type)
	{
		runOnUIThread(new Runnable() {
            public void run() {
            }
        });
	}
	
	public void playMessageYY(String fileName)
	{
		runOnUIThread(new Runnable() {
            public void run() {
            }
        });
	}
	
	public void stopMessageYY()
	{
		runOnUIThread(new Runnable() {
            public void run() {
            }
        });
	}
    
    @Override
    public void onReceivedFrdRequest(String v_friendID ,String v_fbid)
    {
    }
    
    @Override
    public void onExitChannel(boolean isSuc)
    {
    }
    
    @Override
    public void onVoiMuteStateChanged(boolean mute)
    {
    }

    @Override
    public void onFacebookEachLoginFinished(boolean bo) {
    }
    
    @Override
    public void onJoinVoiChannel(boolean isSuc)
    {
    }
    
    public void reqChrgifts(double price){
    }
    public void requestCYIAPInfo(){
    }
	
    public void showPopupOffer()
    {
    	runOnUIThread(new Runnable() {
            public void run() {
            	SNSServerHelper.getHelper().showPopupOffer();
            }
        });
    }
    
    //显示指定类型的优惠游戏
    public boolean showPopupOfferOfType(final String v_type)
    {
    	
    	runOnUIThread(new Runnable() {
            public void run() {
            	SNSServerHelper.getHelper().showPopupOfferOfType(v_type);
            }
        });
    	return true;
    }
    
    /**
     * Waits 1.2 seconds on a new thread before asking the config manager for the special offer.
     */
    public void showRandomPopupOffer()
    {
    	new Thread() {
	        @Override
	        public void run() {
	        	try {
					Thread.sleep(1200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
	        	configManager.showSpecialIapOffer();
	        }
		}.start();
    }

    //显示旋转5次之后的优惠游戏
    public void showSpin5PopupOffer()
    {
        String key = "kPopupOfferSpin5List";
        String urls = configManager.getConfigValue(key);
        if (urls == null || urls.length() == 0) {
            key = "kPopupOfferList";
            urls = configManager.getConfigValue(key);
        }

        if (urls == null || urls.length() == 0)
        {
            return;
        }
        String[] tmpList = urls.split(",");

        showPopupOfferOfType(tmpList[(int)(tmpList.length * Math.random())]);
    }

    public void showPopupOfferOfPos(final String _name)
    {
    	 runOnUIThread(new Runnable() {
             public void run() {
            	 SNSServerHelper.getHelper().showPopupOfferOfPos(_name);
             }
         });
    }
    //根据level读取file文件中的信息
    public String readRemoteVegasLevelFile()
    {    
    	String newConfigPath = configManager.getConfigPath() + "/item_funlevel_new";    	
    	
		String str = configManager.readHashedSaveData(newConfigPath);
		if (str == null || (str != null && str.length() == 0)) {
            SNSConfigManager configManager = SNSConfigManager.getConfigManager();
            int resID = configManager.getResourceID("item_funlevel", "raw");
            InputStream remoteVegasLevelFile = configManager.getContext().getResources().openRawResource(resID);
            if (remoteVegasLevelFile == null) 
		    {
		    	return null;
		    }
        
		    InputStreamReader reader;
		    try {
		    	reader  = new InputStreamReader(remoteVegasLevelFile, "UTF-8");
		    } catch (UnsupportedEncodingException e) {
		    	e.printStackTrace();
		    	return null;
		    }
	        JSONObject vegasInfo = CSVReader.readCSVFileIntoDictionary(reader, ';');
	        try {
	        	reader.close();
	        } catch (IOException e) {
	        	e.printStackTrace();
	        }
	        return vegasInfo.toString();
			
		}else {
			try {
				JSONObject tmpJson = new JSONObject();
                JSONArray tmpList = new JSONArray(str);
                for (int i = 0; i < tmpList.length(); i++)
                {
                    JSONObject jsonObject = tmpList.getJSONObject(i);
					tmpJson.putOpt(jsonObject.optString("level"), jsonObject);
				}
                return tmpJson.toString();
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
    }
    
    public void dealEmergencies()
    {
    	runOnUIThread(new Runnable() {
            public void run() {
            }
        });
    }
    @Override
    public void onAddItem(String productId , int quantity)
    {

    }
	public boolean showTapjoyOffer() {
			return true;
		}
    public void showNoticePopup()
    {
    }
    public void showPopupNotice()
    {
    	runOnUIThread(new Runnable() {
            public void run() {
            }
        });
    }
    public void showGameCenter()
    {
    }
    public void showCrossGame()
    {
    	runOnUIThread(new Runnable() {
            public void run() {
           }
       });
    	
    }
    @Override
    public void postNewCrossGameCountChangedNotification()
    {
    	runOnGLThread(new Runnable() {
            public void run() {
            }
        });
    	
    }
    public void showTinyMobi()
    {
    }
    
    public void writeEmailToSupport()
    {
    	slotsCasino.runOnUiThread(new Runnable() {
       	  public void run() {
       		  SNSConfigManager.getConfigManager().writeEmailToSupport();            
       		}
   		});
    }
    public void writeEmail_feedback()
    {     	
    	slotsCasino.runOnUiThread(new Runnable() {
        	  public void run() {
       		  SNSConfigManager.getConfigManager().writeEmail_feedback();
       		}
        });
    }
    
    public void showHolaOfferWall()
    {
    	
    }
    /**
     * Returns 1 only on platform 1, and 0 on every other platform.
     */
    public int getPlantFormNum()
    {
    	int result = 0;
    	if (SNSConfigManager.PLATFORM_CURRENT == 0) {
    		result = 0;
		}else if (SNSConfigManager.PLATFORM_CURRENT == 1) {
			result = 1;
		}
    	
    	return result;
    }
    
    //反馈
	public void sendFeedback(String content)
	{
		final String s_content = content;
		runOnUIThread(new Runnable() {
            public void run() {
            	SNSFeedbackActivity.getHelper().sendFeedbackHttp(s_content);
            }
        });		
	}
	
	//查询反馈
	public void queryFeedback(String advice_id)
	{
		final String s_advice_id = advice_id;		
		runOnUIThread(new Runnable() {
            public void run() {
            	SNSFeedbackActivity.getHelper().queryFeedback(s_advice_id);
            }
        });
	}

    public void sendEmail(String email, String email_title, String email_content) {

        final String addr = email;
        final String title = email_title;
        final String text = email_content;

        runOnUIThread(new Runnable() {
            public void run() {

                configManager.sendEmail(addr, title, text);

            }
        });
    }

    @Override
    public void callJavaFunction(final String dataStr) {
    	Log.i("callJavaFunction", "--callJavaFunction-dataStr:" + dataStr);

        runOnUIThread(new Runnable() {
            public void run() {
                NativeIn.onCallJavaFunction(dataStr);
            }
        });

    }

    @Override
    public String callJavaFunctionReturn(String dataStr) {
    	Log.i("callJavaFunctionReturn", "--callJavaFunctionReturn-dataStr:" + dataStr);
        return NativeIn.onCallJavaFunctionReturn(dataStr);
    }

    //admob
    public boolean hasAdMobInterstitial() {
        return AdHelperAdMob.getHelper().hasInterstitial();
    }

    //admob
    public boolean hasAdMobRewardVideo() {
        return AdHelperAdMob.getHelper().hasRewardVideo();
    }

    public void popAdMobVideo() {
        runOnUIThread(new Runnable() {
            public void run() {
                AdHelperAdMob.getHelper().popVideo();
            }
        });
    }

    @Override
    public void addFBMessage(String msgID, String fromID, String fromName, String type, String data) {}

    @Override
    public void addKakaoFriend(String uid, String name, int level, int score) {}

    @Override
    public void beginSyncWithServerForNewAccount() {}

    @Override
    public void bindSNSId(String type, String snsID) {}

    public void buyGooglePlayItem(String itemID) {}

    public boolean checkDailyBonus() {
        return false;
    }

    @Override
    public void clearFBMessage() {}

    public void completeAction(String action) {}

    public void downloadFile(String url, String path) {}

    @Override
    public String exportToString1() {
        return null;
    }

    @Override
    public JSONObject getCustomInfoForFacebookRanking() {
        return null;
    }

    /**
     * Only key 4 has a value here. Every other key gives null.
     */
    @Override
    public String getGameConfigParam(int key) {
        if (key == 4) {
            return "2";
        }
        return null;
    }

    @Override
    public int getGameResource(int resourceType) {
        return getGameResourceNative(resourceType);
    }

    @Override
    public abstract String getGoogleLicenseKey();

    @Override
    public String getIAPItemLocalPrice(String itemID) {
        return null;
    }

    @Override
    public int getIAPItemLocalPriceInt(String itemID) {
        return 0;
    }

    @Override
    public int getKakaoInviteCount() {
        return 0;
    }

    @Override
    public int getKakaoMessageStampNative() {
        return 0;
    }

    @Override
    public int[] getKeyValuesFromSaveData(String data) {
        return null;
    }

    @Override
    public String getResolutionDir() {
        return null;
    }

    @Override
    public String getSavedDataCasValueForType(int type) {
        return null;
    }

    @Override
    public String getSavedDataKeyForType(int type) {
        return null;
    }

    @Override
    public int getTopFarmCurAPIVersion() {
        return 0;
    }

    @Override
    public String getUID() {
        return null;
    }

    @Override
    public int getUserIcon() {
        return 0;
    }

    @Override
    public String getUserName() {
        return null;
    }

    @Override
    public int getWorldIndexNative() {
        return 0;
    }

    @Override
    public void hideLoadingDialog() {}

    public void holaAnalysisLog(int type, String event, String key, String value) {}

    public void initChristmasDayMachine() {}

    @Override
    public boolean isGameLoaded() {
        return false;
    }

    @Override
    public void kakaoLogoutFinishedFile() {}

    @Override
    public String loadSaveFileData() {
        return null;
    }

    @Override
    public void loadTaskList() {}

    public void onConsumeFinished(String itemID, String token, String orderID) {}

    @Override
    public void onFacebookLoginFinished() {}

    @Override
    public void onFacebookPublishFeedSuccess() {}

    @Override
    public void onGameCenterSignIn(String playerID) {}

    @Override
    public void postNotificationTo2dx(String notification) {}

    @Override
    public void postRequestNative(int requestType) {}

    public void postVipInfo(String vipInfo, String date, String startDate, String type) {}

    @Override
    public void purchaseAlipay(String itemID) {}

    @Override
    public int recordPurchaseEvents(String itemID, String price, String tid) {
        return 0;
    }

    @Override
    public void removeAllKakaoFriend() {}

    @Override
    public void requestFriendDataFromMainScene() {}

    @Override
    public void setGameDataFB(String data) {}

    @Override
    public boolean setGameDataStr(String data) {
        return false;
    }

    @Override
    public void setUserProfile(String name, String gender, String imageURL, String extra) {}

    @Override
    public void showDialog(String title, String message) {}

    @Override
    public void showLoadingDialog() {}

    @Override
    public void startMainActivity() {}

    public void umBonusItem(String item, int amount, double price) {}

    public void umBuy(String item, int amount, double price) {}

    public void umEvent(String eventID, String label, double value) {}

    public void umEventId(String eventID) {}

    public void umFailLevel(String level) {}

    public void umFinishLevel(String level) {}

    public void umPayItem(double cash, String item, int amount, double price) {}

    public void umStartLevel(String level) {}

    public void umUse(String item, int amount, double price) {}

    @Override
    public void updateConfigUI() {}

    @Override
    public void updateGooglePlayButtons(int state) {}

    @Override
    public void updateMessageUI(boolean hasMessage) {}

    @Override
    public void updateUnlimitlifDataAndUI(int type, int value, String startDate, String endDate) {}

    @Override
    public void updateWorldMapNodeUI(String node) {}

    @Override
    public void updateWorldMapUI() {}

    /**
     * Always accepts. Save-file hashes are checked in loadSaveData through the config manager.
     */
    @Override
    public boolean verifySaveData(String data) {
        return true;
    }

}
