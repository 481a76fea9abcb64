/*
 * Collects per-user game statistics in a single static instance: payments, per-item payment
 * counts, resource gains and spends, first-time achievements, item purchases, action counts, play
 * time for the main mode and for named sub-modes, a per-day snapshot, and a 168-slot weekly hour
 * histogram. The log methods update the in-memory totals, mirror most changes into the daily
 * snapshot, and pass a typed record to reportToStatServer. exportToDictionary and
 * importFromDictionary convert the whole state to and from one JSON object. saveStats writes that
 * object with a hash to a file named after the user id, and initSession reads it back. initSession
 * must run once the config manager knows the user id, because the file name depends on it. It also
 * reconciles the pay total with the game data listener.
 */
package com.games.snsutils;

import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.content.Context;

/**
 * Obtained through getHelper. Its state stays at defaults until initSession loads the user's file;
 * resetGameStats clears everything, reloads the file and starts main-mode timing.
 */
public class SNSStatsHelper {

	//--generic info
	private boolean isInitialized = false;		//是否初始化过
	/**
	 * Either 0 or 1. It is set to 1 in debug mode or when a loaded file has "test" equal to 1, and
	 * importFromDictionary never lowers it.
	 */
	private int isTester = 0;	//是否test账号
	/**
	 * Embedded in the stats file name. initSession replaces it with the config manager's user id,
	 * and importFromDictionary then replaces it with the stored "uid" value.
	 */
	private String uid = null;	//用户id
	/**
	 * Sum of logged payments. syncTotalPay pushes it to the game data listener when positive, and
	 * otherwise replaces it with the listener's value.
	 */
	private int payTotal = 0;
	private JSONObject payItemInfo = null;		//json: [itemid]:num, recs:[tid,itemid,pay]
	
	//--game stats
	private JSONObject resInfo = null;	//资源统计: resId -> SnsResourceStats
	private JSONObject achievementInfo = null;	//json: {achid:{tm,pt,pc,lv}}
	private JSONObject buyItemInfo = null;	//购买道具: {itemid:{num,tp,m渠道}}
	private JSONObject actionInfo = null; 		//操作次数: {action:num}
	//--游戏时间统计
	private SnsTimeStats mainTimeStat = null;		//主玩法时间
	/**
	 * Maps a sub-mode name given to logStartTime to its own SnsTimeStats. Like resInfo, it holds
	 * objects that exportToDictionary converts under "gts".
	 */
	private JSONObject timeStatInfo = null;		//其他玩法时间
	private SnsDailyStats dailyStats = null;	//每天的数据
	/**
	 * Slot index is (Calendar.DAY_OF_WEEK - 1) * 24 + hour of day, so Saturday 23:00-23:59 is slot
	 * 167. Values are seconds played, filled only by main-mode logStopTime.
	 */
	int[] weekHourPlayTime = new int[24*7];		//一周内每小时段统计,周日为0
	
	/**
	 * Taken once at construction; several methods fetch the config manager again into a local of
	 * the same name instead.
	 */
	private SNSConfigManager mgr = SNSConfigManager.getConfigManager();

	//----------------------------------------------安装时间、游戏时间、首次充值、首次达成等
	private static SNSStatsHelper sHelper = null;
	/**
	 * Creates the instance on first call and sets default stats only. It does not load the file,
	 * so callers still need initSession or resetGameStats.
	 */
	public static SNSStatsHelper getHelper() {
		if (sHelper==null) {
			sHelper = new SNSStatsHelper();
			sHelper.initHelper();
		}
		return sHelper;
	}
	//----------------------------------------------------------------------------------------
	
	//----------------------------------------初始化-----------------------------------------
	private void initHelper() {
		setDefaultStats();
	}

	/**
	 * Puts every field back to an empty state and clears isInitialized, which lets the next
	 * initSession load again. The new SnsTimeStats and SnsDailyStats take the current time and
	 * date at this moment.
	 */
	private void setDefaultStats() {
		isInitialized = false;
		payTotal = 0;
		isTester = 0;
		if (SNSConfigManager.DEBUG_MODE) {
			isTester = 1;
		}

		uid = null;
		payItemInfo = new JSONObject();
		resInfo = new JSONObject();
		achievementInfo = new JSONObject();
		timeStatInfo = new JSONObject();
		buyItemInfo = new JSONObject();
		actionInfo = new JSONObject();
		
		mainTimeStat = new SnsTimeStats();
		dailyStats = new SnsDailyStats();
		
		for (int i = 0; i < weekHourPlayTime.length; i++) {
			weekHourPlayTime[i] = 0;
		}
	}
	
	/**
	 * Order matters here. resetStats reloads the saved main stat, including its stored
	 * lastPlayTime, and logStartTime then stamps the current time so the session counts from now.
	 */
	public void resetGameStats() {	//清零并重新开始计时
		resetStats();
		logStartTime("main");
	}
	
	private void resetStats() {	//清零后重新初始化session
		setDefaultStats();
		initSession();
	}
	
