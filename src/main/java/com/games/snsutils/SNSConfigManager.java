/*
 * Acts as the game's single configuration and runtime hub on Android. It merges a bundled raw JSON
 * system config with the section named after the package, then lays a persisted remote config (the
 * hashed file config.dat) over it, so lookups try remote values first and bundled values second.
 * Around that shared state it keeps a game clock built from device uptime plus a server offset, a
 * localized-string lookup chain, hash-framed save data, and the start-of-game flow that chooses
 * between prize dialogs, rating and update prompts, server notices and offer popups. setContext
 * must run before almost everything else, because most methods dereference context, config or
 * remoteConfig. Game-specific values and actions come through the SNSGameDataListener passed to
 * setGameDataListener.
 */
package com.games.snsutils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.EditText;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SNSConfigManager {
	private static final int PERMISSION_REQUEST_CODE = 10000;
	
	/**
	 * Store and billing platform identifiers. PLATFORM_CURRENT holds one of them, and many methods
	 * branch on it: download links, stat app ids, online-version keys, email flags and which
	 * popups may appear.
	 */
	public static final int PLATFORM_GOOGLE = 0;
	public static final int PLATFORM_AMAZON = 1;
	public static final int PLATFORM_ALIPAY = 2;
	public static final int PLATFORM_MM = 3;
	public static final int PLATFORM_MAXIS = 4;
	public static final int PLATFORM_CHANGYOU = 5;
	public static final int PLATFORM_MM_ALIPAY = 6;
	public static final int PLATFORM_MOL = 7;
	public static final int PLATFORM_PARBATFTM = 8;
	public static final int PLATFORM_PARBATTHAI = 9;
	public static final int PLATFORM_MM_TUYOO = 10;
	public static final int PLATFORM_PAYPAL = 11;
	public static final int PLATFORM_FRIDAY = 12;
	public static final int PLATFORM_RANCH = 13;
	public static final int PLATFORM_APUS = 14;

	/**
	 * A mutable static that every platform branch reads. Changing it after startup changes every
	 * later link and feature decision made from it.
	 */
	public static int PLATFORM_CURRENT = PLATFORM_GOOGLE;

	public static final int PLATFORM_ITUNES = 99;

	/**
	 * Turns on logcat output in logException and logErrorInfo. It makes getCurrentTime return the
	 * plain wall clock with no server offset, and it lets showSpecialIapOffer skip its delay
	 * check.
	 */
	public static boolean DEBUG_MODE = false;

	public static final int GAMEGROUP_FARM = 1;
	public static final int GAMEGROUP_SLOTS = 2;
	public static final int GAMEGROUP_BINGO = 3;

	public static final int DEVICE_KINDLE_HD_1280 = 0;	
	public static final int DEVICE_KINDLE_HD_1920 = 1;
	/**
	 * isUseHDResource reads this only when PLATFORM_CURRENT is PLATFORM_AMAZON and the game's HD
	 * parameter is not "1".
	 */
	public static int DEVICE_KINDLE_HD_CURRENT = DEVICE_KINDLE_HD_1280;

	public static final int RESOURCE_TYPE_COIN = 1;
	public static final int RESOURCE_TYPE_GEM = 2;
	public static final int RESOURCE_TYPE_EXP = 3;
	public static final int RESOURCE_TYPE_LEVEL = 4;
	/**
	 * RESOURCE_TYPE_LEAF has the same value as RESOURCE_TYPE_GEM (2), so both names address the
	 * same game resource.
	 */
	public static final int RESOURCE_TYPE_LEAF = 2;

	public static final int FEATURE_AD_VISIBLE = 1;
	public static final int FEATURE_FLURRY = 2;
	public static final int FEATURE_TINYMOBI = 3;
	public static final int FEATURE_TAPJOY = 4;
	public static final int FEATURE_CHARTBOOST = 5;
	public static final int FEATURE_PLAYHAVEN = 6;

	public static final int kFacebookNotificationOnReceiveTicket = 0;

	public static final int kResChannelNone = 0;
	public static final int kResChannelIAP = 1;
	public static final int kResChannelTapjoy = 2;
	public static final int kResChannelFlurry = 3;
	public static final int kResChannelLiMei = 4;
	public static final int kResChannelAppDriver = 5;
	public static final int kResChannelEmailGift = 6;

	/**
	 * Holds the singleton that getConfigManager builds lazily. onDestroy sets it back to null, so
	 * the next getConfigManager call builds a fresh instance with none of the old state.
	 */
	private static SNSConfigManager gManager = null;
	/**
	 * Static cache of the digest CSV that checkConfigFileDigest parses on first use. Because it is
	 * static, it outlives onDestroy and is shared by later instances.
	 */
	private static JSONObject configFileHash = null;

	public final static int POPUP_WINDOW_TYPE_SPECIALIAP = 0;
	public final static int POPUP_WINDOW_TYPE_IMAGENOTICE = 1;
	/**
	 * Set just before a popup fires: to the image-notice type in showInGameNotice and to the
	 * special-offer type in showSpecialIapOffer. The registered popup listener can read it to tell
	 * the two cases apart.
	 */
	public static int popupWindowType = POPUP_WINDOW_TYPE_SPECIALIAP;

	public static String kFlurryRewardsSigKey = "YOUR_FLURRY_REWARDS_SIG_KEY";

	/**
	 * Bundled system config after the package-specific section has been merged in. It stays null
	 * until loadSystemInfo succeeds, and several getters (getGameServerName,
	 * getRemoteConfigFileNames, verifyAllConfigFiles) dereference it without a check.
	 */
	private JSONObject config = null;
	private Activity context = null;
	/**
	 * exitApplication calls finish on each activity in this list after finishing context.
	 */
	private List<Activity> activities = new ArrayList<Activity>();

	/**
	 * Mutable overlay consulted before config. It is saved to config.dat with a hash frame and
	 * also carries the clock anchors ("timeDelay", "baseTime", "bootTime", "insTime") and the user
	 * id. loadConfigInfo guarantees it is non-null afterwards.
	 */
	public JSONObject remoteConfig = null;
	/**
	 * Seconds to add to the device clock to get game time: server time minus device wall clock at
	 * the last setCurrentTime call.
	 */
	private long timeDelay = 0;
	/**
	 * Wall-clock seconds at the last clock anchor. getCurrentTime counts forward from this using
	 * elapsed uptime.
	 */
	private long baseTimestamp = 0;
	/**
	 * SystemClock.elapsedRealtime in seconds at the same anchor. loadConfigInfo compares it with
	 * current uptime to detect a reboot since the value was saved.
	 */
	private long baseTimeSinceBoot = 0;
	/**
	 * First positive time ever passed to setCurrentTime, persisted as "insTime". Later calls keep
	 * it once it is set.
	 */
	private long _gInstallTime = 0;

	/**
	 * "0" means no user. setCurrentUserID skips the stats id update for "0" but still resets game
	 * stats.
	 */
	private String currentUserID = "0";

	private SNSGameDataListener gameDataListener = null;

	private JSONObject langInfo = null;
	private JSONObject localLangInfo = null;

	/**
	 * Maps each shown AlertDialog to its listener so the button and back-key callbacks can find
	 * it. An entry is removed after its first callback.
	 */
	private HashMap<AlertDialog, SNSDialogListener> dialogListeners = null;

	public boolean m_bIsGrowMobileEnabled = false;

	private String googleAdID = "";
	String[] mPermissionArrays= new String[]{"android.permission.READ_PHONE_STATE", "android.permission.READ_CONTACTS", "android.permission.WRITE_EXTERNAL_STORAGE"};
	boolean isGettingADID = false;


	/**
	 * Negative id for the rating-hint notice. The notice-report calls in showInGameNotice fire
	 * only for ids above zero.
	 */
	private static final int RESERVE_NOTICE_ID_RATE_HINT = -100;

	/**
	 * State for a one-time clock check made in setCurrentTime. After a 10 s delayed post, if the
	 * measured uptime difference is not 9, 10 or 11 seconds, useDateTime switches getCurrentTime
	 * to wall clock plus timeDelay.
	 */
	private boolean checkUseDateTime = false;
	private long elapsedRealtimeStart = 0;

	private boolean useDateTime = false;

	public static boolean AMAZON_GAMECIRCLE_USE = true;

	// shows the pending alert dialog on the UI thread
	private Handler dialogHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Messages are dropped when no activity is set. The dialog fields are read when the
			// message is handled, not when it was sent, so the values stored by the most recent
			// showAlertDialog call are the ones shown.
			if(context == null)
				return;
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showAlertDialogInternal(dialogTitle, dialogContent, dialogBtns, dialogListener);
				}
			});
		}
	};

	/**
	 * Written by showAlertDialog and read by dialogHandler on the UI thread. They hold only one
	 * pending dialog at a time.
	 */
	private String dialogTitle = null;
	private String dialogContent = null;
	private String[] dialogBtns = null;
	private SNSDialogListener dialogListener = null;

	/**
	 * Popup state read by the popup listener through the getters below. showInGameNotice and
	 * showSpecialIapOffer fill it before they trigger popupHandler.
	 */
	private String popupWindowImagePath = null;
	private String popupWindowCloseImagePath = null;
	private String popupWindowImageLink = null;
	private SNSPopupWindowListener popupWindowlistener = null;


	/**
	 * Builds the instance on first call. The constructor anchors the clock before any activity
	 * exists.
	 */
	public static SNSConfigManager getConfigManager()
	{
		if(gManager == null)
		{
			gManager = new SNSConfigManager();
		}
		return gManager;
	}

	public SNSConfigManager()
	{
		// With 0, setCurrentTime falls back to the device wall clock and sets timeDelay to 0.
		// remoteConfig is still null, so nothing is stored. context is also null, so the one-time
		// clock check is marked done without posting its delayed test, and later setCurrentTime
		// calls do not post it either.
		setCurrentTime(0);
	}

	/**
	 * Order matters. Default strings load first, since they need context for resources. The
	 * uncaught-exception handler is installed next. Then the bundled config loads, and the
	 * persisted remote config loads after it, restoring the clock and user id.
	 */
	public void setContext(Activity context)
	{
		this.context = context;

		loadDefaultLanguageInfo();

        Thread.setDefaultUncaughtExceptionHandler(new SNSExceptionHandler(context));
		
		loadSystemInfo();
		loadConfigInfo();

	}
	

	public Activity getContext()
	{
		return this.context;
	}

	public int getResourceID(String identifier, String identifierType)
	{
		// Returns 0 when there is no activity or no resource of that name and type exists. Callers
		// treat 0 as "not found".
		if(context == null)
			return 0;
		int id = context.getResources().getIdentifier(identifier, identifierType, context.getPackageName());
		return id;
	}

	public String getResourceString(String valueName, String defaultValue)
	{
		// Falls back to defaultValue when the string resource is missing. The lookup needs context
		// to be set.
		int id = getResourceID(valueName, "string");
		if(id == 0)
		{
			return defaultValue;
		}
		String value = context.getResources().getString(id);
		return value;
	}
	
	private void loadSystemInfo()
	{
		// Reads the raw resource "snssystemconfig" as the base config.
		int sysConfigID = getResourceID("snssystemconfig", "raw");
		InputStream is = context.getResources().openRawResource(sysConfigID);
		String str = SNSFileUtil.readTextFromInputStream(is);
		try {
			if(str != null)
			{
				config = new JSONObject(str);
				String pid = getPackageID();
                logErrorInfo("loadSystemInfo: pid=" + pid);

				// Takes the last dot-separated segment of the package name and appends "Config".
				// For example, "com.games.farm" gives "farmConfig". That object, if present, is
				// merged into config through SNSMiscUtil.joinJSONObjects.
				String[] spid = pid.split("\\.");
                logErrorInfo("loadSystemInfo: parts.length=" + spid.length);
				String pid2 = spid[spid.length-1] + "Config";
                logErrorInfo("loadSystemInfo: pid2=" + pid2);

				JSONObject pConfig = config.optJSONObject(pid2);
				if(pConfig != null)
				{
					SNSMiscUtil.joinJSONObjects(config, pConfig);
					logErrorInfo("config:" + pConfig.toString());
				}
			}
			is.close();
		} catch (Exception e) {
			logException(e);
		}
	}

	public String getSystemInfoValue(String key)
	{
		// Returns null only before loadSystemInfo has run. optString returns "" for a missing key,
		// so callers must check for empty as well as null.
		if(config == null)
		{
			logErrorInfo("empty systemInfo:");
			return null;
		}
		String value = config.optString(key);
        if ((value == null || value.length() == 0) && key.equals("kFlurryAppIdKeyAndroid"))
		{
			logErrorInfo("kFlurryAppIdKeyAndroid not found:" + config.toString());
		}
		return value;
	}

	public int getSystemInfoInt(String key)
	{
		if(config == null)
		{
			return 0;
		}
		// optInt yields 0 both for a missing key and for a value that cannot be read as a number.
		return config.optInt(key);
	}

	public JSONObject getSystemInfoDict(String key)
	{
		if(config == null)
		{
			return null;
		}
		return config.optJSONObject(key);
	}

	public String getSubAppID()
	{
		// Game parameter 2 from the listener. It throws if no listener has been set.
		return gameDataListener.getGameConfigParam(2);
	}

	public int getGameGroup()
	{
		// Game parameter 4 parsed as an int. A non-numeric value throws NumberFormatException out
		// of this method.
		return Integer.valueOf(getGameDataListener().getGameConfigParam(4));
	}

	public String getConfigValue(String key)
	{
		// An empty remote value counts as missing, so the bundled value is used next. If that is
		// also empty, the result is null rather than "".
		String value;
		if(remoteConfig != null)
		{
			value = remoteConfig.optString(key);
			if(value != null && value.length() > 0)
			{
				return value;
			}
		}

		value = getSystemInfoValue(key);
		if(value != null && value.length() > 0)
		{
			return value;
		}
		else
		{
			return null;
		}
	}

	public String getConfigValue(String key, boolean toInnerConfig)
	{
		String value;
		if(remoteConfig != null)
		{
			value = remoteConfig.optString(key);
			if(value != null && value.length() > 0)
			{
				return value;
			}
		}
		
		// Unlike the one-argument form, this returns getSystemInfoValue directly, so it can return
		// "" instead of null.
		if(toInnerConfig == true)
		{
			return getSystemInfoValue(key);
		}
		return null;
	}

	public int getConfigInt(String key)
	{
		// Uses has(), so a remote key that is present wins even when its value is 0 or not
		// numeric. getConfigValue, by contrast, falls through on an empty string.
		if(remoteConfig != null && remoteConfig.has(key))
		{
			return remoteConfig.optInt(key);
		}
		return getSystemInfoInt(key);
	}

	public void setConfigValue(String key, Object obj)
	{
		// Does nothing before loadConfigInfo has created remoteConfig. The change stays in memory
		// until saveConfigInfo writes it.
		if(remoteConfig == null)
			return;
		try{
			remoteConfig.put(key, obj);
		} catch(Exception e) {
			logException(e);
		}
	}

	public void setConfigInt(String key, int value)
	{
		if(remoteConfig == null)
			return;
		try {
			remoteConfig.put(key, value);
		} catch (Exception e) {
			logException(e);
		}
	}

	public String getSessionKey()
	{
		// The copy in preferences takes priority. On a miss the config value is copied into
		// preferences. If the config has no value either, setNSDefaultValue receives null, removes
		// the key, and the method returns null.
		String nssession = getNSDefaultValue("sessionKey");
		if(nssession == null || nssession.length() == 0)
		{
			nssession = getConfigValue("sessionKey");
			setNSDefaultValue("sessionKey", nssession);
		}
		return nssession;
	}

	public void clearSessionKey()
	{
		// Clears only the remote-config copy. The copy cached in preferences by getSessionKey
		// stays as it is, and getSessionKey reads that copy first.
		setConfigValue("sessionKey", "");
		saveConfigInfo();
	}

	public String getNSDefaultValue(String key)
	{
		if(key == null)
			return null;

		// All preference helpers share the private "SNSGame" file. This reader does not check
		// context, unlike the setters below.
		SharedPreferences settings = context.getSharedPreferences("SNSGame", Context.MODE_PRIVATE);
		String value = settings.getString(key, null);
		return value;
	}

	public int getNSDefaultInt(String key)
	{
		if(key == null)
			return 0;

		SharedPreferences settings = context.getSharedPreferences("SNSGame", Context.MODE_PRIVATE);
		int value = settings.getInt(key, 0);
		return value;
	}


	public void setNSDefaultValue(String key, String value)
	{
		if(key == null)
			return;
		if(context == null)
			return;

		SharedPreferences settings = context.getSharedPreferences("SNSGame", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// A null value deletes the key, so a later getNSDefaultValue returns null for it.
		if(value == null)
		{
			editor.remove(key);
		}
		else
		{
			editor.putString(key, value);
		}
		// commit writes synchronously and blocks until the preference file is written.
		editor.commit();
	}

	public void setNSDefaultInt(String key, int value)
	{
		if(key == null)
			return;
		if(context == null)
			return;

		SharedPreferences settings = context.getSharedPreferences("SNSGame", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(key, value);
		editor.commit();
	}

    public String getPackageName()
    {
        return context.getPackageName();
    }

    public String getPackageVersion()
    {
        if(context == null) return null;

        String value = null;
        PackageInfo pInfo;
        try {
            // Flag 0 requests only the basic PackageInfo fields. A lookup failure is logged in
            // debug mode, and the method returns null.
            pInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            value = pInfo.versionName;
        } catch (Exception e) {
            logException(e);
        }

        return value;
    }

    public int getPackageVersionCode()
    {
        if(context == null) return 0;
        int value = 0;
        PackageInfo pInfo;
        try {
            pInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            value = pInfo.versionCode;
        } catch (Exception e) {
            logException(e);
        }
        return value;
    }

	public String getPackageID()
	{
		if(context == null) return null;
		return context.getPackageName();
	}

	public String getUserCountryCode()
	{
		String country = null;

		try
		{
			// SIM country ISO is upper-cased with the US locale, so "us" becomes "US". Any
			// exception, such as a missing telephony service, is swallowed, and an empty result
			// falls back to the device locale country.
			TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			country = tm.getSimCountryIso().toUpperCase(Locale.US);
			logErrorInfo("getUserCountryCode ok from TelephonyManager:" + country);
		}
		catch(Exception e)
		{
		}

		if(country == null || country.length() == 0) {
			country = SNSMiscUtil.getDeviceCountry();
		}

		return country;
	}

	public String getIDFA() {
		// Tries the in-memory id first, then the persisted "kGoogleAdvertisingID" preference,
		// which is copied into memory. Otherwise it returns "".
		if (googleAdID != null && googleAdID.length() > 0)
		{
			return googleAdID;
		}
		String savedAdID = getNSDefaultValue("kGoogleAdvertisingID");
		if(savedAdID != null && savedAdID.length() > 0)
		{
			googleAdID = savedAdID;
			return googleAdID;
		}
		if(context == null)
		{
			return "";
		}
		if (googleAdID != null)
		{
			return googleAdID;
		}
		return "";
	}

	public String getOriginalCountryCode()
	{
		// Priority order: the stored "origCountry", then the bundled "kUseSingleCountry", then the
		// live country code, then "US". A freshly derived value is put into remoteConfig so later
		// calls stay stable, but it reaches disk only on the next saveConfigInfo.
		String country = getConfigValue("origCountry");
		if(country == null || country.length() == 0)
		{
			country = getSystemInfoValue("kUseSingleCountry");
		}

		if(country == null || country.length() == 0)
		{
			country = getUserCountryCode().toUpperCase(Locale.US);
			if(country == null || country.length() == 0)
				country = "US";
			setConfigValue("origCountry", country);
		}
		return country;
	}
	
	public JSONObject getDeviceInfo()
	{
		// Builds a device description for callers. Any JSON failure is swallowed, and the partly
		// filled object is returned.
		JSONObject info = new JSONObject();
		try {
			info.put("model", SNSMiscUtil.getDeviceModel());
			info.put("brand", SNSMiscUtil.getDeviceBrand());
			info.put("osVer", SNSMiscUtil.getOSVersion());
			info.put("country", getUserCountryCode());
			info.put("lang", SNSMiscUtil.getDeviceLanguage());

			// getLocalMacAddress returns "" here, so "hmac" is always an empty string.
			info.put("hmac", getLocalMacAddress());

			info.put("type", "android");
			info.put("clientVer", getPackageVersion());
		} catch (Exception e) {

		}
		return info;
	}

	public String getCurrentUserID()
	{
		return currentUserID;
	}
	
	public void setCurrentUserID(String uid)
	{
		// Writes the id into remoteConfig and saves config.dat at once. Ids other than "0" are
		// pushed to the stats helper and saved there. Game stats are reset on every call.
		currentUserID = uid;
		if(remoteConfig != null)
		{
			try {
				remoteConfig.put("userID", currentUserID);
				saveConfigInfo();
			} catch (Exception e) {
				logException(e);
			}
		}
		if (currentUserID != null && !currentUserID.equals("0"))
		{
			SNSStatsHelper.getHelper().setCurrentUID(currentUserID);
			SNSStatsHelper.getHelper().saveStats();
		}
		SNSStatsHelper.getHelper().resetGameStats();
	}
	
	public void logException(Exception e)
	{
		// Exceptions are logged only in debug mode, tagged with the package name. Release builds
		// swallow them silently.
		if(DEBUG_MODE)
		{
			Log.e(getPackageID(), "Got Exception", e);
		}
	}
	
	public void logErrorInfo(String info)
	{
		if(DEBUG_MODE)
		{
			Log.d(getPackageID(), info);
		}
	}
	
	/**
	 * remoteConfig must already exist, which loadConfigInfo guarantees. A null remoteConfig fails
	 * inside the try and is only logged.
	 */
	public void setRemoteConfigInfo(JSONObject config)
	{
		try {
			// Merges the server response into the overlay, then lifts the keys of a nested
			// "adInfo" object to the top level and drops the nested copy.
			SNSMiscUtil.joinJSONObjects(remoteConfig, config);
			JSONObject adInfo = config.optJSONObject("adInfo");
			if(adInfo != null)
			{
				SNSMiscUtil.joinJSONObjects(remoteConfig, adInfo);
				remoteConfig.remove("adInfo");
			}
			// Only values above 1000000 seconds are treated as real server time. For example,
			// device 1000000000 and server 1000000300 give timeDelay 300 in setCurrentTime.
			long serverTime = config.optLong("serverTime");
			if(serverTime > 1000000)
			{
				setCurrentTime(serverTime);
			}
			// optString gives "" when the response has no "userID", and the current id then
			// becomes "".
			setCurrentUserID(config.optString("userID"));
			saveConfigInfo();
		} catch (Exception e) {
			logException(e);
		}
	}
	
	public void saveConfigInfo()
	{
		// Locks on the remoteConfig object so that a concurrent put does not change it during
		// serialisation. Saved text is framed as "|1|" + 32-character hash + "|" + JSON.
		synchronized (remoteConfig) {
			String str = addHashToSaveData(remoteConfig.toString());
			try {
				FileOutputStream fos = context.openFileOutput(
						"config.dat", Context.MODE_PRIVATE);
				SNSFileUtil.writeTextToOutputStream(fos,str);
				fos.close();
			} catch (Exception e) {
				logException(e);
			}
		}
	}
	
	public void loadConfigInfo()
	{
		// Each step sets bStepOK to false on failure. Any failure, including a hash mismatch or an
		// exception, leaves remoteConfig null, and it is replaced by an empty object at the end.
		if(isUserInnerExists("config.dat") == true)
		{
			try {
				FileInputStream fis = context.openFileInput("config.dat");
				String str = SNSFileUtil.readTextFromInputStream(fis);
				fis.close();
				boolean bStepOK = true;
				if(str == null)
				{
					bStepOK = false;
				}
				if(bStepOK == true)
				{
					if(verifySaveDataWithHash(str) == true)
					{
						// Only data that passed verifySaveDataWithHash reaches this step, and the
						// 36-character frame is removed before JSON parsing.
						str = stripHashFromSaveData(str);		
					}
					else
					{
						bStepOK = false;
					}
				}
				JSONObject obj = null;
				if(bStepOK == true)
				{
					obj = new JSONObject(str);
					String userID = obj.optString("userID");
					// optString never returns null, so once the JSON parses, this check never
					// rejects it.
					if(userID == null)
					{
						bStepOK = false;
					}
				}
				if(bStepOK == true)
				{
					remoteConfig = obj;
					timeDelay = remoteConfig.optLong("timeDelay");
					baseTimeSinceBoot = remoteConfig.optLong("bootTime");
					baseTimestamp = remoteConfig.optLong("baseTime");
					// Re-anchors when the saved anchors are unusable. A bootTime above current
					// uptime means the device rebooted: saved 5000 s against uptime 300 s triggers
					// it. setCurrentTime(0) also resets timeDelay to 0, so the saved server offset
					// is lost in that case.
					if(baseTimeSinceBoot <= 0 || baseTimestamp <= 1000000 || baseTimeSinceBoot > (SystemClock.elapsedRealtime() / 1000) )
					{
						setCurrentTime(0);	
					}
					long _insTime = remoteConfig.optLong("insTime");
					if(_insTime > 0)
					{
						_gInstallTime = _insTime;
					}
					logErrorInfo("loadConfigInfo: currentTime:" + SNSMiscUtil.convertTimestampToString(getCurrentTime(), "yyyy-MM-dd HH:mm:ss"));
					String curUID = remoteConfig.optString("userID");
					// Restores the user id and triggers the same stats and save side effects as an
					// explicit login.
					setCurrentUserID(curUID);
				}
				
			} catch (Exception e) {
				logException(e);
			}
		}
			
		if(remoteConfig == null)
			remoteConfig = new JSONObject();
	}
	
	/**
	 * Parses "yyyy-MM-dd HH:mm" in the default time zone into epoch seconds. It returns 0 when
	 * parsing fails.
	 */
	public int getTimeForValue(String timeValue) {
		int timeval = 1000;
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date date = null;
		try {
			date = df.parse(timeValue);
			timeval = (int) (date.getTime() / 1000);
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
		return timeval;

	}
	
	public void addCurrentTime(int incDiff)
	{
		// Shifts game time by incDiff seconds in memory only. It is not written to remoteConfig,
		// so a reload restores the saved offset.
		timeDelay += incDiff;
	}
	
	public long getCurrentTime()
	{
		// Debug mode ignores timeDelay completely and reports device wall-clock seconds.
		if (SNSConfigManager.DEBUG_MODE)
		{
			Date date = new Date();
			return date.getTime() / 1000;
		}

		if(useDateTime == true)
		{
			Date date = new Date();
			return date.getTime() / 1000 + timeDelay;
		}

		// Default mode counts uptime since the anchor. With baseTimestamp 1000000000, anchor
		// uptime 2000 and uptime now 2300, it returns 1000000300 + timeDelay. At uptime 2700 the
		// 700 s gap exceeds 600, so it re-anchors on the wall clock in memory only and returns
		// wall clock + timeDelay.
		long curTime = SystemClock.elapsedRealtime() / 1000 - baseTimeSinceBoot;
		long currentTime = baseTimestamp + curTime;
		if(curTime > 600 || curTime < 0)  //600s
		{
			Date date = new Date();
			currentTime = date.getTime() / 1000;
			baseTimestamp = currentTime;
			baseTimeSinceBoot = SystemClock.elapsedRealtime() / 1000;
		}
		return currentTime + timeDelay;
	}
	
	public void setCurrentTime(long curTime)
	{
		// The install time is taken from the first positive value ever passed here.
		if(_gInstallTime == 0 && curTime > 0)
		{
			_gInstallTime = curTime;
		}
		Date date = new Date();
		baseTimestamp = date.getTime() / 1000;
		// Values below 10000000 mean "no server time". The device clock is used instead, so
		// timeDelay becomes 0.
		if(curTime < 10000000)
		{
			curTime = baseTimestamp;
		}
		baseTimeSinceBoot = SystemClock.elapsedRealtime() / 1000;
		timeDelay = curTime - baseTimestamp;
		// Puts the new anchors into remoteConfig but does not save. They reach disk only on the
		// next saveConfigInfo.
		if(remoteConfig != null)
		{
			try {
				remoteConfig.put("timeDelay", timeDelay);
				remoteConfig.put("baseTime", baseTimestamp);
				remoteConfig.put("bootTime", baseTimeSinceBoot);
				remoteConfig.put("insTime", _gInstallTime);
			} catch (Exception e) {
				logException(e);
			}
		}

		if(checkUseDateTime == false)
		{
			useDateTime = false;
			elapsedRealtimeStart = (SystemClock.elapsedRealtime() / 1000);
			if(context != null)
			{
				context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								long delt = (SystemClock.elapsedRealtime() / 1000) - elapsedRealtimeStart;
								// A 10-second post that measures 9 to 11 whole seconds of uptime
								// counts as a normal clock. Any other gap switches getCurrentTime
								// to wall clock plus timeDelay.
								if(delt == 9 || delt == 10 || delt == 11)
								{
									return;
								}
								useDateTime = true;
							}
						}, 10000);
					}
				});

			}
			// The check is marked done even when no activity was available to post it, so it runs
			// at most once per instance.
			checkUseDateTime = true;
			
		}
		logErrorInfo("setCurrentTime: currentTime:" + SNSMiscUtil.convertTimestampToString(getCurrentTime(), "yyyy-MM-dd HH:mm:ss"));
	}
	
	public JSONArray getRemoteConfigFileNames()
	{

		// toJSONArray(names()) returns the dictionary's values in the order of its keys, not the
		// keys themselves.
		JSONObject fileInfo = config.optJSONObject("kRemoteConfigFileDict");
		if(fileInfo != null)
		{
			try {
				JSONArray names = fileInfo.toJSONArray(fileInfo.names());
				return names;
			} catch (Exception e) {
				logException(e);
			}
		}
		
		return null;
	}
	
	public int getGameOrientation()
	{
		
		// Returns 2 for "portrait" in any case and 1 otherwise. A missing key gives "" rather than
		// null, so it also returns 1.
		String oStr = getSystemInfoValue("kGameOrientation");
		if(oStr != null)
		{
			if(oStr.toLowerCase(Locale.US).compareTo("portrait") == 0)
			{
				return 2;
			}
			else
			{
				return 1;
			}
		}
		return 1;	
	}
	
	public String getGameServerName()
	{
		String oStr = null;
		String key = "kGameServerGlobal";
		// China uses the China key. When the "kUseBackupServer" preference is 1 and config has key
		// + "Backup", that key is used instead; for example, "kGameServerChinaBackup". This reads
		// config directly, so remote overrides do not apply.
		if(getOriginalCountryCode().compareTo("CN") == 0)
		{
			key = "kGameServerChina";
		}
		
		if(getNSDefaultInt("kUseBackupServer") == 1)
		{
			String key2 = key + "Backup";
			if(config.has(key2) == true)
				key = key2;
		}

		oStr = config.optString(key);
		
		return oStr;
	}

	public String getImageServerName()
	{
		// A comma-separated server list from config, remote first, takes priority. For China, a
		// China list longer than 3 characters replaces it.
		String curServerStr = getConfigValue("kDownloadServerList");
		String country = getOriginalCountryCode();

		if (country.equals("CN"))
		{
			String curServerCN = getConfigValue("kDownloadServerListCN");
			if (curServerCN != null && curServerCN.length() > 3)
			{
				curServerStr = curServerCN;
			}
		}

		if (curServerStr != null && curServerStr.length() > 5)
		{
			// Any list longer than 5 characters is used. One entry is chosen uniformly at random;
			// Math.random is below 1, so the index stays below the length. For "a,b" each server
			// has a 1 in 2 chance.
			String[] serversList = curServerStr.split(",");

			if (serversList.length == 1)
			{
				return serversList[0];
			}

			int nIndex = (int)(serversList.length * Math.random());
			return serversList[nIndex];
		}

		String oStr = null;
		// Without a list, the method uses the same key selection as getGameServerName, with the
		// backup suffix, on the image-server keys.
		String key = "kImageServerGlobal";
		if(country.compareTo("CN") == 0)
		{
			key = "kImageServerChina";
		}

		if(getNSDefaultInt("kUseBackupServer") == 1)
		{
			String key2 = key + "Backup";
			if(config.has(key2) == true)
				key = key2;
		}

		oStr = config.optString(key);
		
		return oStr;
	}

	public String getDownloadLink()
	{
		// The remote value is the default. Each platform branch below overrides it or fills it in
		// when it is shorter than 5 characters. Platforms with no branch return the remote value,
		// which may be "".
		String info = remoteConfig.optString("kAndroidDownloadLink");
		if(PLATFORM_CURRENT == PLATFORM_AMAZON)
		{
			// This store page is built from the package id and always replaces any remote value.
			info = "http://www.amazon.com/gp/mas/dl/android?p=" + getPackageID();
		}
		else if (PLATFORM_CURRENT == PLATFORM_GOOGLE || PLATFORM_CURRENT == PLATFORM_RANCH)
		{
			if(info == null || info.length() < 5)
			{
				info = "https://play.google.com/store/apps/details?id=" + getPackageID();
			}
		}
		else if (PLATFORM_CURRENT == PLATFORM_ALIPAY)
		{
			info = remoteConfig.optString("kAlipayDownloadLink");
			if(info == null || info.length() < 5)
			{
				info = "http://downloads.example:8001/farmfamily.html?v=1";
			}
		}
		else if (PLATFORM_CURRENT == PLATFORM_MM || PLATFORM_CURRENT == PLATFORM_MM_ALIPAY)
		{
			if(info == null || info.length() < 5)
			{
				info = "http://downloads.example:8001/jellymania.html?v=1";
			}
		}
		else if (PLATFORM_CURRENT == PLATFORM_MAXIS)
		{
			info = remoteConfig.optString("kMaxisDownloadLink");
			if(info == null || info.length() < 5)
			{
				if(gameDataListener == null)
					return "";
				// The maxis link uses game parameter 5 as a file code, with one code mapped to a
				// different file name. The method returns "" when no listener has been set.
				String code = getGameDataListener().getGameConfigParam(5);
				info = "http://store.example/download.php?file=" + code;
				if (code.equals("titanslot"))
				{
					info = "http://store.example/download.php?file=titanslots";
				}
			}
		}

		return info;
	}
	
	public String getDownloadLink(String pid)
	{
		// Only PLATFORM_AMAZON gets its own store format. Every other platform gets the Android
		// store page for pid.
		if(PLATFORM_CURRENT == PLATFORM_AMAZON)
		{
			String info = "http://www.amazon.com/gp/mas/dl/android?p=" + pid;
			return info;
		}
		
		return "https://play.google.com/store/apps/details?id=" + pid;
	}

	public String getDownloadLinkForType(String config)
	{
		// Returns null when the id is missing. An unrecognised key still produces an Android store
		// link.
		String nid = getSystemInfoValue(config);
		if(nid == null || nid.length() == 0)
			return null;

		if(config.equals("kiTunesAppID") || config.equals("kiTunesAppID_HD"))
		{
			return "http://itunes.apple.com/us/app/id" + nid + "?ls=1&amp;mt=8";
		}
		else if (config.equals("kGoogleAppID") || config.equals("kGoogleAppID_HD"))
		{
			return "https://play.google.com/store/apps/details?id=" + nid;
		}
		else if (config.equals("kAmazonAppID") || config.equals("kAmazonAppID_HD"))
		{
			return "http://www.amazon.com/gp/mas/dl/android?p=" + nid;
		}

		return "https://play.google.com/store/apps/details?id=" + nid;

	}
	
	public String getAppRateLink()
	{
		return getDownloadLink();
	}
	
	public String getTopAppID()
	{
		return getSystemInfoValue("kFlurryCallbackAppID");
	}
	
	public String getGameServerURL()
	{
		// Combines the host chosen by getGameServerName with a fixed path.
		return "http://" + getGameServerName() + "/Pitch-admin/";
	}
	
	public String getDocumentRootPath()
	{
		return context.getExternalFilesDir(null).getAbsolutePath();
	}
	
	public String getConfigPath()
	{
		return context.getExternalFilesDir("Conf").getAbsolutePath();
	}
	
	/**
	 * getItemImagePath and getItemImageSDCardPath resolve to the same "Items" directory under
	 * external app files.
	 */
	public String getItemImagePath()
	{
		return context.getExternalFilesDir("Items").getAbsolutePath();
	}
	
	public String getItemImageSDCardPath()
	{
		return context.getExternalFilesDir("Items").getAbsolutePath();
	}
	
	public String getReportPath()
	{
		return context.getExternalFilesDir("Report").getAbsolutePath();
	}

	public String getNoticeImagePath()
	{
		// Lives in the external cache, so the system may clear these images. mkdir creates only
		// this one level under the cache directory.
		File destDir = new File(context.getExternalCacheDir().getAbsolutePath(),"Notice");
		if (!destDir.exists()) {
			//创建目录
			destDir.mkdir();
		}
		return destDir.getAbsolutePath();
	}

	public String getLocalNoticeImageFileName(int noticeId, int picVer)
	{
		// Example: id 12 and version 3 give "12-3.png".
		String localFile = "" + noticeId;
		localFile += "-" + picVer + ".png";
		return localFile;
	}

	public String getLocalNoticeImageFileName(int noticeId, int picVer, String country)
	{
		// With country "US", id 12 and version 3 give "12-US-3.png". showInGameNotice builds image
		// notice paths this way.
		String localFile = "" + noticeId;
		if(country != null)
		{
			localFile += "-" + country;
		}
		localFile += "-" + picVer + ".png";
		return localFile;
	}

	public boolean isRemoteFileUpdated(String fileName, int newVersion)
	{
		String path = getItemImagePath();
		String filePath = path + "/" + fileName;
		// True only when the file exists in the item directory and the "remoteFile-<name>"
		// preference holds exactly newVersion.
		if(new File(filePath).exists() == true)
		{
			int cVer = getNSDefaultInt("remoteFile-" + fileName);
			if (cVer == newVersion)
			{
				return true;
			}
		}
		return false;
	}

	public boolean isUserFileExists(String fileName)
	{
		// Looks in the app's private files directory, the same place isUserInnerExists checks.
		String filePath = context.getFileStreamPath(fileName).getAbsolutePath();
		File fi = new File(filePath);
		if(fi.exists() == true)
			return true;
		return false;
	}
	
	public boolean isUserInnerExists(String fileName)
	{
		File fi = new File(context.getFilesDir(), fileName);
		if(fi.exists() == true)
			return true;
		return false;
	}
	
	public void removeUserFileAtPath(String path)
	{
		File fi = new File(path);
		if(fi.exists() == true)
		{
			fi.delete();
		}
	}
	
	//lang
	private void loadLanguageInfo()
	{
		// Loads the downloaded strings for the device language from "lang.<language>" in private
		// files, once per instance. A missing or unreadable file leaves langInfo null, and it is
		// tried again on the next lookup.
		if(langInfo != null)
			return;
		
		String localFileName = "lang." + SNSMiscUtil.getDeviceLanguage();
		if(isUserFileExists(localFileName) == false)
			return;
		try {
			FileInputStream fis = context.openFileInput(localFileName);
			String str = SNSFileUtil.readTextFromInputStream(fis);
			fis.close();
			if(str != null)
			{
				langInfo = new JSONObject(str);
			}
		} catch (Exception e) {
			logException(e);
		}
	}
	
	private void loadDefaultLanguageInfo()
	{
        // Runs once, and only after context is set, since it reads the raw "snslocalize" table.
        if(localLangInfo != null) return;

        if(context == null) return;

		int id_local = getResourceID("snslocalize", "raw");
        InputStream stream = context.getResources().openRawResource(id_local);

        try {
            InputStreamReader inputReader = new InputStreamReader( stream, "UTF-8");
            // The CSV is split on ';' into a dictionary of rows. Each row holds one column per
            // language code and an "ID" column.
            localLangInfo = CSVReader.readCSVFileIntoDictionary(inputReader, ';');
            inputReader.close();
            stream.close();
        } catch (Exception e) {}

        if(localLangInfo == null)
            localLangInfo = new JSONObject();
        else
        {
            JSONObject odict = new JSONObject();
            Iterator<String> iterator = localLangInfo.keys();

            String env = getLanguageEnv();
            String keyName = getResourceString("app_name", null);
            // When the app_name resource equals the fixed string compared here, the language
            // column is forced to zh-TW.
            if(keyName.equals("\u6960\ufffd\ufffd\ufffd\ufffd\u951f\u65a4\u62f7\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u951f\u65a4\u62f7"))
                env = "zh-TW";

            // The column is chosen with fallbacks: the full env such as "zh-TW", then its first
            // two letters such as "zh", then "en". The result maps each row's "ID" to the chosen
            // text. For env "pt" with no "pt" column, the two-letter try is "pt" again and "en" is
            // used.
            String env2 = env.substring(0, 2);
            while(iterator.hasNext())
            {
                String lID = iterator.next();
                JSONObject tdict = localLangInfo.optJSONObject(lID);
                String v = tdict.optString(env);
                if(v == null || v.length() == 0) v = tdict.optString(env2); //maybe zh
                if(v == null || v.length() == 0) {
                    v = tdict.optString("en");
                }
                try {
                    odict.put(tdict.optString("ID"), v);
                } catch (Exception e) {}

            }
            localLangInfo = odict;
        }
    }
	
	public void setLanguageInfo(JSONObject info)
	{
		// Replaces the downloaded strings and writes them to "lang.<language>", so
		// loadLanguageInfo finds them on a later run.
		langInfo = info;
		
		String localFileName = "lang." + SNSMiscUtil.getDeviceLanguage();
		try {
			FileOutputStream fos = context.openFileOutput(
					localFileName, Context.MODE_PRIVATE);
			SNSFileUtil.writeTextToOutputStream(fos, langInfo.toString());
			fos.close();
		} catch (Exception e) {
			logException(e);
		}
	}
	
	public String getLocalizedString(String resID)
	{
		return getLocalizedString(resID, null);
	}

	public String getLocalizedString(String resID, String defResID)
	{
		// Lookup order: downloaded strings, then bundled CSV strings, then an Android string
		// resource named resID, then defResID, or resID itself when no default was given. For
		// example, "ok" with no entries anywhere returns "OK" when called with ("ok", "OK").
		if(langInfo == null)
			loadLanguageInfo();
		
		if(defResID == null)
			defResID = resID;

		String value = null;

		if(langInfo != null)
		{
			value = langInfo.optString(resID);
		}

		if(value == null || value.length() == 0)
		{
			if(localLangInfo != null)
			{
				value = localLangInfo.optString(resID);
			}
		}
		if(value == null || value.length() == 0)
		{
			int rid = getResourceID(resID, "string");
			if(rid > 0)
			{
                value = context.getResources().getString(rid);
			}
		}

		if(value == null || value.length() == 0)
		{
			value = defResID;
		}
		return value;
	}

	public String getLanguageEnv()
	{
		Locale locale = Locale.getDefault();
		String language = locale.getLanguage();
		// Chinese becomes "zh-CN" or "zh-TW" by country. Other Chinese regions stay "zh", and
		// every other language is returned as its code alone.
		String country = locale.getCountry().toLowerCase();

		if ("zh".equals(language))
		{
			if("cn".equals(country))
			{
				language = "zh-CN";
			}
			else if("tw".equals(country))
			{
				language = "zh-TW";
			}
		}
		return language;
	}
	
	public String getLocale()
	{
		Locale locale = Locale.getDefault();
		return locale.toString();
	}
	
	//hash
	public boolean checkConfigFileDigest(String filePath)
	{
		// The raw "digest" table is parsed once into the static cache. Each row is keyed by file
		// path and holds a "Hash" column.
		if(configFileHash == null)
		{
            int id = getResourceID( "digest",  "raw");
            InputStream stream = context.getResources().openRawResource(id);
            try {
                InputStreamReader inputReader = new InputStreamReader( stream, "UTF-8");
                configFileHash = CSVReader.readCSVFileIntoDictionary(inputReader, ';');
                logErrorInfo("fileHash:" + configFileHash.toString());
                inputReader.close();
                stream.close();
            } catch (Exception e) {}

		}
		if(configFileHash == null)
			return false;
		
		JSONObject obj = configFileHash.optJSONObject(filePath);
		if(obj == null)
			return false;
		
		String hash = obj.optString("Hash");
		if(hash == null)
			return false;

		String fileContent = null;
		// The 7-character "assets/" prefix is removed before the asset is opened. Any other path
		// is treated as a raw resource name.
		if(filePath.startsWith("assets/") == true)
        {
            String fn = filePath.substring(7);
            fileContent = getFromAssets(fn);
        }
		else
        {
            int id = getResourceID( filePath,  "raw");
            InputStream stream = context.getResources().openRawResource(id);
            fileContent = SNSFileUtil.readTextFromInputStream(stream);
            try {
                stream.close();
            } catch (Exception e) {}

        }

        if(fileContent == null)
        	return false;
        // The stored hash is compared with the MD5 of the content after it has passed through the
        // native helper. Asset text comes from getFromAssets with its line breaks removed, so the
        // stored hash must match that form.
        String md5 = MD5Util.getMD5String(fileContent);
		String correctMD5 = SNSJNIHelper.getHelper().getHashOfString(md5);
		int ret = correctMD5.compareTo(hash);
		if(ret != 0)
		{
			logErrorInfo("invalid hash of" + filePath + "\ncorrect:" + correctMD5 + "\nsave:" + hash);
			return false;
		}
		return true;
	}
	
	public boolean verifyAllConfigFiles()
	{
		// Checks every path in "protectedFiles" without stopping at the first failure, so all
		// mismatches are logged. The result is false if any check fails.
		JSONArray protList = config.optJSONArray("protectedFiles");
		boolean bIsOK = true;
		for(int i = 0; i < protList.length(); i++)
		{
			if(checkConfigFileDigest(protList.optString(i)) == false)
			{
				bIsOK = false;
				Log.d("digest", "AAA save/correct file digest failed:" + protList.optString(i));
			}
		}

		return bIsOK;
	}

    public String getFromAssets(String fileName)
    {
        try {
            InputStreamReader inputReader = new InputStreamReader(context.getResources().getAssets().open(fileName));
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line = "";
            String Result = "";
            // readLine strips line terminators and lines are joined directly, so "a\nb" comes back
            // as "ab".
            while((line = bufReader.readLine()) != null)
                Result += line;
            bufReader.close();
            return Result;
        } catch (Exception e) {
            if(DEBUG_MODE)
            {
                e.printStackTrace();
            }
        }
		return null;
    }

	public boolean isNetworkRequired()
	{
		// True when the "hackTime" config integer is positive, with remote config first.
		return getConfigInt("hackTime") > 0;
	}
	
	public boolean isFreeCoinsVisible()
	{
		// Only the listed platforms can show free coins. For every other platform the method
		// returns false before it looks at payments.
		if(PLATFORM_CURRENT != PLATFORM_GOOGLE
			&& PLATFORM_CURRENT != PLATFORM_APUS && PLATFORM_CURRENT != PLATFORM_MAXIS
            && PLATFORM_CURRENT != PLATFORM_CHANGYOU && PLATFORM_CURRENT != PLATFORM_PARBATFTM
			&& PLATFORM_CURRENT != PLATFORM_PARBATTHAI && PLATFORM_CURRENT != PLATFORM_MOL
			&& PLATFORM_CURRENT != PLATFORM_PAYPAL && PLATFORM_CURRENT != PLATFORM_RANCH)
		{
			return false;
		}

        if("zh-TW".equals(getLanguageEnv()))
            return true;

		// Scaling both sides by 100 keeps the comparison the same. With a limit of 5 and totalPay
		// 3, 300 < 500 gives true. A missing limit reads as 0, so non-negative spending hides the
		// coins.
		int maxPay = 100 * getConfigInt("kMaxPayForFreeCoins");
		int myPay = 100 * getGameDataListener().getExtraInfoInt("totalPay");
		if(myPay < maxPay)
			return true;
		return false;
	}

	public int getTodayDate()
	{
        // Formats game time, not device time, as two-digit year, month and day, and reads the
        // digits as one integer. Later days in the same century compare greater.
        return Integer.valueOf(SNSMiscUtil.convertTimestampToString(getCurrentTime(), "yyMMdd"));
	}

	public int getCurrentMinute()
	{
		return Integer.valueOf(SNSMiscUtil.convertTimestampToString(getCurrentTime(), "mm"));
	}

	public int getCurrentHour()
	{
		return Integer.valueOf(SNSMiscUtil.convertTimestampToString(getCurrentTime(), "HH"));
	}

	public int getCurrentSecond()
	{
		return Integer.valueOf(SNSMiscUtil.convertTimestampToString(getCurrentTime(), "ss"));
	}

	public int getCurrentWeekIndexInYear()
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(getCurrentTime() * 1000);
		// Weeks start on Monday, and week 1 is the first full Monday-to-Sunday week. Days before
		// it count in the last week of the previous year.
		calendar.setMinimalDaysInFirstWeek(7);
		calendar.setFirstDayOfWeek(Calendar.MONDAY);
		return calendar.get(Calendar.WEEK_OF_YEAR);
	}

	public int getCurrentWeekDay()
	{
		//sunday:1
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(getCurrentTime() * 1000);
		return calendar.get(Calendar.DAY_OF_WEEK);
	}
	
	public void runCommand(final String command)
	{
		if(command.length() > 7 && (command.substring(0,7).equalsIgnoreCase("http://") || command.substring(0,7).equalsIgnoreCase("https:/")))
		{
			openURLByBrowser(command);
		}

	}
	
	//save
	public int getSaveID()
	{
		// The save id is kept in the shared preference "saveID" and reads 0 when never set.
		return getNSDefaultInt("saveID");
	}
	
	public void setSaveID(int newSaveID)
	{
		setNSDefaultInt("saveID", newSaveID);
	}
	
	public String getUserSaveFile()
	{
		// The save file is named after the current user id inside the external app files root.
		return getDocumentRootPath() + "/" + currentUserID + ".save";
	}

	public String getHashOfSaveData(String saveData){
		return SNSJNIHelper.getHelper().getHashOfString(MD5Util.getMD5String(saveData));
	}

	/**
	 * The native helper transforms the data, SHA-1 hashes the result, and truncates it to 32
	 * characters, the width that the "|1|hash|" frame reserves.
	 */
	public String getHashOfSaveDataCommon(String saveData){
		String md5 = SNSJNIHelper.getHelper().getHashOfStringCommon(saveData);
		String hash = SNSStringUtil.SHA1(md5);
		if(hash.length() >= 32)
		{
			hash = hash.substring(0, 32);
		}
		return hash;
	}
	public String stripHashFromSaveData(String saveData)
	{
		// The frame is "|1|" + 32 characters + "|", 36 characters in all, checked by pipes at
		// positions 0, 2 and 35. Data of 36 characters or fewer, or without those pipes, is
		// returned unchanged.
		if(saveData.length() <= 36)
			return saveData;
		if(saveData.charAt(0) == '|' && saveData.charAt(2) == '|' && saveData.charAt(35) == '|')
			return saveData.substring(36);
			
		return saveData;
	}
	
	public String addHashToSaveData(String saveData)
	{
		return "|1|" + getHashOfSaveDataCommon(saveData) + "|" + saveData;
	}
	
	public boolean verifySaveDataWithHash(String saveData)
	{
		// Takes the hash from characters 3 to 34 and compares it with a fresh hash of the stripped
		// payload. Unframed text fails, because its payload is the whole string.
		if(saveData.length() <= 36)
			return false;
		String strippedData = stripHashFromSaveData(saveData);
		String correctHash = getHashOfSaveDataCommon(strippedData);
		String saveHash = saveData.substring(3,35);
		if(correctHash.equals(saveHash))
			return true;
		return false;
	}
	
	public String readHashedSaveData(String filePath)
	{
		// Returns null when the file is missing or the hash does not match. Otherwise it returns
		// the payload without the frame.
		String saveData = SNSFileUtil.readTextFromFile(filePath);
		if(saveData == null)
			return null;
		if(verifySaveDataWithHash(saveData) == false)
			return null;

		saveData = stripHashFromSaveData(saveData);

		return saveData;
	}
	
	public String parseSaveStringFromData(String saveData)
	{
		if (verifySaveDataWithHash(saveData) == false)
			return null;

		return stripHashFromSaveData(saveData);
	}
	
	public JSONObject parseSaveDataFromServer(String responseStr)
	{
		JSONObject result = new JSONObject();
		
		// Reads consecutive "|key|length|value" records. "|a|3|xyz|b|2|hi" gives
		// {"a":"xyz","b":"hi"}. The length counts characters, so a value may itself contain pipes.
		int len = responseStr.length();
		int i = 0;
		while(i < len)
		{
			if(responseStr.charAt(i) != '|')
				break;
			i++;
			int ki = i;
			while(ki < len && responseStr.charAt(ki) != '|')
				ki++;
			if(ki >= len)
				break;
			String keyName = responseStr.substring(i, ki);
			ki++;
			int ei = ki;
			while(ei < len && responseStr.charAt(ei) != '|')
				ei++;
			if(ei >= len)
				break;
			// A length that is not numeric makes Integer.valueOf throw out of this method, because
			// no catch surrounds this parse.
			int vLen = Integer.valueOf(responseStr.substring(ki, ei));
			ei++; //skip |
			
			// A record that runs past the end stops parsing, and the records already read are
			// returned.
			i = ei + vLen;
			if(i > len)
				break;
			
			String vString = responseStr.substring(ei, i);

			try {
				result.put(keyName, vString);
			} catch (Exception e) {
				logException(e);
			}
		}
		
		return result;
	}
	
	public int isNoticeValid(JSONObject notice)
	{
		// Returns 0 for a notice that can be shown, or the first failing check as a code from 1 to
		// 12. showInGameNotice logs the code and skips the notice.
		if(notice == null)
			return 1; //null object
		
		int platform = notice.optInt("os");
		if(platform != 1)
			return 2; //invalid platform
		
		long curTime = getCurrentTime();
		long startTime = notice.optLong("startTime");
		long endTime = notice.optLong("endTime");
		if(startTime > curTime || endTime < curTime)
			return 3; //invalid time

		int noticeID = notice.optInt("id");
		int version = notice.optInt("noticeVer");
		// "noticeVer-<id>" holds the shown version for normal notices and the day number from
		// getTodayDate for auto-updating ones. showInGameNotice writes it, so a version notice
		// shows once per version and a daily one once per day.
		int netVersion = getNSDefaultInt("noticeVer-" + noticeID);
		if(notice.optInt("auto_update") == 0)
		{
			if(netVersion == version)
				return 4; //already read
		}
		else
		{
			if(netVersion == getTodayDate())
				return 5; //daily notice already showed
		}

		int reqLevel = notice.optInt("level");
		int curLevel = 0;
		if(gameDataListener != null)
			curLevel = getGameDataListener().getGameResource(SNSConfigManager.RESOURCE_TYPE_LEVEL);
		if (reqLevel > curLevel)
			return 6; //level not enough

		int nType = notice.optInt("type");
		// Only text, image and type-5 notices are filtered by country.
		if(nType == 3 || nType == 4 || nType == 5)
		{
			if (getNoticeCountryCode(notice.optString("country")) == null)
				return 7; //country code not match
		}

		int maxPay = notice.optInt("maxMoney");
		int minPay = notice.optInt("minMoney");
		// Payment bounds count only when they are positive. This line needs a game data listener,
		// unlike the level check above.
		int myPay = getGameDataListener().getExtraInfoInt("totalPay");
		if(maxPay > 0 && myPay > maxPay)
		{
			return 8;
		}
		if(minPay > 0 && myPay < minPay)
		{
			return 9;
		}

		//check prize availablity
		String prizeCond = notice.optString("prizeCond");
		String urlScheme = notice.optString("urlScheme");
		// optString returns "" rather than null, so valid is true only when both prizeCond and
		// urlScheme are non-empty.
		boolean valid = (prizeCond != null) & (urlScheme != null);
		valid &= prizeCond.length() > 0;
		valid &= urlScheme.length() > 0;
		if(valid == true)
		{
			boolean bInstalled = checkAppIsInstalled(context, urlScheme);
			// An "install" prize is hidden once its app is installed. Any other condition requires
			// the app to be present. A notice whose prize was already clicked, per the
			// "prizeClick_<id>" extra info, is also rejected.
			if (prizeCond.equals("install") == true)
			{
				if (bInstalled == true)
				{
					return 10;
				}
			}
			else
			{
				if (bInstalled == false)
				{
					return 11;
				}
			}

			String cKey = "prizeClick_" + noticeID;
			int isClicked = getGameDataListener().getExtraInfoInt(cKey);
			if (isClicked > 0)
			{
				return 12;
			}
		}

		return 0;
	}
	public boolean checkAppIsInstalled(Context context, String packageName){
		boolean installed = false;
		if (packageName == null||packageName.length() == 0 )return installed;
		int index = packageName.indexOf("://");
		if(index > -1)
		{
			packageName = packageName.substring(0, index);
		}
		if (packageName == null ||packageName.length() == 0)return installed;

		PackageManager pm = context.getPackageManager();
		List<PackageInfo> pinfo = pm.getInstalledPackages(0);
		for (int i = 0 ; i < pinfo.size() ; i ++){
			if(pinfo.get(i).packageName.equalsIgnoreCase(packageName)){
				installed = true;
				break;
			}
		}
		return installed;
	}
	public boolean checkAppIsInstalled2(Context context, String packageName){
		boolean installed = false;
		if (packageName == null ||packageName.length() == 0)return installed;
		int index = packageName.indexOf("://");
		if(index > -1)
		{
			packageName = packageName.substring(0, index);
		}
		if (packageName == null ||packageName.length() == 0)return installed;

		PackageInfo packageInfo = null;
		try {
			// Looks up the exact package name directly. A missing package throws
			// NameNotFoundException, which means not installed.
			packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			packageInfo = null;
		}
		installed = null != packageInfo ;

		return installed;
	}

	public String getNoticeCountryCode(String strList)
	{
        logErrorInfo("countryList:" + strList);
		if(strList == null)
			return null;

        String country = getUserCountryCode();

        logErrorInfo("country:" + country);

		// The user's country wins over "GENERAL". With list "US,GENERAL", a user in "DE" gets
		// "GENERAL" and a user in "US" gets "US". The result is null when neither matches.
		String[] countryList = strList.split(",");
		if(countryList == null)
		{
			if(country.equals(strList))
			{
				return country;
			}
			if(strList.equals("GENERAL"))
				return "GENERAL";
		}

		boolean hasCur = false;
		boolean hasGeneral = false;
		for(int i = 0; i < countryList.length; i++)
		{
			String item = countryList[i];
			if(item.equals(country))
			{
				hasCur = true;
			}
			else if(item.equals("GENERAL"))
			{
				hasGeneral = true;
			}
		}

		if(hasCur == true)
			return country;

		if(hasGeneral == true)
			return "GENERAL";

		return null;
	}

	public void showRatingHint()
	{
		if(PLATFORM_CURRENT != PLATFORM_GOOGLE && PLATFORM_CURRENT != PLATFORM_APUS
			&& PLATFORM_CURRENT != PLATFORM_AMAZON && PLATFORM_CURRENT != PLATFORM_RANCH)
		{
			return;
		}

		// Package type 10 never shows the rating prompt.
		if(PackageType.instance().getPackageType() == 10)
		{
			return;
		}
		String title = getLocalizedString("rate_hint_title", "Are you enjoying this game?");
		String content = getLocalizedString("rate_hint_content", "Greetings, if you enjoy this game, Please take a minute to rate us!");

		String btl1 = getLocalizedString("rate_now", "Rate now");
		String btl2 = getLocalizedString("no_thanks", "No thanks");
		String[] btnList = {btl1, btl2 };
		showAlertDialog(title, content, btnList, new SNSDialogListener(){
			@Override
			public void onButtonClick(int idx) {
				// Only the first button opens the store link. "No thanks" just closes the dialog.
				if(idx == 0)
				{
					openDownloadLink();
				}
			}
		});
	}

	public void addReviewHintNotice()
	{
		String title = getLocalizedString("rate_hint_title", "Are you enjoying this game?");
		String content = getLocalizedString("rate_hint_content", "Greetings, if you enjoy this game, Please take a minute to rate us!");

        String message = title + "\n" + content;

        // Builds a promotion notice whose action is the store link. The reserved negative id marks
        // it as the rating hint.
        JSONObject nData = new JSONObject();
        try {
            nData.put("action", getDownloadLink());
            nData.put("message", message);
            nData.put("id", RESERVE_NOTICE_ID_RATE_HINT);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        SNSPromotionViewController.getController().addNotice(nData);
	}

	public void showInGameNotice()
	{
		// Runs one step at a time and returns after the first step that shows something: developer
		// prize, then rating hint, then version alert, then server notices, then the offer popup.
		// The rating hint does not stop the later steps.
		if(gameDataListener == null)
			return;

		// A "gmPrize" entry is consumed and saved whether or not it qualifies to be shown, so it
		// can appear at most once.
		JSONObject pInfo = remoteConfig.optJSONObject("gmPrize");
		if(pInfo != null)
		{	
			int pCoin = pInfo.optInt("coin");
			int pLeaf = pInfo.optInt("leaf");
			int pExp = pInfo.optInt("exp");
			int pLevel = pInfo.optInt("level");
			String message = pInfo.optString("hint");
			String pItems = pInfo.optString("items");
			if(message != null && message.length() > 5
					&& (pCoin > 0 || pLeaf > 0 || pExp > 0 || pItems.length() > 0))
			{
				String str1 = getLocalizedString("bonus_from_developer", "You Receive A Bonus");
				String str2 = getLocalizedString("ok", "OK");
				showAlertDialog(str1, message, new String[]{str2}, new SNSPrizeDialogHandler(pCoin, pLeaf, pExp, null, pItems, pLevel));
				remoteConfig.remove("gmPrize");
				saveConfigInfo();
				return;
			}
			else
			{
				remoteConfig.remove("gmPrize");
				saveConfigInfo();
			}
		}

		// The counter rises on each call until it reaches 10. The hint therefore appears only on
		// the call that finds 8, which is the ninth call, and never after that.
		int nRateHintAppearTimes = getNSDefaultInt("rateTimes");
		if(nRateHintAppearTimes == 8)
		{
			logErrorInfo("show rate hint:" + nRateHintAppearTimes);
            if (getGameGroup() == GAMEGROUP_FARM)
            {
                showRatingHint();
            }
            else
            {
                addReviewHintNotice();
            }
		}
		if( nRateHintAppearTimes < 10 )
		{
			setNSDefaultInt("rateTimes", nRateHintAppearTimes + 1);
		}
		String lStr = null;
		String lKey = "kAndroidOnlineVersion";
		String curStr = getPackageVersion();

		// The literal numbers match the PLATFORM_ constants: 1 amazon, 4 maxis, 7 mol, 5 changyou,
		// 8 parbatftm, 9 parbatthai, 2 alipay, 11 paypal.
		if(PLATFORM_CURRENT == 1)
		{
			lStr = getConfigValue("kAmazonOnlineVersion");
		}
		else if(PLATFORM_CURRENT == 4)
		{
			lStr = getConfigValue("kMaxisOnlineVersion");
		}
		else if(PLATFORM_CURRENT == 7)
		{
			lStr = getConfigValue("kMolOnlineVersion");
		}
		else if(PLATFORM_CURRENT == 5)
		{
			lStr = getConfigValue("kChangYouOnlineVersion");
		}
		else if(PLATFORM_CURRENT == 8)
		{
			lStr = getConfigValue("kParbatFtmOnlineVersion");
		}
		else if(PLATFORM_CURRENT == 9)
		{
			lStr = getConfigValue("kParbatThaiOnlineVersion");
		}
		else if(PLATFORM_CURRENT == 2)
		{
			lStr = getConfigValue("kAlipayOnlineVersion");
		}
		else if(PLATFORM_CURRENT == 11)
		{
			lStr = getConfigValue("kPaypalOnlineVersion");
		}
		else
		{
			lStr = getConfigValue(lKey);
		}
		boolean bAlertUser = false;
		String latestVer = getNSDefaultValue("kLatestVer");
		// Versions are compared as strings, character by character. For example, "1.2.1" is newer
		// than "1.2.0". "kLatestVer" records the announced version, so the alert appears once for
		// each newer online version.
		if(lStr != null && lStr.length() > 0 && lStr.compareTo(curStr) > 0)
		{
			if(latestVer == null || latestVer.length() == 0 || latestVer.compareTo(lStr) < 0)
			{
				setNSDefaultValue("kLatestVer", lStr);
				bAlertUser = true;
			}
		}
		if(bAlertUser == true)
		{
			String str1 = getLocalizedString("new_version_available", "New Version Available");
			String str2 = getLocalizedString("new_version_hint", "Please upgrade to play with new features!");
			String btl1 = getLocalizedString("update_now", "Update Now");
			String btl2 = getLocalizedString("no_thanks", "No, Thanks");
			String[] btnList = {btl1, btl2 };
			
			showAlertDialog(str1, str2, btnList, new SNSDialogListener(){
				@Override
				public void onButtonClick(int idx) {
					if(idx == 0)
					{
						openDownloadLink();
					}
				}
			});
			return;
		}

		JSONArray noticeInfos = remoteConfig.optJSONArray("noticeInfo");
		boolean bTakeNotice = false;
		if(noticeInfos != null)
		{
			for(int i = 0; i < noticeInfos.length(); i++)
			{
				// Notices are tried in array order. The first one actually taken ends the loop,
				// and later notices wait for a later call.
				JSONObject noticeObject = noticeInfos.optJSONObject(i);
				if(noticeObject == null)
					continue;
				int nNoticeID = noticeObject.optInt("id");
				int nError = isNoticeValid(noticeObject);
				if(nError != 0)
				{
					logErrorInfo("invalid notice #" + nNoticeID + ", error=" + nError);
					continue;
				}
				int noticeVersion = noticeObject.optInt("noticeVer");
				int version = noticeVersion;
				String noticeVerKey = "noticeVer-" + nNoticeID;
				String message = noticeObject.optString("message");
				int ntype = noticeObject.optInt("type");
				String action = noticeObject.optString("action");
				
				int prizeCoin = noticeObject.optInt("prizeGold");
				int prizeLeaf = noticeObject.optInt("prizeLeaf");
				
				// A text notice with popup 0 only joins the promotion list and does not count as
				// taken, so the loop continues. The farm game group always uses the popup dialog.
				if(ntype == 3)
				{
					int ntop = noticeObject.optInt("popup");
					if(getGameGroup() == SNSConfigManager.GAMEGROUP_FARM)
					{
						ntop = 1;
					}
					if(ntop == 0)
					{
						SNSPromotionViewController.getController().addNotice(noticeObject);
					}
					if(ntop == 1)
					{
						String str1 = getLocalizedString("system_notice", "System Notice");
						String str2 = getLocalizedString("ok", "OK");
						String str3 = getLocalizedString("no_thanks", "No, Thanks");
						showAlertDialog(str1, message, new String[]{str2, str3}, new SNSPrizeDialogHandler(prizeCoin, prizeLeaf, 0, action, null, 0));
						setNSDefaultInt("kPopupWindowTextNoticeID", nNoticeID);
						if (nNoticeID > 0) {
							SNSNoticeInfoRequest.reportNoticeRequest("" + nNoticeID, "1");
						}
						bTakeNotice = true;
					}
					logErrorInfo("show notice " + nNoticeID);
				}
				if(ntype == 4)
				{
					int imgPicVer = noticeObject.optInt("picVer");
					String filePath = getLocalNoticeImageFileName(nNoticeID, imgPicVer, getNoticeCountryCode(noticeObject.optString("country")));
					String fullPath = getNoticeImagePath() + "/" + filePath;
					// An image notice is skipped until its image, named by
					// getLocalNoticeImageFileName, has been downloaded to the notice directory.
					if(new File(fullPath).exists() == false)
					{
						continue;
					}
					
					int ntop = noticeObject.optInt("popup");
					if(getGameGroup() == SNSConfigManager.GAMEGROUP_FARM)
					{
						ntop = 1;
					}
					if(ntop == 0)
					{
						SNSPromotionViewController.getController().addNotice(noticeObject);
					}
					
					
					if(ntop == 1)
					{
						//show floating image
						popupWindowImagePath = fullPath;
						// The image popup starts 10 seconds later through popupHandler.
						// registerPopupWindowlistener creates that handler, so it must run before
						// this path.
						popupWindowType = POPUP_WINDOW_TYPE_IMAGENOTICE;
						popupWindowImageLink = action;

						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								popupHandler.sendEmptyMessage(0);
							}
						}, 10000);

						setNSDefaultInt("kPopupWindowImageNoticeID", nNoticeID);
						if (nNoticeID > 0) {
							SNSNoticeInfoRequest.reportNoticeRequest("" + nNoticeID, "1");
						}
						bTakeNotice = true;
					}
				}

				if(bTakeNotice == true)
				{
					// Records what was shown: today's date for auto-updating notices, the notice
					// version for the rest. isNoticeValid compares against this value.
					if(noticeObject.optInt("auto_update") == 1)
					{
						setNSDefaultInt(noticeVerKey, getTodayDate());
					}
					else
					{
						setNSDefaultInt(noticeVerKey, version);
					}
					break;
				}
			}
		}

		if(bTakeNotice == true)
		{
			return;
		}


		//popup special iap offer
		String offerListStr = getConfigValue("kPopupOfferListStart");
		// The second list overrides the first when it is longer than 2 characters. Its first entry
		// is the interval, read only when the list has at least two entries; otherwise the
		// interval stays at 1.
		String offerListStr2 = getConfigValue("kPopupOfferList2Start");
		if(offerListStr2 != null && offerListStr2.length() > 2)
			offerListStr = offerListStr2;
		int offerEnable = 0;
		String offerEnableStr = getConfigValue("kPopupOfferEnable");
		if(offerEnableStr != null && offerEnableStr.length() > 0)
			offerEnable = Integer.parseInt(offerEnableStr);
		int shouldShow = 1;
		if(offerListStr != null)
		{
			String listArray[] = offerListStr.split(",");
			if(listArray != null && listArray.length > 1)
			{
				shouldShow = Integer.valueOf(listArray[0]);
			}
		}
		int nStartTime = getNSDefaultInt("lastShowOfferTimeStart");
		final int nowTime = (int)getCurrentTime();
		// Example: an interval of 4 suppresses the offer until 14400 seconds have passed since
		// "lastShowOfferTimeStart". The new start time is stored only when the delayed offer
		// actually runs.
		if(isAdVisible() == true)
		{
			// interval in hours between two offer popups
			if(nStartTime > nowTime - shouldShow * 3600)
				offerListStr = null;
			if(offerListStr != null && offerEnable == 1)
			{
				new Handler().postDelayed(new Runnable(){
					@Override
					public void run() {
						setNSDefaultInt("lastShowOfferTimeStart", nowTime);
						SNSServerHelper.getHelper().showPopupOfferOfPos("Start");
					}}, 1000);
			}

		}


	}

	public void showConfigFileCorrupt()
	{
		// Any button opens the store link and then ends the process through exitApplication.
		String str1 = getLocalizedString("package_corrupt", "Package Corrupt");
		String str2 = getLocalizedString("data_file_is_corrupt", "The data file is corrupt, please re-install this application.");
		String str3 = getLocalizedString("ok", "OK");
		
		SNSDialogListener listener = new SNSDialogListener(){
			@Override
			public void onButtonClick(int idx) {
				openDownloadLink();
				exitApplication();
			}
		};
		
		showAlertDialog(str1, str2, new String[]{str3}, listener);
	}
	
	public void showAlertDialog(String title, String message, String[] btnTitleList, SNSDialogListener listener)
	{
		// Only stores the request and posts a message. The dialog is built on the UI thread inside
		// dialogHandler, so callers can call this from other threads.
		dialogTitle = title;
		dialogContent = message;
		dialogBtns = btnTitleList;
		dialogListener = listener;
		
		dialogHandler.sendEmptyMessage(0);
	}
	public int getDialogListenerCount(){
		// Counts dialogs that were shown with a listener and have not been answered yet.
		if(dialogListeners == null)return 0;
		return dialogListeners.size();

	}
	public void showAlertDialogInternal(String title, String message, String[] btnTitleList, SNSDialogListener listener)
	{
		if(dialogListeners == null)
		{
			dialogListeners = new HashMap<AlertDialog, SNSDialogListener>();
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message);
		builder.setTitle(title);
		// Pressing back within the same game-clock second as the dialog's creation is ignored.
		// After that, back dismisses the dialog and reports index -1 to the listener.
		final long curtime = getCurrentTime();
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK&& event.getRepeatCount() == 0)
				{
					if (getCurrentTime() <= curtime)
						return false;
					dialog.dismiss();
					SNSDialogListener listener = dialogListeners.get(dialog);
					if(listener != null)
					{
						listener.onButtonClick(-1);
						dialogListeners.remove(dialog);
					}
				}
				return false;
			}
		});
		// Button indexes are 0 for the positive, 1 for the negative and 2 for the neutral button.
		// btnTitleList needs at least one entry, because entry 0 is read unconditionally.
		builder.setPositiveButton(btnTitleList[0], new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();

				SNSDialogListener listener = dialogListeners.get(dialog);
				if(listener != null)
				{
					listener.onButtonClick(0);
					dialogListeners.remove(dialog);
				}
			}});
		if(btnTitleList.length > 1)
		{
			builder.setNegativeButton(btnTitleList[1], new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
					
					SNSDialogListener listener = dialogListeners.get(dialog);
					if(listener != null)
					{
						listener.onButtonClick(1);
						dialogListeners.remove(dialog);
					}
				}});
		}
		
		if(btnTitleList.length > 2)
		{
			builder.setNeutralButton(btnTitleList[2], new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
					
					SNSDialogListener listener = dialogListeners.get(dialog);
					if(listener != null)
					{
						listener.onButtonClick(2);
						dialogListeners.remove(dialog);
					}
				}});
		}
		try
		{
			// The dialog cannot be cancelled by touch or by the default back handling, so a button
			// or the key listener above must close it. The listener is registered only after show
			// succeeds.
			AlertDialog ad = builder.create();
			ad.setCancelable(false);
			ad.setCanceledOnTouchOutside(false);
			ad.show();
			if(listener != null)
			{
				dialogListeners.put(ad, listener);
			}
		}catch(Exception ce){
			ce.printStackTrace();
		}

	}
	
	public JSONObject getSpecialIAPInfo()
	{
		double amount = 0;
        // amount starts at 0 and stays 0, so only intervals that contain 0 can match.
        amount = amount / 100.0;

		final double dd = amount;
        JSONObject cal = null;
		String jsonStr = null;
		int index = 0;
		// Tries "kSpecialIAPOffer1" to "kSpecialIAPOffer5". Each is a JSON string with "intervals"
		// written either as "lo-hi" or as one number. The first whose range contains the amount is
		// returned; for example, "0-10" contains 0.
		while(index < 5)
		{
			index++;
			jsonStr = remoteConfig.optString("kSpecialIAPOffer" + index);
			if(jsonStr == null)
			{
				continue;
			}
            try {
                cal = new JSONObject(jsonStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if(cal == null)
            {
				continue;
            }

            String intervals = null;
            try {
                intervals = (String) cal.get("intervals");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String[] parts = intervals.split("-");
            double arg1 = 0.0, arg2 = 0.0;
            if (parts.length >= 2) {
                arg1 = Double.valueOf(parts[0]);
                arg2 = Double.valueOf(parts[1]);
                if (dd >= arg1 && dd <= arg2) {
                    return cal;
                }
            }
            else
            {
                arg1 = Double.valueOf(parts[0]);
                if(arg1 == dd)
                {
                    return cal;
                }
            }
		}//end while
		// When no interval matches, the method falls back to the last entry it read, offer 5. It
		// returns null when that entry is empty or does not parse.
		if(jsonStr == null || jsonStr.length() == 0)
		{
			return null;
		}

		try {
			return new JSONObject(jsonStr);
		} catch (Exception e) {
			return null;
		}
	}

	public long getSpecialIapBonusAmount(String iapID, long amount)
	{
		// A bonus applies only when buySpecialIAP has stored a pending item and the bought id
		// matches the current offer's id. The pending marker is then cleared, so the bonus
		// "Quantity" is granted once.
		if(iapID == null || iapID.length() == 0)
			return 0;
		
		String mCode = getNSDefaultValue("kSpecialIapItem");
		if(mCode == null || mCode.length() == 0)
		{
			return 0;
		}

		JSONObject iapInfo = getSpecialIAPInfo();
		if(iapInfo == null)
			return 0;
		
		String cID = iapInfo.optString("iapAndroid");
		if(cID == null || cID.length() == 0)
		{
			cID = iapInfo.optString("iap");
		}
		if(cID == null || cID.length() == 0)
			return 0;
		
		if(cID.equals(iapID) == false)
			return 0;
		
		long bonusAmount = iapInfo.optLong("Quantity");
		setNSDefaultValue("kSpecialIapItem", "");
		return bonusAmount;

	}
	
	private Handler popupHandler = null;

	public void registerPopupWindowlistener(SNSPopupWindowListener listener){
		popupWindowlistener = listener;
		// The Handler binds to the looper of the thread that registers the listener, and the popup
		// callback runs on that thread.
		popupHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				popupWindowlistener.startPopupWindow();
			}
		};
	}
	
	public SNSPopupWindowListener getPopupWindowListener()
	{
		return popupWindowlistener;
	}
	public String getPopupWindowImagePath()
	{
		return popupWindowImagePath;
	}
	public String getPopupWindowCloseImagePath()
	{
		return popupWindowCloseImagePath;
	}
	public String getPopupWindowImageLink(){
		return popupWindowImageLink;
	}
	SNSFacebookListener facebookListener =null ;
	public SNSFacebookListener getSNSFacebookListener(){
		return facebookListener;
	}
	public void registerSNSFacebookListener(SNSFacebookListener listener){
		facebookListener = listener;
	}
	JSONObject sdcardFlags = null;
	/**
	 * Flags live in "data/<package>/data.dat" on shared external storage and are cached after the
	 * first read. Without mounted storage, both reading and writing report false.
	 */
	private boolean readSDFlags(){
		if(sdcardFlags != null)return true;
		if(Environment.getExternalStorageState().equals( android.os.Environment.MEDIA_MOUNTED)){
			String folderPath = Environment.getExternalStorageDirectory().toString()+"/data/"+context.getPackageName();
			File FolderPath = new File(folderPath);
			if(!FolderPath.exists()){
				FolderPath.mkdirs();
			}
			try {
				String data = SNSFileUtil.readTextFromFile(folderPath+"/data.dat");
				if(data != null){
					sdcardFlags = new JSONObject(data);
				}
				else sdcardFlags = new JSONObject();
			} catch (JSONException e) {
				e.printStackTrace();
				return false;
			}
		}else return false;
		return true;
	}
	private boolean writeSDFlags(){
		if(Environment.getExternalStorageState().equals( android.os.Environment.MEDIA_MOUNTED)){
			String folderPath = Environment.getExternalStorageDirectory().toString()+"/data/"+context.getPackageName();
			File FolderPath = new File(folderPath);
			if(!FolderPath.exists()){
				FolderPath.mkdirs();
			}
			String fileName = folderPath+"/data.dat";
			if(sdcardFlags != null)
				SNSFileUtil.writeTextToFile(fileName, sdcardFlags.toString());
			return true;
		}
		return false;
	}
	public boolean setSDFlag(String flagName){
		if(readSDFlags()){
			try {
				sdcardFlags.put(flagName,true);
				writeSDFlags();
				return true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	public boolean getSDFlag(String flagName){
		if(readSDFlags()){
			try {
				// getBoolean throws for a missing flag, which is caught and reported as false.
				return sdcardFlags.getBoolean(flagName);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	public boolean showSpecialIapOffer()
	{
		// Checks in order: platform, offer found, the "delay" hours since the last show (skipped
		// in debug mode), the start and end dates, and the offer image. Any failing check returns
		// false.
		if(PLATFORM_CURRENT != PLATFORM_GOOGLE && PLATFORM_CURRENT != PLATFORM_APUS
			&& PLATFORM_CURRENT != PLATFORM_AMAZON && PLATFORM_CURRENT != PLATFORM_RANCH)
		{
			return false;
		}
		logErrorInfo("start showSpecialIapOffer");
		JSONObject iapInfo = getSpecialIAPInfo();
		if(iapInfo == null)
			return false;

		long curTime = getCurrentTime();
		int nDelayHours = iapInfo.optInt("delay");
		int lastTime = getNSDefaultInt("kSpecialIapOfferTime");
		if(SNSConfigManager.DEBUG_MODE == false)
		if(lastTime > curTime - nDelayHours * 3600)
		{
			return false;
		}

		String stDate = iapInfo.optString("start");
		String edDate = iapInfo.optString("end");
		Date stTime = SNSStringUtil.convertStringToDate(stDate);
		Date edTime = SNSStringUtil.convertStringToDate(edDate);
		if((stTime == null) || (edTime == null))
		{
			logErrorInfo("invalid date: stDate:" + stDate + " edDate:" + edTime);
			return false;
		}
		// The dates are compared in milliseconds against game time, so an offer shows only within
		// its start and end window.
		if((stTime.getTime() > (curTime * 1000)) || edTime.getTime() < (curTime * 1000))
		{
			logErrorInfo("iapOffer expired: stDate:" + stDate + " edDate:" + edTime);
			return false;
		}

		String imageName = iapInfo.optString("imageName");

		if(imageName == null || imageName.length() < 1)
		{
			logErrorInfo("invalid image:" + imageName);
			return false;
			
		}
		// The offer image is "<imageName>.png". An optional "<imageName>-close.png" beside it
		// becomes the close button image.
		String imagePath = getItemImagePath() + "/" + imageName + ".png";
		File fTest = new File(imagePath);
		if(fTest.exists() == false)
		{
			imagePath = getItemImageSDCardPath() + "/" + imageName + ".png";
			fTest = new File(imagePath);
		}
		if(fTest.exists() == false)
		{
			logErrorInfo("image not found:" + imagePath);
			return false;
		}

		logErrorInfo("call startPopupWindow");
		popupWindowImagePath = imagePath;
		if(new File(getItemImagePath() + "/" + imageName + "-close.png").exists() == true)
		{
			popupWindowCloseImagePath = getItemImagePath() + "/" + imageName + "-close.png";
		}
		else
		{
			popupWindowCloseImagePath = null;
		}
		popupWindowType = POPUP_WINDOW_TYPE_SPECIALIAP;
		// Fires the popup at once through popupHandler and records the time that the delay check
		// above reads.
		popupHandler.sendEmptyMessage(0);
		setNSDefaultInt("kSpecialIapOfferTime", (int)curTime);
		return true;
	}
	
	public void buySpecialIAP()
	{
		if(gameDataListener == null)
			return;
		
		// The Android-specific id is preferred over the generic "iap". It is stored as the pending
		// bonus item before the purchase starts, so getSpecialIapBonusAmount can match it
		// afterwards.
		JSONObject iapInfo = getSpecialIAPInfo();
		// for android first
		String iapID = iapInfo.optString("iapAndroid");
		if(iapID == null || iapID.length() == 0)
		{
			iapID = iapInfo.optString("iap");
		}

		setNSDefaultValue("kSpecialIapItem", iapID);
		gameDataListener.buyIAPItem(iapID);
	}

	public void openURLByBrowser(String url)
	{
		if(url == null)
			return;

		try{
			logErrorInfo("openURLByBrowser: " + url);
			// Opens the url with ACTION_VIEW. Failures, such as no app handling the url, are
			// caught and printed.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			context.startActivity(intent);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public void openDownloadLink()
	{
		openURLByBrowser(getDownloadLink());
	}
	
	public void showForceUpdateDialog()
	{
		String message = getLocalizedString("update_required", "Update Required");

		String title = getLocalizedString("version_too_old", "This version is too old, you must update to the latest version.");
		String okStr = getLocalizedString("ok", "OK");
		SNSDialogListener listener = new SNSDialogListener()
		{
			@Override
			public void onButtonClick(int idx)
			{
				// The link comes from a per-platform config key. After it opens, the process ends,
				// so the old version cannot continue.
				String link = getConfigValue("kForceUpdateLinkGoogle");
				if(SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_AMAZON)
				{
					link = getConfigValue("kForceUpdateLinkAmazon");
				}

				openURLByBrowser(link);
				exitApplication();
			}
		};

		showAlertDialog(message, title, new String[]{okStr}, listener);

	}
	
	
	public void setGameDataListener(SNSGameDataListener handler)
	{
		gameDataListener = handler;
	}


	public SNSGameDataListener getGameDataListener(){
		return gameDataListener;
	}

	//send game data
	public void addUpResource(int sourceType, int sourceID, int quantity)
	{
	}

	public void addGameResource(int resourceType, int quality)
	{
		// These forwarding methods do nothing when no game data listener is set.
		if(gameDataListener != null)
		{
			gameDataListener.addGameResource(resourceType, quality);
		}
	}

	public void addIapItem(String itemID, String package_name)
	{
		if(gameDataListener != null)
		{
			gameDataListener.onBuyIAPItem(itemID, 0, package_name);
		}
	}

	public void addGameItem(String itemID, int count)
	{
		if(gameDataListener != null)
		{
			gameDataListener.onAddItem(itemID, count);
		}

	}


	public String getPlatformFlag()
	{
		String platformIndex = "";
		// Several partner platforms share the "ranch" flag. The MM variants, tuyoo and any unknown
		// value give "".
		switch (PLATFORM_CURRENT) {
			case SNSConfigManager.PLATFORM_GOOGLE:
				platformIndex = "google";
				break;
			case SNSConfigManager.PLATFORM_AMAZON:
				platformIndex = "amazon";
				break;
			case SNSConfigManager.PLATFORM_ALIPAY:
				platformIndex = "alipay";
				break;
			case SNSConfigManager.PLATFORM_MAXIS:
			case SNSConfigManager.PLATFORM_CHANGYOU:
			case SNSConfigManager.PLATFORM_MOL:
			case SNSConfigManager.PLATFORM_PARBATFTM:
			case SNSConfigManager.PLATFORM_PARBATTHAI:
			case SNSConfigManager.PLATFORM_PAYPAL:
			case SNSConfigManager.PLATFORM_RANCH:
				platformIndex = "ranch";
				break;
			case SNSConfigManager.PLATFORM_APUS:
				platformIndex = "apus";
				break;
			default:
				break;
		}
		return platformIndex;
	}

	public void sendEmail(String email, String sub, String message)
	{
		String[] recipients = {email};
		String showText = getLocalizedString("send_email", "Send Email");

		Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
		emailIntent.setData(Uri.parse("mailto:" + Uri.encode(recipients[0]) +
				"?subject=" + Uri.encode(sub) +
				"&body=" + Uri.encode(message)));
		// When any activity handles the mailto SENDTO intent, that intent is used with its
		// recipient, subject and body in the URI. Otherwise a plain-text ACTION_SEND chooser
		// carries them as extras.
		boolean bCanOpenMail = true;
		do {
			PackageManager packageManager = context.getPackageManager();
			List<ResolveInfo> activities = packageManager.queryIntentActivities(
					emailIntent, 0
			);
			if (activities.isEmpty())
			{
				bCanOpenMail = false;
			}
		}while (false);

		if (bCanOpenMail)
		{
			context.startActivity(Intent.createChooser(emailIntent, showText));
		}
		else
		{
			emailIntent = new Intent(Intent.ACTION_SEND);
			emailIntent.putExtra(Intent.EXTRA_EMAIL, recipients);
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, sub);
			emailIntent.putExtra(Intent.EXTRA_TEXT, message);
			emailIntent.setType("text/plain");
			context.startActivity(Intent.createChooser(emailIntent, showText));
		}
	}

    public String parseMultiLangStrForCurrentLang(String str)
    {
        return str;
    }


	public void writeEmailToSupport()
	{
        // The subject template comes from localization, with the bundled "kSupportEmailTitle" as
        // default, and the game name as its argument. It is followed by the user id, country, OS,
        // platform flag, version, model and brand for support.
        String title = String.format(getLocalizedString("support_email_title", getSystemInfoValue( "kSupportEmailTitle")),
				getLocalizedString("GameName", "AppName"))
				+ " - UID:" + currentUserID + " country:" + getUserCountryCode() + " android:" + SNSMiscUtil.getOSVersion()
				+ " ver:" + getPlatformFlag() + "_" + getPackageVersion() + " model:" + SNSMiscUtil.getDeviceModel() + " brand:" + SNSMiscUtil.getDeviceBrand();

		String[] recipients = {getSystemInfoValue( "kSupportEmail" )};
		String showText = getLocalizedString("send_email", "Send Email");

		String message = "Hi,\n\t\tUID:" + currentUserID;
		Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
		emailIntent.setData(Uri.parse("mailto:" + Uri.encode(recipients[0]) +
				"?subject=" + Uri.encode(title) +
				"&body=" + Uri.encode(message)));
		boolean bCanOpenMail = true;
		do {
			PackageManager packageManager = context.getPackageManager();
			List<ResolveInfo> activities = packageManager.queryIntentActivities(
					emailIntent, 0
			);
			if (activities.isEmpty())
			{
				bCanOpenMail = false;
			}
		}while (false);
		
		if (bCanOpenMail)
		{
			context.startActivity(Intent.createChooser(emailIntent, showText));
		}
		else
		{
			emailIntent = new Intent(Intent.ACTION_SEND);
			emailIntent.putExtra(Intent.EXTRA_EMAIL, recipients);
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, title);
			emailIntent.putExtra(Intent.EXTRA_TEXT, message);
			emailIntent.setType("text/plain");
			context.startActivity(Intent.createChooser(emailIntent, showText));
		}
	}

	public void writeEmail_feedback()
	{
		String title = String.format(getLocalizedString("support_email_title", getSystemInfoValue( "kSupportEmailTitle")),
				getLocalizedString("GameName", "AppName"))
				+ " - UID:" + currentUserID + " country:" + getUserCountryCode() + " android:" + SNSMiscUtil.getOSVersion()
				+ " ver:" + getPlatformFlag() + "_" + getPackageVersion() + " model:" + SNSMiscUtil.getDeviceModel() + " brand:" + SNSMiscUtil.getDeviceBrand();

		String[] recipients = {getSystemInfoValue( "kSupportEmail" )};
		String showText = getLocalizedString("send_email", "Send Email");

		// Same as the support mail, but the body also carries the "PROFILE_PASSPORT" preference.
		String message = "Hi,\n\t\tpassport:" + getNSDefaultValue("PROFILE_PASSPORT")+ "\n\t\tUID:" + currentUserID;
		Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
		emailIntent.setData(Uri.parse("mailto:" + Uri.encode(recipients[0]) +
				"?subject=" + Uri.encode(title) +
				"&body=" + Uri.encode(message)));
		boolean bCanOpenMail = true;
		do {
			PackageManager packageManager = context.getPackageManager();
			List<ResolveInfo> activities = packageManager.queryIntentActivities(
					emailIntent, 0
			);
			if (activities.isEmpty())
			{
				bCanOpenMail = false;
			}
		}while (false);

		if (bCanOpenMail)
		{
			context.startActivity(Intent.createChooser(emailIntent, showText));
		}
		else
		{
			emailIntent = new Intent(Intent.ACTION_SEND);
			emailIntent.putExtra(Intent.EXTRA_EMAIL, recipients);
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, title);
			emailIntent.putExtra(Intent.EXTRA_TEXT, message);
			emailIntent.setType("text/plain");
			context.startActivity(Intent.createChooser(emailIntent, showText));
		}
	}

	public void writeInviteEmailToFriends(JSONArray friends)
	{
		int freeCoins = 0;
		String freeCoinsStr = getConfigValue("kGiftEmailPrizeCount");
		if(freeCoinsStr != null && freeCoinsStr.length() > 0)
			freeCoins = Integer.parseInt(freeCoinsStr);
		String giftType = getConfigValue("kGiftEmailPrizeType");
		
		// The "kGiftEmailTitle" template receives the coin count and the game name as its two
		// arguments.
		String title = String.format(getSystemInfoValue( "kGiftEmailTitle"),
				freeCoins, getLocalizedString("GameName", "AppName"));
		String shortName = "AppName";
		String fullString = getLocalizedString("GameName", shortName);
		String bodyString = "<HTML><BODY><p>Hi, there,</p><p>Hey! Come and play this totally awesome game - %3$s.</p><p>" +
				"If you haven't installed %3$s, please download it now:</p>" ; 
		
		// One HTML paragraph is added for each store id present in the bundled config. Missing ids
		// add nothing, because getDownloadLinkForType returns null for them.
		bodyString += (getDownloadLinkForType("kiTunesAppID") == null)? "":("<p>iPhone/iPod Touch: <a href=\""+getDownloadLinkForType("kiTunesAppID") +"\">"+getDownloadLinkForType("kiTunesAppID")+"</a></p>");
		bodyString += (getDownloadLinkForType("kiTunesAppID_HD") == null)? "":("<p>iPad: <a href=\""+getDownloadLinkForType("kiTunesAppID_HD") +"\">"+getDownloadLinkForType("kiTunesAppID_HD")+"</a></p>");
		bodyString += (getDownloadLinkForType("kGoogleAppID") == null)? "":("<p>Google Play for Android: <a href=\""+getDownloadLinkForType("kGoogleAppID") +"\">"+getDownloadLinkForType("kGoogleAppID")+"</a></p>");
		bodyString += (getDownloadLinkForType("kGoogleAppID_HD") == null)? "":("<p>Google Play for Android HD: <a href=\""+getDownloadLinkForType("kGoogleAppID_HD") +"\">"+getDownloadLinkForType("kGoogleAppID_HD")+"</a></p>");
		bodyString += (getDownloadLinkForType("kAmazonAppID") == null)? "":("<p>Amazon Appstore for Android: <a href=\""+getDownloadLinkForType("kAmazonAppID") +"\">"+getDownloadLinkForType("kAmazonAppID")+"</a></p>");
		bodyString += (getDownloadLinkForType("kAmazonAppID_HD") == null)? "":("<p>Amazon Appstore for Android HD: <a href=\""+getDownloadLinkForType("kAmazonAppID_HD") +"\">"+getDownloadLinkForType("kAmazonAppID_HD")+"</a></p>");
		bodyString += "</BODY></HTML>";

		bodyString = bodyString.replaceAll("__APP_NAME__", fullString);
		
		String[] recipients = null;
		// Recipients stay null when no friends are given, so the mail app opens with an empty
		// address field.
		if(friends != null && friends.length() > 0)
		{
			recipients = new String[friends.length()];
			for(int i = 0; i < recipients.length; i++)
			{
				recipients[i] = friends.optString(i);
			}
		}
		
		String showText = getLocalizedString("send_email", "Send Email");
		
		
		
		String user_id = getCurrentUserID();
		String dateString = String.format("%s-%s",getTodayDate(), user_id);
		String sig = String.format("%s-%s-%s-%s",
				user_id, giftType, freeCoins, dateString);
		String giftHash = getGiftHash(sig);
		String giftLink = getSystemInfoValue("kFlurryCallbackAppID");
		String gameCode = gameDataListener.getGameConfigParam(3);

		String urlString = String.format("emailgift?type=%1$s&amp;count=%2$s&amp;uid=%3$s&amp;sig=%4$s&amp;gid=%5$s", giftType, freeCoins, user_id, giftHash, dateString);

		try {
			URLEncoder.encode(urlString, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// The format arguments 1 to 4 are count, gift type, game name and download link, so "%3$s"
		// in the body is the game name.
		String message = String.format(bodyString, freeCoins, giftType, fullString, getDownloadLink());

		final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL , recipients);
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
		// The HTML body is converted with Html.fromHtml and sent as text/html through a chooser.
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(message));
		emailIntent.setType("text/html");

		context.startActivity(Intent.createChooser(emailIntent, showText));


	}

	public String getGiftHash(String uid_sig){
		// Returns the first 10 hex characters of the MD5 of the signature string followed by a
		// fixed suffix.
		String hash= MD5Util.getMD5String(String.format("%s-GIFT_HASH_SALT", uid_sig));
		return hash.substring(0, 10);
	}
	
	public boolean checkFeature(int featureIndex)
	{
		return false;
	}

	public String getKTopStatAppID()
	{
		String topStatAppID = getConfigValue("kTopStatAppID" );
		if(topStatAppID == null)
			return null;

		// Package type 10 is checked before any platform, so it always gets the "Kakao"
		// replacement.
		if(PackageType.instance().getPackageType() == 10)
		{
			// Each branch replaces "Android" inside the configured id. For example, "GameAndroid1"
			// becomes "GameMol1" on PLATFORM_MOL.
			topStatAppID = topStatAppID.replace("Android", "Kakao");
			return topStatAppID;
		}


		if(PLATFORM_CURRENT == SNSConfigManager.PLATFORM_AMAZON)
		{
			topStatAppID = topStatAppID.replace("Android", "Amazon");
		}
		else if(PLATFORM_CURRENT == SNSConfigManager.PLATFORM_ALIPAY)
		{
			topStatAppID = topStatAppID.replace("Android", "Top");
		}
		else if(PLATFORM_CURRENT == SNSConfigManager.PLATFORM_MM || PLATFORM_CURRENT == SNSConfigManager.PLATFORM_MM_ALIPAY)
		{
			// For MM platforms the billing plugin's sub-app id picks the replacement: "47" gives
			// "MTXX", and anything else gives "MM".
			String billingSubAppID = (String)SNSConfigManager.getPlugin("SNSMMBillingHelper", "getHelper").callObjectMethod("getSubAppIDByChannelId");
			if (billingSubAppID != null && billingSubAppID.equals("47"))
			{
				topStatAppID = topStatAppID.replace("Android", "MTXX");
			}
			else
			{
				topStatAppID = topStatAppID.replace("Android", "MM");
			}
		}
		else if(PLATFORM_CURRENT == SNSConfigManager.PLATFORM_MM_TUYOO)
		{
			topStatAppID = topStatAppID.replace("Android", "Tuyoo");
		}
		else if(PLATFORM_CURRENT == SNSConfigManager.PLATFORM_MAXIS)
		{
			topStatAppID = topStatAppID.replace("Android", "Maxis");
		}
		else if(PLATFORM_CURRENT == SNSConfigManager.PLATFORM_CHANGYOU)
		{
			topStatAppID = topStatAppID.replace("Android", "Mobo");
		}
		else if(PLATFORM_CURRENT == SNSConfigManager.PLATFORM_PARBATFTM)
		{
			topStatAppID = topStatAppID.replace("Android", "ParbatFtm");
		}
		else if(PLATFORM_CURRENT == SNSConfigManager.PLATFORM_PARBATTHAI)
		{
			topStatAppID = topStatAppID.replace("Android", "ParbatThai");
		}
		else if(PLATFORM_CURRENT == SNSConfigManager.PLATFORM_MOL)
		{
			topStatAppID = topStatAppID.replace("Android", "Mol");
		}
		else if(PLATFORM_CURRENT == SNSConfigManager.PLATFORM_PAYPAL)
		{
			topStatAppID = topStatAppID.replace("Android", "Paypal");
		}
		else if(PLATFORM_CURRENT == SNSConfigManager.PLATFORM_APUS)
		{
			topStatAppID = topStatAppID.replace("Android", "APUS");
		}
		return topStatAppID;
	}
	
	public String getKHMACPrefix()
	{
		String prefix = getConfigValue("kHMACPrefix");
		if(prefix == null)
			return null;
		// A value without commas is returned as is. With "p0,p1", PLATFORM_AMAZON gets "p1" and
		// every other platform gets "p0".
		if(prefix.indexOf(",") < 0)
			return prefix;
		
		String[] parts = prefix.split(",");
		if(parts.length <= 0)
			return "";
		
		if(parts.length == 1)
			return parts[0];

		if(PLATFORM_CURRENT == PLATFORM_AMAZON)
			return parts[1];

		return parts[0];
	}

    public String getEmailAccounts()
    {
        return "";
    }
	
	public boolean isGrowMobileEnabled()
	{
		return m_bIsGrowMobileEnabled;
	}
	public void exitApplication()
	{
		// Finishes the current activity and each registered one, then System.exit(0) ends the
		// process, so nothing after this call runs.
		if(context != null)
		{
			context.finish();
		}
		
		for(Activity activity: activities)
		{
			activity.finish();
		}
		System.exit(0);
	}
	
	public void startAppOrDownloadIt(String topAppID)
	{
		boolean gotTopApp = false;
		try{
			// Launches the installed app when a launch intent exists. Otherwise it opens that
			// package's store page.
			Intent intent = context.getPackageManager()
					.getLaunchIntentForPackage(topAppID);
			if(intent != null)
			{
				context.startActivity(intent);
				gotTopApp = true;
			}
		}catch(Exception e){}
		if(gotTopApp == false)
		{
			String downloadLink = getDownloadLink(topAppID);
			openURLByBrowser(downloadLink);
		}
	}
	
	public static JSONObject parseURLParams(String paramStr)
	{
		// Splits on '&' and '='. Values are URL-encoded rather than decoded, so "a=1&b=x y" gives
		// {"a":"1","b":"x+y"}. A pair without '=' throws, which is caught, and the pairs before it
		// are kept.
		String[] pairArray = paramStr.split("&");
		JSONObject jsonObj = new JSONObject();
		try {
		for(int i = 0; i < pairArray.length; i++)
		{
			String[] item = pairArray[i].split("=");
			String encodedValue = URLEncoder.encode(item[1], "UTF-8");
			jsonObj.put(item[0], encodedValue);
		}
		} catch (Exception e){e.printStackTrace();}
		return jsonObj;
	}
	
	public static String sha1(String plainText)
	{
		return hashAlgorithm("SHA-1", plainText);
	}
	
	private static String hashAlgorithm(String alg, String s) {
		  try {
		    MessageDigest digest = MessageDigest.getInstance(alg);
		    // Digests the string's ISO-8859-1 bytes. The method returns "unknown" if the algorithm
		    // or encoding is unavailable.
		    digest.update(s.getBytes("iso-8859-1"),0,s.length());
		    byte[] shaHash = digest.digest();
		    StringBuffer hex = new StringBuffer();
		    for (int i = 0; i < shaHash.length; i++) {
		      // Each byte becomes two lowercase hex digits, high nibble first; for example, byte
		      // 0x3f becomes "3f".
		      int b = (shaHash[i] >>> 4) & 0xf;
		      int count = 0;
		      do {
		        hex.append((b >= 0) && (b <= 9) ? (char) (b + 48) : (char) (b + 97 - 10));
		        b = shaHash[i] & 0xf;
		        count++;
		      } while (count < 2);
		    }
		    return hex.toString();
		  } catch (Exception e) {
		    e.printStackTrace();
		  }
		  return "unknown";
		} 
	
	public void addFriend(JSONObject friendObj)
	{
		// Skips uid "0". A friend is added only to an existing non-empty list, capped at 100
		// entries with no duplicate uid, and the whole list is rewritten to the "kFriendList"
		// preference.
		String friendUID = friendObj.optString("uid");
		if(friendUID == null || friendUID.equals("0"))
			return;
		JSONArray friends = getFriends();
		if(friends != null && friends.length() == 0)
			friends = null;
		if(friends != null)
		{
			if(friends.length() >= 100)
			{
				return; //max 100 friends
			}
			int idx = 0;
			while(idx < friends.length())
			{
				try {
					JSONObject fObj = friends.getJSONObject(idx);
					String uid = fObj.optString("uid");
					if(uid != null && friendUID.equals(uid))
					{
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				idx++;
			}
			
			friends.put(friendObj);
			setNSDefaultValue("kFriendList", friends.toString());
		}		
	}
	
	public JSONArray getFriends()
	{
		// The preference copy wins; unparsable JSON there returns null. Otherwise the list comes
		// from the listener's "kFriendList" extra info and is cached into preferences.
		String friends = getNSDefaultValue("kFriendList");
		if(friends != null)
		{
			try {
				JSONArray fs = new JSONArray(friends);
				return fs;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}
		JSONArray allFriendsArray = (JSONArray)getGameDataListener().getExtraInfo("kFriendList");
		if(allFriendsArray != null)
		{
			setNSDefaultValue("kFriendList", allFriendsArray.toString());
			return allFriendsArray;
		}
		return null;
	}

    public String getTopgameServiceRoot()
    {
        String serviceRoot = getConfigValue("kTopgameServiceRoot");
        return serviceRoot;
    }

    public String getFlurryRewardServerName()
    {
        String flurryServer = getSystemInfoValue("kFlurryCallbackServer");
        // getSystemInfoValue returns "" for a missing key, so this fallback applies only while the
        // bundled config is unloaded.
        if(flurryServer == null)
            flurryServer = getSystemInfoValue("kGameServerGlobal");
        return flurryServer;
    }

    public static SNSPluginInterface getPlugin(final String className, String key){
		// Calls the static method named key on com.games.snsutils.<className> and casts its result
		// to a plugin. callPluginMethod returns null when that yields no plugin.
		return  (SNSPluginInterface)SNSClassCaller.callStaticMethod("com.games.snsutils."+className, key);
	}

	public static Object callPluginMethod(final String className,   String key,   String methodName, Object... args){
		SNSPluginInterface plugin  =  getPlugin(className, key);
		if (plugin == null)return null ;
		return  plugin.callObjectMethod(methodName, args);
	}
    public void logPlayMiniGame(int gameType, int retryTimes)
    {
    }

    public void logPaymentInfo(int totalRMB, String payChannel)
    {
    }

    public void logResourceChange(int addAmount, int currentAmount, String changeType, int resourceType)
    {
    }

    public void logPlayTimeStart()
    {
        // Starts and stops the stats timer named "main". logPlayTimeEnd pairs with this start.
        SNSStatsHelper.getHelper().logStartTime("main");
    }

    public void logPlayTimeEnd()
    {
        SNSStatsHelper.getHelper().logStopTime("main");
    }

    public void	logItemBuy(int itemCount, String itemID, int itemAmount, int itemPrice)
    {
        SNSStatsHelper.getHelper().logBuyItem(itemID, 1, itemAmount, itemPrice, itemCount);
    }

    public void	logItemBuy(int itemcount, String itemID)
    {
    }

    public void logLevelUp(int resourceAmount)
    {
        // Records an achievement such as "lv_12" for level 12.
        String achiString = "lv_" + resourceAmount;
        SNSStatsHelper.getHelper().logAchievement(achiString);
    }

    public String getIEMI()
    {
        return "";
    }

    public String getPhoneNumber()
    {
        return "";
    }

    public String getImageServerURL()
    {
        return "http://cdn.example/zip";
    }

    public String getLocalMacAddress()
    {
        return "";
    }

    public void hideInGameLoadingView()
    {
    }

    public void showInGameLoadingView()
    {
    }

    public boolean isAdVisible()
    {
        return false;
    }

    public void showFacebookLikePopup()
    {
    }

    public String getSaveFileName(){
        return "save.dat";
    }
    public boolean saveToLocalFile(String dataStr)
    {
        // The listener turns save text into an array of integer keys. The new data overwrites a
        // copy only when none of its keys is lower than that copy's. For example, new [5,3]
        // against stored [5,4] keeps the stored copy.
        String filePath = getSaveFileName();
        int[] keys = getGameDataListener().getKeyValuesFromSaveData(dataStr);
        if(keys == null)
            return false;
        String saveStr = getNSDefaultValue(filePath);
        boolean bSaveNSDef = true;
        // The preference copy and the file copy are checked separately, so one can be updated
        // while the other is kept.
        if(saveStr != null && saveStr.length() >= 3)
        {
            int[] keysNS = getGameDataListener().getKeyValuesFromSaveData(saveStr);
            if(keysNS != null)
            {
                bSaveNSDef = true;
                for(int i = 0; i < keys.length; i++)
                {
                    if(keys[i] < keysNS[i])
                    {
                        bSaveNSDef = false;
                    }
                }
            }
        }
        if(bSaveNSDef == true)
        {
            setNSDefaultValue(filePath, dataStr);
        }
        boolean bSaveFile = true;
        if(isUserInnerExists(filePath) == true)
        {
            try
            {
                    // A read failure is only printed. bSaveFile stays true, so the file is
                    // overwritten.
                    FileInputStream fis = getContext().openFileInput(filePath);
                    saveStr = SNSFileUtil.readTextFromInputStream(fis);
                    fis.close();
                if((saveStr != null) && saveStr.length() >= 3)
                {
                    int[] keysFile = getGameDataListener().getKeyValuesFromSaveData(saveStr);
                    if(keysFile != null)
                    {
                        bSaveFile = true;
                        for(int i = 0; i < keys.length; i++)
                        {
                            if(keys[i] < keysFile[i])
                            {
                                bSaveFile = false;
                            }
                        }
                    }
                }
            } catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        if(bSaveFile == true)
        {
            try {
                FileOutputStream fos = getContext().openFileOutput(filePath, Context.MODE_PRIVATE);
                SNSFileUtil.writeTextToOutputStream(fos,dataStr);
                fos.close();
            } catch (Exception e) {
                logException(e);
                return false;
            }
        }

        return true;
    }

    public String getSaveDataFromLocalFile(){
        String filePath = getSaveFileName();
        String saveStr = getNSDefaultValue(filePath);
        int[] keysNS = null;
        // Both copies must pass the hash check. Any tampered copy makes the whole load return
        // null.
        if((saveStr != null) && (saveStr.length() > 3))
        {
            if(verifySaveDataWithHash(saveStr) == false)
            {
                return null;
            }
            keysNS = getGameDataListener().getKeyValuesFromSaveData(saveStr);
        }

        int[] keysFile = null;
        String saveFile = null;
        if(isUserFileExists(filePath))
        {
            try {
                FileInputStream fis = getContext().openFileInput(filePath);
                saveFile = SNSFileUtil.readTextFromInputStream(fis);
                fis.close();
                if((saveFile != null) && (saveFile.length() > 3))
                {
                    if(verifySaveDataWithHash(saveFile) == false)
                    {
                        return null;
                    }
                    keysFile = getGameDataListener().getKeyValuesFromSaveData(saveFile);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if(keysNS != null && keysNS.length != 0)
        {
            if(keysFile == null || keysFile.length == 0)
            {
                return saveStr;
            }
            // The preference copy wins when its first key is at least the file's first key, or
            // when the file has no keys.
            if(keysNS[0] >= keysFile[0])
            {
                return saveStr;
            }
            return saveFile;
        }
        return saveFile;
    }

	public JSONObject getDeviceStatFs()
	{
		JSONObject stats = new JSONObject();
		File sdcardDir;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			//判断sdcard是否存在
			sdcardDir = Environment.getExternalStorageDirectory();
			StatFs sf = new StatFs(sdcardDir.getPath());
			long blockSize = sf.getBlockSize();
			long blockCount = sf.getBlockCount();
			long availCount = sf.getAvailableBlocks();
			try {
				// Sizes are reported in kilobytes, block size times block count divided by 1024.
				// External storage is included only when it is mounted.
				stats.put("sdcardTotal", blockCount * blockSize / 1024);
				stats.put("sdcardAvail", availCount * blockSize / 1024);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		File sysDir = Environment.getRootDirectory();
		StatFs sf2 = new StatFs(sysDir.getPath());
		long blockSize2 = sf2.getBlockSize();
		long blockCount2 = sf2.getBlockCount();
		long availCount2 = sf2.getAvailableBlocks();
		try {
			stats.put("systemTotal", blockCount2*blockSize2/1024);
			stats.put("systemAvail",availCount2*blockSize2/1024);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return stats;
	}
	public void showGMPrizeDialog(JSONObject pInfo)
	{
		if(pInfo != null)
		{
			int pCoin = pInfo.optInt("coin");
			int pLeaf = pInfo.optInt("leaf");
			int pExp = pInfo.optInt("exp");
			int pLevel = pInfo.optInt("level");
			String message = pInfo.optString("hint");
			String pItems = pInfo.optString("items");
			String gid = pInfo.optString("gid");
			// A gift id marks the prize as claimed in extra info "gmgift-<gid>" before the dialog
			// shows, so the same gid never shows twice.
			if(gid != null && gid.length() > 0)
			{
				String giftKey = String.format("gmgift-%s", gid);
				String isDone = (String)getGameDataListener().getExtraInfo(giftKey);
				if(isDone != null)
				{
					return;
				}
				getGameDataListener().setExtraInfo(giftKey, "1");
			}

			// As in showInGameNotice, the prize shows only with a hint longer than 5 characters
			// and some reward, and "gmPrize" is removed and saved either way.
			if(message != null && message.length() > 5
					&& (pCoin > 0 || pLeaf > 0 || pExp > 0 || pItems.length() > 0))
			{
				String str1 = getLocalizedString("bonus_from_developer", "You Receive A Bonus");
				String str2 = getLocalizedString("ok", "OK");
				showAlertDialog(str1, message, new String[]{str2}, new SNSPrizeDialogHandler(pCoin, pLeaf, pExp, null, pItems, pLevel));
				remoteConfig.remove("gmPrize");
				saveConfigInfo();
			}
			else
			{
				remoteConfig.remove("gmPrize");
				saveConfigInfo();
			}
		}
	}
	private Handler messageHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Message 0 matches kFacebookNotificationOnReceiveTicket and is passed to the
			// registered Facebook listener, which must be set before such a message is sent.
			if (msg.what == 0)
			{
				facebookListener.onReceiveFBTicket(msg);
			}
		}
	};
	public void sendNotification(Message msg){
		messageHandler.sendMessage(msg);
	}
	public void onDestroy(){
		// Only clears the static reference. This instance's fields and the static digest cache
		// stay as they are.
		gManager = null;
	}
	public boolean isUseHDResource()
	{
		// Game parameter 4 equal to "1" decides by resolution directory, with only "4x" meaning
		// HD. Otherwise only PLATFORM_AMAZON can use HD, based on the current screen constant.
		String hdStr = getGameDataListener().getGameConfigParam(4);
		if(hdStr != null && hdStr.equals("1"))
		{
			if (getGameDataListener().getResolutionDir().equals("4x"))
				return true;
			else
				return false;
		}
		if(PLATFORM_CURRENT == PLATFORM_AMAZON)
		{
			return (DEVICE_KINDLE_HD_CURRENT == DEVICE_KINDLE_HD_1920);
		}
		return false;
	}

	public void showDialog(String title, String message, String btnText1,
						   String btnText2, DialogInterface.OnClickListener listener) {
		// Delegates without the text input field.
		showDialog(title, message, btnText1, btnText2, false, listener);
	}
	private String showDialogEditTextValue = "";

	public String getShowDialogEditTextValue() {
		return showDialogEditTextValue;
	}

	public void setShowDialogEditTextValue(String showDialogEditTextValue) {
		this.showDialogEditTextValue = showDialogEditTextValue;
	}

	public void showDialog(String title, String message, String btnText1,
						   String btnText2, final boolean input, final DialogInterface.OnClickListener listener) {
		final EditText editText = new EditText(getContext());

		// One listener serves every button and receives which. In input mode, the field's text is
		// stored before the caller's listener runs.
		DialogInterface.OnClickListener lis = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String value = editText.getText().toString();
				if (input) {
					setShowDialogEditTextValue(value);
				}
				if (listener != null) {
					listener.onClick(dialog, which);
				}
				dialog.dismiss();
			}
		};
		AlertDialog alertDialog = null;
		// With both texts, btnText2 goes on the neutral button and btnText1 on the negative one.
		// With only btnText2, there is a single neutral button. Otherwise there is one negative
		// button labelled btnText1, or "Ok" when btnText1 is null.
		if (btnText2 != null && btnText2.length() > 0 && btnText1 != null && btnText1.length() > 0) {
			alertDialog = new AlertDialog.Builder(getContext())
					.setTitle(title == null ? "" : title)
					.setMessage(message == null ? "" : message)
					.setNeutralButton(btnText2 == null ? "Yes" : btnText2, lis)
					.setNegativeButton(btnText1 == null ? "No" : btnText1, lis).create();
		} else if (btnText2 != null && btnText2.length() > 0) {
			alertDialog = new AlertDialog.Builder(getContext())
					.setTitle(title == null ? "" : title)
					.setMessage(message == null ? "" : message)
					.setNeutralButton(btnText2 == null ? "Yes" : btnText2, lis).create();
		} else {
			alertDialog = new AlertDialog.Builder(getContext())
					.setTitle(title == null ? "" : title)
					.setMessage(message == null ? "" : message)
					.setNegativeButton(btnText1 == null ? "Ok" : btnText1, lis).create();
		}
		// The dialog cannot be dismissed by back or by touching outside, so a button must close
		// it. The text field is attached only in input mode.
		alertDialog.setCancelable(false);
		if (input) {
			alertDialog.setView(editText);
		}
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
	}
}