	public void initSession() {	//加载本地统计数据，并与平台同步付费
		// The flag turns repeated calls into no-ops until setDefaultStats clears it, so the file
		// is merged into memory at most once per reset. Importing twice would add the stored pay
		// total again.
		if (isInitialized) return;
		isInitialized = true;
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		// The uid must be set before getGameStatsFile runs below, since the file name embeds it.
		uid = mgr.getCurrentUserID();
		
		//从本地统计文件中获取基本的属性
		String sourceFile = getGameStatsFile();
		// With no file the defaults stay, and only the pay sync below runs.
		boolean isFileExists = mgr.isUserFileExists(sourceFile);
		if (isFileExists) {
			//从磁盘上恢复数据
			try {
				// The stored text carries the hash added by saveStats, and parseSaveStringFromData
				// turns it back into the JSON string. Any read, parse or import error is printed
				// and skipped. Sections imported before the failure stay, while later ones keep
				// their defaults.
				String genericJsonString = mgr.parseSaveStringFromData(SNSFileUtil.readTextFromInputStream(
						mgr.getContext().openFileInput(sourceFile) ) );
				JSONObject jsonObj = new JSONObject(genericJsonString);
				importFromDictionary(jsonObj);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		//与平台数据保持一致
		syncTotalPay();
	}

	public String getGameStatsFile() {
		// A null uid gives "stats-null.dat", since string concatenation renders null as that text.
		return "stats-"+uid+".dat";
	}
	
	public void setCurrentUID(String UID) {	//登录获得UID后设置
		// Only changes the file used by the next save or load; initSession overwrites it from the
		// config manager.
		uid = UID;
	}

	public int getTotalPay() {
		return payTotal;
	}
	
	public void setTotalPay(int value) {
		payTotal = value;
	}

	public void syncTotalPay() {	//与平台数据同步
		// With no listener nothing changes. Example: local 0 and platform 30 sets payTotal to 30,
		// while local 50 writes 50 to the listener's "totalPay" whatever it held.
		SNSGameDataListener dataListener = SNSConfigManager.getConfigManager().getGameDataListener();
		if (dataListener!=null) {
			int platformPay = dataListener.getExtraInfoInt("totalPay");
			int localPay = payTotal;
			if (localPay<=0) {
				setTotalPay(platformPay);
			} else {
				dataListener.setExtraInfoInt("totalPay",localPay);
			}
		}
	}
	
	public int getInstallTime() {
		// Returns 0 only when the main stat is absent; otherwise it returns the install time in
		// seconds as kept by SnsTimeStats.
		if (mainTimeStat==null) return 0;
		return mainTimeStat.installTime;
	}
	
	//----------------------------------------------------------------------------------------
	//------------------------------------保存、加载，本地file格式------------------------------
	public void saveStats() {	//纯粹的保存到本地
		// The whole state is serialized, hashed and written over the per-user file. initSession
		// relies on the same hash when it reads the file through parseSaveStringFromData.
		JSONObject jsonObj = exportToDictionary();
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();

		String json = jsonObj.toString();
		json = mgr.addHashToSaveData(json);

		saveJsonStringToLocalFile(json);
	}
	
	/**
	 * This reads "stats.dat", adds its "pt" when positive, and writes the result back to
	 * "stats.dat", without a hash. A missing "pt" makes getInt throw, leaving addPay unchanged.
	 */
	public void addTotalPay(int addPay) {	//兼容过去的存储方式，在旧的值上累加
		// Works only on the separate "stats.dat" file and leaves payTotal and the per-user stats
		// file untouched. An unreadable file starts from an empty object, so only "pt" is written
		// back.
		JSONObject jsonObj = new JSONObject();
		if (mgr.isUserFileExists("stats.dat")) {
			try {
				String json = SNSFileUtil.readTextFromInputStream(mgr.getContext().openFileInput("stats.dat"));
				jsonObj = new JSONObject(json);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		try {
			int oldPay = jsonObj.getInt("pt");
			// Zero or negative stored values are not added. Example: stored 40 and addPay 10
			// writes 50, while stored -5 and addPay 10 writes 10.
			if (oldPay>0) {
				addPay += oldPay;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		try {
			jsonObj.put("pt", addPay);
			
			OutputStream file = mgr.getContext().openFileOutput("stats.dat", Context.MODE_PRIVATE);
			SNSFileUtil.writeTextToOutputStream(file, jsonObj.toString());
			file.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the file in private mode, replacing any previous content. On an exception the config
	 * manager logs it and false is returned.
	 */
	public boolean saveJsonStringToLocalFile(String json) {	//保存到本地统计文件
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		String fileName = getGameStatsFile();
		try {
			OutputStream file = mgr.getContext().openFileOutput(
					fileName, Context.MODE_PRIVATE);
			SNSFileUtil.writeTextToOutputStream(file, json);
			file.close();
			return true;
		} catch (Exception e) {
			mgr.logException(e);
			return false;
		}

	}
	
	public String exportToJsonString() {	//只输出字符串，注意兼容旧的格式
		JSONObject jsonObj = new JSONObject();
		// Reads the same "stats.dat" as addTotalPay and returns its content with "pt" and "uid"
		// set; nothing is written back.
		if (mgr.isUserFileExists("stats.dat")) {
			try {
				String json = SNSFileUtil.readTextFromInputStream(mgr.getContext().openFileInput("stats.dat"));
				jsonObj = new JSONObject(json);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		int oldPay = 0;
		try {
			oldPay = jsonObj.getInt("pt");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		int nowPay = oldPay;
		// A zero or negative stored total falls back to the listener's "totalPay". Example: no
		// file or no "pt" leaves oldPay at 0, so the platform value is returned.
		if (nowPay<=0) {
			nowPay = mgr.getGameDataListener().getExtraInfoInt("totalPay");
		}
		
		try {
			jsonObj.put("pt", nowPay);
			jsonObj.put("uid", mgr.getCurrentUserID() );
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObj.toString();
	}
	
	//----------------------------------------------------------------------------------------
	//------------------------------------保存、加载，JSONObject相互之间------------------------
	public JSONObject exportToDictionary() {
		// Converts the objects held in resInfo and timeStatInfo into dictionaries and packs the
		// histogram into a string. It returns one object under short keys that
		// importFromDictionary reads back.
		JSONObject pi = payItemInfo;
		JSONObject res = null;
		{
			JSONObject dataList = new JSONObject();
			Iterator<String> keyIterator = resInfo.keys();
			while (keyIterator.hasNext()) {
				String key = keyIterator.next();
				SnsResourceStats state = (SnsResourceStats) resInfo.opt(key);
				try {
					dataList.put(key, state.exportToDictionary());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			res = dataList;
		}
		
		JSONObject timeStats = new JSONObject();
		{
			JSONObject timeStatList = new JSONObject();
			Iterator<String> keyIterator = timeStatInfo.keys();
			while (keyIterator.hasNext()) {
				String key = keyIterator.next();
				SnsTimeStats state = (SnsTimeStats) timeStatInfo.opt(key);
				try {
					timeStatList.put(key, state.exportToDictionary());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			timeStats = timeStatList;
		}
		
		String weekHourPlayTimeString = "";
		{
			int j = 0;
			// Writes all 168 slots as 24 groups of seven comma-terminated values, then drops the
			// final comma. importFromDictionary accepts the string only if splitting gives exactly
			// 168 parts.
			for (int i = 0; i < 24; i++) {
				weekHourPlayTimeString += String.format("%s,%s,%s,%s,%s,%s,%s,", weekHourPlayTime[j],weekHourPlayTime[j+1],weekHourPlayTime[j+2],
						weekHourPlayTime[j+3],weekHourPlayTime[j+4],weekHourPlayTime[j+5],weekHourPlayTime[j+6]);
				j += 7;
			}
			weekHourPlayTimeString = weekHourPlayTimeString.substring(0, weekHourPlayTimeString.length()-1);
		}
		JSONObject dailyStats = this.dailyStats.exportToDictionary();
		
		JSONObject retDict = new JSONObject();
		try {
			retDict.put("test", isTester);
			retDict.put("uid", uid);
			retDict.put("pt", payTotal);
			retDict.put("pi", pi);
			
			retDict.put("res", res);
			retDict.put("ach", achievementInfo);
			retDict.put("item", buyItemInfo);
			retDict.put("act", actionInfo);
			retDict.put("mts", mainTimeStat.exportToDictionary());	//timestat - main
			retDict.put("gts", timeStats);				//timestat - game
			retDict.put("whp", weekHourPlayTimeString);
			retDict.put("today", dailyStats);					//dailyStats
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return retDict;
	}
	
	/**
	 * Merges a stored dictionary into the current state rather than replacing it. Counters and
	 * totals add, keyed entries overwrite those with the same key, and missing or empty sections
	 * are skipped.
	 */
	public void importFromDictionary(JSONObject retDict) {
		if (retDict==null) return;
		
		if (retDict.optInt("test")==1) {
			isTester = 1;
		}
		
		uid = retDict.optString("uid");
		// Adds rather than sets. After setDefaultStats payTotal is 0, so a fresh load ends with
		// exactly the stored value.
		int payCostFromDisk = retDict.optInt("pt");
		if (payCostFromDisk>0) {
			payTotal += payCostFromDisk;
		}
		
		JSONObject pi = retDict.optJSONObject("pi");
		// Adds the in-memory per-item counts into the loaded object, then keeps the loaded object,
		// so its "recs" list is the one kept. Example: memory {p1:2} and disk {p1:3, recs:[...]}
		// give {p1:5} with the disk's recs.
		if (pi!=null && pi.length()>0) {
			if (payItemInfo!=null && payItemInfo.length()>0) {
				Iterator<String> keyIterator = payItemInfo.keys();
				while (keyIterator.hasNext()) {
					String key = keyIterator.next();
					if (key.equals("recs")) continue;
					int itemNum = payItemInfo.optInt(key);	//老的记录
					itemNum += pi.optInt(key);	//新的记录
					try {
						pi.put(key, itemNum);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			payItemInfo = pi;
		}
		
		JSONObject res = retDict.optJSONObject("res");
		if (res!=null && res.length()>0) {
			Iterator<String> keyIterator = res.keys();
			while (keyIterator.hasNext()) {
				String key = keyIterator.next();
				JSONObject resD = res.optJSONObject(key);
				// Each stored resource is rebuilt as an SnsResourceStats object so logResource can
				// cast it later; an existing entry with the same id is replaced.
				SnsResourceStats resI = new SnsResourceStats();
				resI.importFromDictionary(resD);
				try {
					resInfo.put(key, resI);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}	
		}
		
		JSONObject ach = retDict.optJSONObject("ach");
		if (ach!=null && ach.length()>0) {
			Iterator<String> keyIterator = ach.keys();
			while (keyIterator.hasNext()) {
				String key = keyIterator.next();
				JSONObject resD = ach.optJSONObject(key);
				try {
					achievementInfo.put(key, resD);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		JSONObject buyItem = retDict.optJSONObject("item");
		if (buyItem!=null && buyItem.length()>0) {
			Iterator<String> keyIterator = buyItem.keys();
			while (keyIterator.hasNext()) {
				String key = keyIterator.next();
				JSONObject resD = buyItem.optJSONObject(key);
				try {
					buyItemInfo.put(key, resD);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		JSONObject act = retDict.optJSONObject("act");
		if (act!=null && act.length()>0) {
			SNSMiscUtil.joinJSONObjects(actionInfo, act);
		}
		
		JSONObject mts = retDict.optJSONObject("mts");
		if (mts!=null && mts.length()>0) {
			// Imports into the existing main stat, so only positive stored fields replace the
			// values taken at construction.
			mainTimeStat.importFromDictionary(mts);
		}
		
		JSONObject gts = retDict.optJSONObject("gts");
		if (gts!=null && gts.length()>0) {
			Iterator<String> keyIterator = gts.keys();
			while (keyIterator.hasNext()) {
				String key = keyIterator.next();
				JSONObject resD = gts.optJSONObject(key);
				SnsTimeStats resI = new SnsTimeStats();
				resI.importFromDictionary(resD);
				try {
					timeStatInfo.put(key, resI);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}	
		}
		// optString yields an empty string for a missing key, which splits into one part and is
		// skipped. A non-numeric part throws NumberFormatException, leaving the slots before it
		// overwritten and the rest of this method unrun.
		String whp = retDict.optString("whp");
		if (whp!=null) {
			String[] wpharr = whp.split(",");
			if (wpharr.length==weekHourPlayTime.length) {
				for (int i = 0; i < weekHourPlayTime.length; i++) {
					weekHourPlayTime[i] = Integer.parseInt(wpharr[i]);
				}
			}
		}
		JSONObject today = retDict.optJSONObject("today");
		if (today!=null && today.length()>0) {
			// SnsDailyStats ignores the data unless its "date" equals today's date.
			dailyStats.importFromDictionary(today);
		}
		
		//检查未发放的充值订单
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		// Holds the "payment,pid,transactionID" text that logPayment stores when no game data
		// listener exists. It is replayed only if it is longer than ten characters, has at least
		// three parts, a positive amount, and a transaction id not already in "recs". In every
		// such case it is cleared afterwards, replayed or not.
		String defaultV = mgr.getNSDefaultValue("kLostPayInfo");
		if (defaultV!=null && defaultV.length()>10) {
			String[] darr = defaultV.split(",");
			if (darr.length>=3) {
				int pay = Integer.parseInt(darr[0]);
				if (pay>0 && !isTransactionIDExisting(darr[2])) {	//发放
					// logPayment also calls saveStats, so the stats file is rewritten while this
					// import is still running.
					logPayment(pay, darr[1], darr[2]);
				}
			}
			mgr.setNSDefaultValue("kLostPayInfo","");	//发放后清除
		}
	}
	
	//----------------------------------------------------------------------------------------
	//------------------------------------数据统计-----------------------------------------------
	public void logPayment(int payment, String pid, String transactionID) {
		// Updates the total, the per-item count and the record list, then saves at once. The pid
		// count grows by one per call whatever the amount. Example: logPayment(6, "p1", "t9") adds
		// 6 to payTotal, raises "p1" by 1 and appends "t9,p1,6" to "recs".
		payTotal += payment;
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		SNSGameDataListener gameDataListener = mgr.getGameDataListener();
		if (gameDataListener!=null) {
			gameDataListener.setExtraInfo("pay",""+payTotal);
		} else {	//失败后存起来，用特殊的方式记录，防漏
			// The key holds a single entry, so each call here replaces the previous one.
			mgr.setNSDefaultValue("kLostPayInfo", payment+","+pid+","+transactionID);
		}
		
		int oldNum = payItemInfo.optInt(pid);	//记录
		try {
			payItemInfo.put(pid, oldNum+1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		JSONArray arr = (JSONArray) payItemInfo.opt("recs");
		if (arr==null) {
			arr = new JSONArray();
		}
		String dayOfData = transactionID+","+pid+","+payment;
		arr.put(dayOfData);
		try {
			payItemInfo.put("recs", arr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		saveStats();	//关键属性变化则保存
	}
	
	/**
	 * Scans "recs" linearly, comparing each record's first comma-separated part, the transaction
	 * id, with tid. Returns false when no records exist.
	 */
	private boolean isTransactionIDExisting(String tid) {	//是否已存在
		JSONArray arr = (JSONArray) payItemInfo.opt("recs");
		if (arr==null) return false;
		
		boolean retVal = false;
		for (int i = 0; i < arr.length(); i++) {
			String data = arr.optString(i);
			String[] components = data.split(",");
			String rid = components[0];
			if (rid.equals(tid)) {
				retVal = true;
				break;
			}
		}
		return retVal;
	}
	
	public void logResource(int resId, int num, int channel) {
		// Positive num counts as a gain and negative as a spend; zero is dropped before anything
		// is created.
		if (num==0) return;
		
		String resKey = ""+resId;
		SnsResourceStats statusObj = (SnsResourceStats) resInfo.opt(resKey);
		if (statusObj==null) {
			statusObj = new SnsResourceStats();
			try {
				resInfo.put(resKey, statusObj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// The value from getGameResource(4) becomes the level key in the per-resource breakdown
		// and the last field of the report text.
		int level = SNSConfigManager.getConfigManager().getGameDataListener().getGameResource(4);
		statusObj.logChange(num, channel, level);
		dailyStats.logResource(resId, num, channel);
		
		// Report text is "resId,num,channel,level", for example "3,-5,2,12" for a spend of five.
		String data = resId+","+num+","+channel+","+level;
		JSONObject jsonParams = new JSONObject();
		try {
			jsonParams.put("type", "1");
			jsonParams.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		reportToStatServer(jsonParams);
	}
	
	public void logAchievement(String achID) {
		if (achID==null) return;
		
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		int level = mgr.getGameDataListener().getGameResource(4);
		
		// Each achievement is recorded once; later calls with the same id return before anything
		// is stored or reported.
		JSONObject achData = achievementInfo.optJSONObject(achID);
		if (achData!=null) return;
		
		JSONObject achD = new JSONObject();
		long tm = mgr.getCurrentTime();
		// Skipped when the clock is not after the install time, since the elapsed values would not
		// be positive.
		if (tm<=mainTimeStat.installTime) return;	//异常的，记录不下来
		try {
			// Example: installTime 1000, lastPlayTime 5000, playSeconds 300, playTimes 2 and now
			// 5060 give tm 4060. They also give pt 360, the running session plus earlier sessions,
			// and pc 3, which counts the session in progress.
			achD.put("tm", (tm - mainTimeStat.installTime) );	//距安装的时间
			achD.put("pt", tm - mainTimeStat.lastPlayTime + mainTimeStat.playSeconds);	//游戏时间
			achD.put("pc", mainTimeStat.playTimes + 1);				//游戏次数
			achD.put("lv", level);						//进度
			achievementInfo.put(achID, achD);
			// The same object goes into the daily map, so both views hold identical values.
			dailyStats.achievementInfo.put(achID, achD);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		JSONObject jsonParams = new JSONObject();
		try {
			jsonParams.put("type", "2");
			jsonParams.put("data", achID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		reportToStatServer(jsonParams);
	}
	
	public void logBuyItem(String idString, int buyNum, int costCoin, int channel, int type, String path) {
		if (idString==null) return;
		
		int boughtCoin = costCoin;
		JSONObject buy = buyItemInfo.optJSONObject(idString);
		if (buy==null) {
			buy = new JSONObject();
			try {
				buyItemInfo.put(idString, buy);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// "num" accumulates buyNum and "tp" keeps only the latest type. Coins accumulate under "m"
		// plus the channel only when costCoin is positive. Example: two buys on channel 2 costing
		// 50 then 30 leave m2 at 80 and report 80 the second time.
		int oldNum = buy.optInt("num");
		oldNum += buyNum;
		try {
			buy.put("num", oldNum);	//购买的次数
			buy.put("tp", type);	//付费的类型
			if (costCoin>0) {	//对于rmb付费不用记录币数
				String vKey = "m"+channel;	//不同渠道的币数
				int oldCoin = buy.optInt(vKey);
				costCoin += oldCoin;
				buy.put(vKey, costCoin);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// oldNum and costCoin now hold running totals after this purchase; the daily stats add up
		// this purchase's amounts themselves, and the report gets the totals.
		dailyStats.logBuyItem(idString, buyNum, boughtCoin, channel, type);
		
		// Report text is "id,type,totalNum,coinTotal,channel,path". When costCoin is zero or less,
		// the raw value is reported since no total was built.
		String data = String.format("%s,%s,%s,%s,%s,%s", idString,type,oldNum,costCoin,channel,path);
		
		JSONObject jsonParams = new JSONObject();
		try {
			jsonParams.put("type", "3");
			jsonParams.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		reportToStatServer(jsonParams);
		
	}
	
	/**
	 * Reports the purchase with the counts given and touches no local or daily totals.
	 */
	public void logBuyItemWheel(String idString, int buyNum, int costCoin, int channel, int type, String path) {	//幸运转盘的反馈
		if (idString==null) return;
		
		String data = String.format("%s,%s,%s,%s,%s,%s", idString,type,buyNum,costCoin,channel,path);
		JSONObject jsonParams = new JSONObject();
		try {
			jsonParams.put("type", "3");
			jsonParams.put("data", data );
		} catch (JSONException e) {
			e.printStackTrace();
		}
		reportToStatServer(jsonParams);
	}
	
	public void logBuyItem(String idString, int buyNum, int costCoin, int channel, int type) {
		// Delegates with the path "default".
		logBuyItem(idString, buyNum, costCoin, channel, type, "default");
	}
	
	/**
	 * Counts one occurrence in the all-time and daily maps and reports it as type 4.
	 */
	public void logAction(String actionName) {
		if (actionName == null) {
			return;
		}
		
		int num = actionInfo.optInt(actionName);	//action总数
		try {
			actionInfo.put(actionName, (num + 1));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		dailyStats.logAction(actionName, 1);
		
		JSONObject jsonParams = new JSONObject();
		try {
			jsonParams.put("type", "4");
			jsonParams.put("data", actionName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		reportToStatServer(jsonParams);
	}
	
	/**
	 * Adds num to both counters but sends no report, unlike the single-argument overload.
	 */
	public void logAction(String actionName, int num) {
		if (actionName == null) {
			return;
		}
		
		int oldnum = actionInfo.optInt(actionName);	//action总数
		try {
			actionInfo.put(actionName, (oldnum + num));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		dailyStats.logAction(actionName, num);
	}
	
	public void logStartTime(String infoType) {	//空或"main"为主玩法
		// Null, empty or "main" select the main stat. Any other name gets its own SnsTimeStats,
		// created on first start.
		if (infoType==null || infoType.equals("main") || infoType.length()==0) {
			mainTimeStat.logStartTime();
		} else {
			SnsTimeStats timeStat = (SnsTimeStats) timeStatInfo.opt(infoType);
			if (timeStat==null) {
				timeStat = new SnsTimeStats();
				try {
					timeStatInfo.put(infoType, timeStat);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			timeStat.logStartTime();
		}
	}
	
	public void logStopTime(String infoType) {	//空或"main"为主玩法
		if (infoType==null || infoType.equals("main") || infoType.length()==0) {
			// Runs before the histogram update. SnsTimeStats.logStopTime leaves lastPlayTime
			// unchanged, so deltaSeconds below is still measured from the session start.
			mainTimeStat.logStopTime();

			//记录小时段的数据
			int nowTime = (int) SNSConfigManager.getConfigManager().getCurrentTime();
			int deltaSeconds = nowTime - mainTimeStat.lastPlayTime;
			// The daily play seconds and session count are updated on each main-mode stop.
			dailyStats.logPlayTime(deltaSeconds);
			
			Date dateLast = new Date(mainTimeStat.lastPlayTime * 1000L);
			Date todayDate = new Date(nowTime * 1000L);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(dateLast);
			int dayLast = calendar.get(Calendar.DAY_OF_WEEK);
			int hourLast = calendar.get(Calendar.HOUR_OF_DAY);
			int sLast = calendar.get(Calendar.SECOND);
			int mLast = calendar.get(Calendar.MINUTE);
			calendar.setTime(todayDate);
			int dayNow = calendar.get(Calendar.DAY_OF_WEEK);
			int hourNow = calendar.get(Calendar.HOUR_OF_DAY);
			int sNow = calendar.get(Calendar.SECOND);
			int mNow = calendar.get(Calendar.MINUTE);
			// Calendar uses the default time zone and reports Sunday as DAY_OF_WEEK 1, so Sunday
			// midnight maps to slot 0.
			int indexLast = (dayLast-1) * 24 + hourLast;
			int indexToday = (dayNow-1)*24 + hourNow;
			// Within one hour the whole delta goes to that slot. Otherwise the start hour gets the
			// seconds left in it, the end hour gets the seconds already past, and each full hour
			// between gets 3600. Example: Monday 10:20:00 to 12:05:00 adds 2400 to slot 34, 3600
			// to slot 35 and 300 to slot 36.
			if (indexLast==indexToday) {	//相同小时段内的事件
				weekHourPlayTime[indexLast] += deltaSeconds;
			} else {
				weekHourPlayTime[indexLast] += 3600 - (sLast + mLast*60); 	//头
				weekHourPlayTime[indexToday] += (sNow + mNow*60); 	//尾
				if (indexLast+1<indexToday) {	//中间间隔
					for (int i = indexLast+1; i < indexToday; i++) {
						weekHourPlayTime[i] += 3600;
					}
				}
				// Saturday to Sunday wraps past slot 167. Full hours after indexLast to the end of
				// the week, then from slot 0 up to indexToday, get 3600 each. Example: Saturday
				// 23:50:30 to Sunday 00:10:15 adds 570 to slot 167 and 615 to slot 0, with no hour
				// between.
				if (dayLast==7 && dayNow==1) {	//跨周的
					int maxIndex = indexToday + 24*7;	//设置总上界
					for (int i = indexLast+1; i < maxIndex; i++) {
						if (i<24*7) {
							weekHourPlayTime[i] += 3600;
						} else {
							weekHourPlayTime[i-24*7] += 3600;
						}
					}
				}
			}
		} else {
			// A stop for a name that was never started is ignored.
			SnsTimeStats timeStat = (SnsTimeStats) timeStatInfo.opt(infoType);
			if (timeStat!=null) {
				timeStat.logStopTime();
			}
		}
	}
	//----------------------------------------------------------------------------------------------------
	//------------------------------------远程统计上报-----------------------------------------------------

	public void reportToStatServer(JSONObject params) {
		// optInt converts the numeric strings the log methods store, so "3" becomes 3. Only types
		// 1 to 4 go on.
		final int type = params.optInt("type");
		final String data = params.optString("data");
		if(type==0||data==null)
			return;
		if(type<1||type>4){
			return;		
		}
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		// A root shorter than ten characters or an app id shorter than two ends the call.
		String rootURL = mgr.getSystemInfoValue("kTopStatLinkRoot");
		String appID = mgr.getSystemInfoValue("kTopStatAppID");
		if (rootURL==null || rootURL.length()<10) return;	//异常数据
		if (appID==null || appID.length()<2) return;

		String uri = "";
		// Each type maps to its own endpoint appended to the root: 1 resources, 2 achievements, 3
		// purchases, 4 actions.
		if(type==1)
			uri = rootURL + "statResource.php";
		else if(type==2)
			uri = rootURL + "statAchievement.php";
		else if(type==3)
			uri = rootURL + "statBuyItem.php";
		else if(type==4)
			uri = rootURL + "statAction.php";
		String snsAppID = mgr.getSubAppID();
		int resCoin = mgr.getGameDataListener().getGameResource(4);
		
		if (SNSConfigManager.DEBUG_MODE) {	//debug不发送
			return;
		}
	}
	
	/**
	 * Times are whole seconds cast to int, as the Date conversions in logStopTime assume, and days
	 * are seconds divided by 86400.
	 */
	class SnsTimeStats {
		int installTime;	//安装时间
		int playDays; 		//游戏天数
		int playTimes; 		//游戏次数
		int playSeconds;	//游玩时间 - 各个子游戏的时长
		int lastPlayTime; 	//最近一次开始时间
		int lastPlayDate; 	//最近一次开始日期
		
		public SnsTimeStats() {
			setDefaultStats();
		}
		
		public void setDefaultStats(){
			SNSConfigManager mgr = SNSConfigManager.getConfigManager();
			installTime = (int) mgr.getCurrentTime();
			lastPlayTime = (int) mgr.getCurrentTime();
			playTimes = 0;
			playSeconds = 0;
			// Day number counted from the epoch, for example 172800 seconds gives day 2.
			// logStartTime compares against it to count distinct play days.
			lastPlayDate = lastPlayTime/(3600*24);
			playDays = 1;
		}
		
		/**
		 * Stamps the session start and pulls installTime back if the clock is earlier. It adds a
		 * play day only when the day number differs from the last start, so several sessions on
		 * one day count once.
		 */
		public void logStartTime() {
			lastPlayTime = (int) SNSConfigManager.getConfigManager().getCurrentTime();
			if (installTime>lastPlayTime) {
				installTime = lastPlayTime;
			}
			
			int todayData = lastPlayTime/(3600*24);
			if (todayData!=lastPlayDate) {	//新的一天
				lastPlayDate = todayData;
				playDays++;
			}
		}
		
		public void logStopTime() {
			int nowTime = (int) SNSConfigManager.getConfigManager().getCurrentTime();
			// A clock at or before the start leaves both counters unchanged.
			if (nowTime<=lastPlayTime) return;	//异常
			playTimes++;
			playSeconds += nowTime - lastPlayTime;
		}
		
		//--------------------数据导入-----------------------------------------------------
		private void importFromDictionary(JSONObject dict) {
			int it = dict.optInt("int");
			if (it>0) {
				installTime = it;
			}
			it = dict.optInt("lpt");
			if (it>0) {
				lastPlayTime = it;
			}
			it = dict.optInt("pts");
			if (it>0) {
				playTimes = it;
			}
			it = dict.optInt("pss");
			if (it>0) {
				playSeconds = it;
			}
			it = dict.optInt("lpd");
			if (it>0) {
				lastPlayDate = it;
			}
			it = dict.optInt("pds");
			if (it>0) {
				playDays = it;
			}
		}
		
		private JSONObject exportToDictionary() {
			JSONObject jsonData = new JSONObject();
			try {
				jsonData.put("int", installTime);
				jsonData.put("lpt", lastPlayTime);
				jsonData.put("pts", playTimes);
				jsonData.put("pss", playSeconds);
				jsonData.put("lpd", lastPlayDate);
				jsonData.put("pds", playDays);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return jsonData;
		}
	}

	/**
	 * Totals are positive magnitudes. Gains and spends are kept apart, each split by level and by
	 * channel.
	 */
	class SnsResourceStats {
		int totalGet;
		int totalSpend;
		JSONObject levelsGet;	//{level:value}
		JSONObject levelsSpend;	//{level:value}
		JSONObject channelGet;	//{channel:value}
		JSONObject channelSpend;//{channel:value}
		
		public SnsResourceStats() {
			setDefaultStats();
		}
		
		private void setDefaultStats(){
			totalGet = 0;
			totalSpend = 0;
			levelsGet = new JSONObject();
			levelsSpend = new JSONObject();
			channelGet = new JSONObject();
			channelSpend = new JSONObject();
		}
		
		//--------------------数据导入-----------------------------------------------------
		private void importFromDictionary(JSONObject dict) {
			// Totals are replaced outright, while the four maps are joined into the existing ones.
			totalGet = dict.optInt("tg");
			totalSpend = dict.optInt("ts");
			JSONObject lg = dict.optJSONObject("lg");	//lv:num
			if (lg!=null && lg.length()>0) {	//关卡的获取数据
				SNSMiscUtil.joinJSONObjects(levelsGet, lg);
			}
			JSONObject ls = dict.optJSONObject("ls");
			if (ls!=null && ls.length()>0) {	//关卡的消费数据
				SNSMiscUtil.joinJSONObjects(levelsSpend, ls);
			}
			JSONObject cg = dict.optJSONObject("cg");
			if (cg!=null && cg.length()>0) {	//渠道的获取数据
				SNSMiscUtil.joinJSONObjects(channelGet, cg);
			}
			JSONObject cs = dict.optJSONObject("cs");
			if (cs!=null && cs.length()>0) {	//渠道的消费数据
				SNSMiscUtil.joinJSONObjects(channelSpend, cs);
			}
		}
		
		private JSONObject exportToDictionary() {
			JSONObject jsonData = new JSONObject();
			try {
				jsonData.put("tg", totalGet);
				jsonData.put("ts", totalSpend);
				jsonData.put("lg", levelsGet);
				jsonData.put("ls", levelsSpend);
				jsonData.put("cg", channelGet);
				jsonData.put("cs", channelSpend);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return jsonData;
		}
		
		/**
		 * Positive num goes to the gain side and anything else to the spend side with its sign
		 * flipped. Example: num -5, channel 3, level 12 adds 5 to totalSpend, to levelsSpend "12"
		 * and to channelSpend "3".
		 */
		private void logChange(int num, int channel, int level) {
			JSONObject tmpLevel = null;
			JSONObject tmpChannel = null;
			if (num>0) {
				tmpLevel = levelsGet;
				tmpChannel = channelGet;
				totalGet += num;
			} else {
				tmpLevel = levelsSpend;
				tmpChannel = channelSpend;
				totalSpend += (0-num);
				num = 0 - num;
			}
			
			String levelKey = ""+level;
			int oldNum = tmpLevel.optInt(levelKey);
			oldNum += num;
			try {
				tmpLevel.put(levelKey, oldNum);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			String channelKey = ""+channel;
			int oldChannel = tmpChannel.optInt(channelKey);
			oldChannel += num;
			try {
				tmpChannel.put(channelKey, oldChannel);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Holds counters for the date that getTodayDate returned at construction. The outer helper
	 * feeds it alongside its all-time totals and stores it under "today".
	 */
	class SnsDailyStats {
		int today;	//今天的日期
		int playTimes;
		int playSeconds;
		JSONObject resInfo = null;	//资源
		JSONObject achievementInfo = null;	
		JSONObject buyItemInfo = null;	
		JSONObject actionInfo = null;	
		
		public SnsDailyStats() {
			setDefaultStats();
		}
		
		public void setDefaultStats() {
			resInfo = new JSONObject();
			achievementInfo = new JSONObject();
			buyItemInfo = new JSONObject();
			actionInfo = new JSONObject();
			
			today = SNSConfigManager.getConfigManager().getTodayDate();
			playSeconds = 0;
			playTimes = 0;
		}
		
		/**
		 * Same rules as the outer logResource, limited to the current day.
		 */
		public void logResource(int resId, int num, int channel) {
			if (num==0) return;
			
			String resKey = ""+resId;
			SnsResourceStats statusObj = (SnsResourceStats) resInfo.opt(resKey);
			if (statusObj==null) {
				statusObj = new SnsResourceStats();
				try {
					resInfo.put(resKey, statusObj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			int level = SNSConfigManager.getConfigManager().getGameDataListener().getGameResource(4);
			statusObj.logChange(num, channel, level);
		}
		
		/**
		 * Same accumulation as the outer logBuyItem, so costCoin here must be this purchase's own
		 * amount, not a running total.
		 */
		public void logBuyItem(String idString, int buyNum, int costCoin, int channel, int type) {
			if (idString==null) return;
			JSONObject buy = buyItemInfo.optJSONObject(idString);
			if (buy==null) {
				buy = new JSONObject();
				try {
					buyItemInfo.put(idString, buy);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			int oldNum = buy.optInt("num");
			oldNum += buyNum;
			try {
				buy.put("num", oldNum);	//购买的次数
				buy.put("tp", type);	//付费的类型
				if (costCoin>0) {	//对于rmb付费不用记录币数
					String vKey = "m"+channel;	//不同渠道的币数
					int oldCoin = buy.optInt(vKey);
					costCoin += oldCoin;
					buy.put(vKey, costCoin);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		public void logAction(String actionName, int num) {
			if (actionName == null) {
				return;
			}
			
			int oldnum = actionInfo.optInt(actionName);	//action总数
			try {
				actionInfo.put(actionName, (oldnum + num));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		
		/**
		 * Called once per main-mode stop, so playTimes counts stops rather than starts.
		 */
		public void logPlayTime(int deltaSeconds) {
			playSeconds += deltaSeconds;
			playTimes++;
		}
		
		private void importFromDictionary(JSONObject dict) {
			if (dict==null) return;
			// Data without a date or from another day is dropped, so a new day starts from zeros.
			if (!dict.has("date")) return;
			int date = dict.optInt("date");
			if (date != today) return;	//不是今天的
			
			// Set rather than added, since they are the saved values for this same day.
			playSeconds = dict.optInt("sec");
			playTimes = dict.optInt("tms");
			
			JSONObject res = dict.optJSONObject("res");
			if (res!=null && res.length()>0) {
				JSONArray keyIterator = res.names();
				if (keyIterator!=null) {
					for (int i = 0; i < keyIterator.length(); i++) {
						String key = keyIterator.optString(i);
						JSONObject resD = res.optJSONObject(key);
						SnsResourceStats resI = new SnsResourceStats();
						resI.importFromDictionary(resD);
						try {
							resInfo.put(key, resI);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
			
			JSONObject ach = dict.optJSONObject("ach");
			if (ach!=null && ach.length()>0) {
				JSONArray keyIterator = ach.names();
				if (keyIterator!=null) {
					for (int i = 0; i < keyIterator.length(); i++) {
						String key = keyIterator.optString(i);
						JSONObject resD = ach.optJSONObject(key);
						try {
							achievementInfo.put(key, resD);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
			
			JSONObject buyObj = dict.optJSONObject("item");
			if (buyObj!=null && buyObj.length()>0) {
				JSONArray keyIterator = buyObj.names();
				if (keyIterator!=null) {
					for (int i = 0; i < keyIterator.length(); i++) {
						String key = keyIterator.optString(i);
						JSONObject resD = buyObj.optJSONObject(key);
						try {
							buyItemInfo.put(key, resD);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
			
			JSONObject best = dict.optJSONObject("act");
			if (best!=null && best.length()>0) {
				SNSMiscUtil.joinJSONObjects(actionInfo, best);
			}
		}
		
		/**
		 * Resource objects are converted to dictionaries. The date, seconds and count travel with
		 * them so importFromDictionary can reject another day's data.
		 */
		private JSONObject exportToDictionary() {
			JSONObject jsonData = new JSONObject();
			{
				JSONArray keyIterator = resInfo.names();
				JSONObject dataList = new JSONObject();
				if (keyIterator!=null) {
					for (int i = 0; i < keyIterator.length(); i++) {
						String key = keyIterator.optString(i);
						SnsResourceStats state = (SnsResourceStats) resInfo.opt(key);
						try {
							dataList.put(key, state.exportToDictionary());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				jsonData = dataList;
			}
			JSONObject retData = new JSONObject();
			try {
				retData.put("res", jsonData);
				retData.put("ach", achievementInfo);
				retData.put("item", buyItemInfo);
				retData.put("act", actionInfo);
				
				retData.put("date", today);
				retData.put("sec", playSeconds);
				retData.put("tms", playTimes);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return retData;
		}
	}
}
