/*
 * Keeps a local catalogue of game levels and serves them grouped by block, through one shared
 * instance. At startup the instance reads a saved index (or a packaged one) from the save folder,
 * and on sync it takes a level array from the server. Both paths go through saveLevelData, which
 * writes per-level files, rewrites the index and queues missing images for download. reloadBlocks
 * then turns the index into per-block arrays, dropping levels whose apiVer is too new. Images
 * download one at a time through AsyncFileLoader callbacks, and syncFinished reports the outcome
 * to native code or shows an alert.
 */
package com.games.snsutils;

import android.os.Handler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BubbleServiceHelper implements AsyncFileLoader.FileLoaderCallback {
	final static String TAG = "BubbleServiceHelper";
	
	private static BubbleServiceHelper helper = null;
	/**
	 * Creates the instance and runs init on the first call; later calls return the same object, so
	 * its state is shared by all callers.
	 */
	public static BubbleServiceHelper getBubbleServiceHelper() {
		if (helper == null) {
			helper = new BubbleServiceHelper();
			helper.init();
		}
		return helper;
	}

	/**
	 * Base URL chosen by getServiceRoot; "level/sync" is appended to it.
	 */
	String stServiceRoot; 
	/**
	 * Folder that holds index.plist, the per-level files and the downloaded images; every path
	 * built here starts with it.
	 */
	String stLocalSavePath;
	/**
	 * Index entries, one per level, in the order they were saved; reloadBlocks groups these into
	 * dictBlocks.
	 */
	JSONArray arrLevelList;
	/**
	 * Block IDs last given to startSyncWithServer.
	 */
	String defaultBlockIDs;
	String respHash = null;
	/**
	 * Sync states; a new sync starts only in kSyncStatusNone, and syncFinished puts the state back
	 * to it.
	 */
	private static final int kSyncStatusNone = 0;
	private static final int kSyncStatusLoadingLevels = 1;
	private static final int kSyncStatusLoadingLevelFiles = 2;
	private static final int kSyncStatusUploadingSubLevel = 3;
	final public static String kStatusCheckSecret = "STATUS_CHECK_SECRET";
	private int syncStatus = kSyncStatusNone;
	private boolean syncSuccess = false;
	String strSyncMessage = null;
	String uploadFailedMessage = null;
	boolean uploadSubLevelSuccess = false;
	/**
	 * Cache of full level objects keyed by level ID, filled lazily by getLevelByID.
	 */
	JSONObject dictLevels = null;
	/**
	 * Maps a block ID string to a JSONArray of index entries whose apiVer the game supports.
	 */
	JSONObject dictBlocks = null;
	/**
	 * Number of image downloads queued during the current save or sync.
	 */
	int pendingFileCount = 0;
	/**
	 * Set once saveLevelData meets a level whose apiVer is above the game's supported version.
	 */
	boolean hasUnsupportLevel = false;
	private static final int API_VERSION = 1;
	/**
	 * Shared with the timeout Runnable in startSyncWithServer; only the first timeout to run does
	 * its work.
	 */
	boolean isFinished = false;
	
	/**
	 * Order matters: the save path must be set before loadLocalLevels builds file paths, and
	 * arrLevelList must be loaded before reloadBlocks walks it.
	 */
	public void init() {
		this.hasUnsupportLevel = false;
		SNSConfigManager configManager = SNSConfigManager.getConfigManager();
		this.stServiceRoot = this.getServiceRoot();
		String stLocalPath = configManager.getSystemInfoValue("kLocalSavePath");
		this.stLocalSavePath = String.format("%s/%s/%s",configManager.getDocumentRootPath(), 
				"Documents",
				stLocalPath);
		this.dictLevels = new JSONObject();
		this.dictBlocks = new JSONObject();
		this.loadLocalLevels();
		this.reloadBlocks();
	}
	
	/**
	 * A new folder has no index, so it is seeded from the packaged list. An existing index is
	 * parsed first, and a version change or an unreadable index then falls back to the packaged
	 * list.
	 */
	public void loadLocalLevels() {
		File folder = new File(stLocalSavePath);
		if (!folder.exists()) {
			folder.mkdirs();
			loadCachedLevelInPackage();
			return;
		}
		String path = stLocalSavePath + "/index.plist";
		File file = new File(path);
		if (!file.exists()) {
			loadCachedLevelInPackage();
			return;
		}
		try {
			InputStream input = new FileInputStream(path);
			String indexText = SNSFileUtil.readTextFromInputStream(input);
			// Length over 2 skips empty or trivial content such as "[]", leaving arrLevelList as
			// it was.
			if (indexText != null && indexText.length() > 2) {
				this.arrLevelList = new JSONArray(indexText);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 

		// check version
		SNSConfigManager configManager = SNSConfigManager.getConfigManager();
		String oldVersion = configManager.getNSDefaultValue("kBubbleLevelClientVersion");
		String curVersion = configManager.getPackageVersion();
		boolean bneedLoadCachedLevel = false;
		// Any other stored version counts as a change. The new version is stored before reloading,
		// so the packaged list is reloaded only once per version change.
		if (oldVersion == null || !oldVersion.equals(curVersion)) {
			bneedLoadCachedLevel = true;
			configManager.setNSDefaultValue("kBubbleLevelClientVersion", curVersion);
		}
		if (bneedLoadCachedLevel) {
			loadCachedLevelInPackage();
		}
		// Covers an index that was unreadable or too short, so that reloadBlocks has a list to
		// walk.
		if (this.arrLevelList == null) {
			loadCachedLevelInPackage();
		}
	}

	/**
	 * Reads the raw resource "topbubbleinfo" as a JSON array and saves it the same way a server
	 * response is saved.
	 */
	public void loadCachedLevelInPackage() {
		SNSConfigManager configManager = SNSConfigManager.getConfigManager();
		int resourceID = configManager.getResourceID("topbubbleinfo", "raw");
		InputStream input = configManager.getContext().getResources().openRawResource(resourceID);
		String str_ver = SNSFileUtil.readTextFromInputStream(input);
		JSONArray indexArr = null;
		if (str_ver != null) {
			try {
				indexArr = new JSONArray(str_ver);
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}
		saveLevelData(indexArr);
	}
	
	public void startSyncWithServer() {
		startSyncWithServer("1");
	}
	
	/**
	 * The stored block IDs are replaced unless they already end with the given value, e.g. stored
	 * "1,2" stays when given "2". A call made while a sync is running only updates these IDs.
	 */
	public void startSyncWithServer(String blockIDs)
	{
		if (this.defaultBlockIDs == null || !this.defaultBlockIDs.endsWith(blockIDs)) {
			this.defaultBlockIDs = blockIDs;
		}
		if (this.syncStatus != kSyncStatusNone) {
			return;
		}

		this.syncStatus = kSyncStatusLoadingLevels;
		this.syncSuccess = false;
		this.strSyncMessage = null;
		// Builds "id:etime" pairs joined by commas, e.g. two levels give "a:5,b:7"; entries that
		// fail to parse are skipped.
		StringBuffer stSyncLevelList = new StringBuffer();
		for (int i=0; i<this.arrLevelList.length(); i++) {
			try {
				JSONObject curLevelInfo = this.arrLevelList.getJSONObject(i);
				if (i > 0) stSyncLevelList.append(",");
				String item = String.format("%s:%s", curLevelInfo.opt("id"), curLevelInfo.opt("etime"));
				stSyncLevelList.append(item);
			} catch (JSONException e) {
				e.printStackTrace();
			} 
		}
		SNSConfigManager configManager = SNSConfigManager.getConfigManager();
		// Current time, device MAC address and the level list are joined around a fixed salt and
		// hashed with SHA-1.
		String secretString = String.format("%s-HASH_SALT-%s-%s", 
				String.valueOf(configManager.getCurrentTime()), 
				configManager.getLocalMacAddress(), 
				stSyncLevelList.toString());
		String respHash = SNSConfigManager.sha1(secretString);
		boolean mode = SNSConfigManager.DEBUG_MODE;
		
		String sync_link = String.format("%s%s", stServiceRoot, "level/sync");
		
		// if no response arrives within 8 seconds, continue without it
		Handler handler = new Handler();
	    // Handler() binds to the calling thread's Looper, so this method must run on a thread that
	    // has one.
	    handler.postDelayed(new Runnable() {
	        public void run() {
	        	if (isFinished) {
					return;
				}
				isFinished = true;
				SNSServerHelper.getHelper().sendServerHandler();
	        	SNSConfigManager.getConfigManager().logErrorInfo("SyncWithServer timeout, continue");
	        }
	    }, 8000); 
	}
	
	/**
	 * Handles the server's level list. Empty or non-JSON text ends the sync and keeps the text as
	 * the message shown. A valid array is saved and regrouped. If saving queued no downloads, the
	 * whole index is scanned for levels whose image file is missing.
	 */
	public void loadLevelsComplete(final String result) {
		SNSConfigManager configManager = SNSConfigManager.getConfigManager();
		if (result == null || result.length() == 0) {
			configManager.logErrorInfo("Invalid response content:"+result);
			this.strSyncMessage = "Empty response from server!";
			syncFinished();
			return;
		}
		JSONArray arrLevel = null;
		try {
			arrLevel = new JSONArray(result);
		} catch (Exception e) {
			e.printStackTrace();
			strSyncMessage = result;
			syncFinished();
			return;
		}
		
		// Reset before saveLevelData so the count covers only downloads queued by this response.
		this.pendingFileCount = 0;
		this.saveLevelData(arrLevel);
		this.reloadBlocks();
		this.syncSuccess = true;
		if (this.pendingFileCount == 0) {
			for (int i=0; i< this.arrLevelList.length(); i++) {
				JSONObject levelItem = null;
				try {
					levelItem = this.arrLevelList.getJSONObject(i);
				} catch (JSONException e) {
					e.printStackTrace();
					continue;
				} 
				String levelID = levelItem.optString("id");
				String imgPath = this.getLevelImagePath(levelID);
				File file = new File(imgPath);
				// Both the ID-named path and the file named by the level's "iPhone" field count as
				// an existing image.
				if (file.exists()) {
					continue;
				}
				JSONObject levelDict = this.getLevelByID(levelID);
				if (levelDict == null) continue;
				String imgName = levelDict.optString("iPhone");
				imgPath = this.stLocalSavePath + "/" + imgName;
				file = new File(imgPath);
				if (file.exists()) {
					continue;
				}
				String linkPath = levelDict.optString("linkPath");
				addLoadFileTask(imgName, linkPath);
				pendingFileCount++;
			}
		}
		if (pendingFileCount > 0) {
			syncStatus = kSyncStatusLoadingLevelFiles;
		}
		syncFinished();
	}
	
	/**
	 * Builds a new index from the array. Objects with a non-empty "subLevel1" are written to their
	 * own file, have their image queued if it is missing, and are reduced to an index entry. Other
	 * objects go into the index unchanged.
	 */
	public void saveLevelData(JSONArray arr) {
		JSONArray newArr = new JSONArray();
		SNSConfigManager configManager = SNSConfigManager.getConfigManager();
		for (int i=0; i<arr.length(); i++) {
			Object obj = null;
			try {
				obj = arr.get(i);
			} catch (JSONException e) {
				e.printStackTrace();
				continue;
			} 
			if (obj == null) continue;
			if (obj instanceof JSONObject) {
				JSONObject levelDict = (JSONObject)obj;
				int levelapiVer = levelDict.optInt("apiVer");
				// A level newer than the game supports stops the loop, so it and every later item
				// are left out of the new index.
				if (levelapiVer > configManager.getGameDataListener().getTopFarmCurAPIVersion()) {
					configManager.logErrorInfo("saveLevelData unsupport level:"+levelDict.optString("id"));
					hasUnsupportLevel = true;
					break;
				}
				String subLevel = levelDict.optString("subLevel1");
				if (subLevel != null && subLevel.length() > 0) {
					String levelID = levelDict.optString("id");
					// The in-memory cache is refreshed only when it already holds something for
					// this ID; otherwise getLevelByID reads the file written below.
					subLevel = this.dictLevels.optString(levelID);
					if (subLevel != null && subLevel.length() > 0) {
						try {
							this.dictLevels.put(levelID, levelDict);
						} catch (JSONException e) {
							e.printStackTrace();
						} 
					}
					String levelConfigFile = getLevelFile(levelID);
					// The level ID becomes part of a file path, so a path that resolves outside
					// the save folder is skipped, together with its image and index entry.
					if (!isInsideSaveFolder(levelConfigFile)) {
						configManager.logErrorInfo("saveLevelData invalid level:"+levelID);
						continue;
					}
					try {
						OutputStream output = new FileOutputStream(levelConfigFile);
						SNSFileUtil.writeTextToOutputStream(output, levelDict.toString());
						output.close();
					} catch (Exception e) {
						configManager.logException(e);
					}
					
					String imgPath = levelDict.optString("iPhone");
					String localPath = this.stLocalSavePath + "/" + imgPath;
					File file = new File(localPath);
					if (!file.exists()) {
						String linkPath = levelDict.optString("linkPath");
						addLoadFileTask(imgPath, linkPath);
						this.pendingFileCount++;
					}
					JSONObject levelInfo = null;
					try {
						// Index entries keep only the fields used for syncing and grouping; the
						// full level stays in its own file.
						levelInfo = new JSONObject();
						levelInfo.put("id", levelID);
						levelInfo.put("etime", levelDict.optString("etime"));
						String blockID = levelDict.optString("blockID");
						levelInfo.put("blockID", blockID);
						levelInfo.put("apiVer", levelDict.optString("apiVer"));
						levelInfo.put("subLevelCount", levelDict.optString("subLevelCount"));
						levelInfo.put("unlockLevelCount", levelDict.optString("unlockLevelCount"));
						newArr.put(levelInfo);
					} catch (JSONException e) {
						e.printStackTrace();
					} 
					
				} else {
					newArr.put(levelDict);
				}
			}
		}
		String indexFile = this.stLocalSavePath + "/index.plist";
		try {
			// Opening the stream truncates the index, so an empty result leaves an empty file,
			// which loadLocalLevels treats as unreadable.
			OutputStream output = new FileOutputStream(indexFile);
			if (newArr.length() > 0) {
				boolean bRet = SNSFileUtil.writeTextToOutputStream(output, newArr.toString());
			}
			output.close();
		} catch (Exception e) {
			configManager.logException(e);
		}
		// Pads with old entries past the new length, e.g. old 5 and new 3 appends old positions 3
		// and 4. These are kept in memory only, since the index file is already written.
		if (this.arrLevelList != null && (newArr.length() < this.arrLevelList.length())) {
			for (int i=newArr.length(); i<this.arrLevelList.length(); i++) {
				try {
					newArr.put(this.arrLevelList.getJSONObject(i));
				} catch (JSONException e) {
					e.printStackTrace();
				} 
			}
		}
		this.arrLevelList = newArr;
	}

	public boolean hasUnsupportLevels() {
		return this.hasUnsupportLevel;
	}
	
	/**
	 * Rebuilds both maps from arrLevelList. Entries with a missing or non-positive blockID go into
	 * block "1". The level cache is cleared, so getLevelByID reads from the level files again.
	 */
	public void reloadBlocks() {
		this.dictLevels = new JSONObject();
		this.dictBlocks = new JSONObject();
		try {
			for (int i=0; i<this.arrLevelList.length(); i++) {
				JSONObject levelInfo = this.arrLevelList.getJSONObject(i);
				int blockID = levelInfo.optInt("blockID");
				if (blockID <= 0) {
					blockID = 1;
				}
				String blockKey = String.valueOf(blockID);
				JSONArray blockArr = this.dictBlocks.optJSONArray(blockKey);
				if (blockArr == null) {
					blockArr = new JSONArray();
					this.dictBlocks.putOpt(blockKey, blockArr);
				}
				boolean bfound = false;
				// Skips adding an entry that equals one already in the block array.
				for (int j=0; j<blockArr.length(); j++) {
					JSONObject levelItem = blockArr.getJSONObject(j);
					if (levelItem.equals(levelInfo)) {
						bfound = true;
						break;
					}
				}
				if (bfound == false) {
					blockArr.put(levelInfo);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} 
		this.checkApiVersion();
	}
	/**
	 * Replaces each block's array with a copy holding only entries whose apiVer is at or below the
	 * game's version; optInt also reads the string values that saveLevelData stores.
	 */
	public void checkApiVersion() {
		// Listing All blocks
		JSONArray allKeys = this.dictBlocks.names();
		if (allKeys == null) return;
		for (int i=0; i<allKeys.length(); i++) {
			String blockKey = allKeys.optString(i);
			JSONArray blockArr = this.dictBlocks.optJSONArray(blockKey);
			JSONArray newArr = new JSONArray();
			// collect the levels supported by the current api version
			for (int j=0; j<blockArr.length(); j++) {
				Object obj = blockArr.opt(j);
				if (obj instanceof JSONObject == false) continue;
				JSONObject itemInfo = (JSONObject)obj;
				int apiVer = itemInfo.optInt("apiVer");
				SNSConfigManager configManager = SNSConfigManager.getConfigManager();
				if (apiVer <= configManager.getGameDataListener().getTopFarmCurAPIVersion()) {
					newArr.put(itemInfo);
				}
			}
			try {
				this.dictBlocks.put(blockKey, newArr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns the cached object if there is one. Otherwise it reads and parses the level file and
	 * caches the result; a missing or unparsable file gives null.
	 */
	public JSONObject getLevelByID(String levelID) {
		JSONObject levelDict = this.dictLevels.optJSONObject(levelID);
		if (levelDict != null) {
			return levelDict;
		}
		SNSConfigManager configManager = SNSConfigManager.getConfigManager();
		String content = SNSFileUtil.readTextFromFile(getLevelFile(levelID));
		if (content == null) return null;
		try {
			levelDict = new JSONObject(content);
			this.dictLevels.putOpt(levelID, levelDict);
			return levelDict;
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return null;
	}
	public String getLevelImagePath(String levelID) {
		return this.stLocalSavePath + "/" + levelID;
	}
	public String getLevelFile(String levelID) {
		return this.stLocalSavePath + "/" + levelID + ".plist";
	}

	/**
	 * Compares canonical paths, so ".." segments and links are resolved first. The trailing
	 * separator rejects the folder itself and siblings sharing a prefix, e.g. base ".../levels"
	 * with target ".../levels2/x" gives false. An IOException also counts as outside.
	 */
	private boolean isInsideSaveFolder(String path) {
		try {
			String base = new File(this.stLocalSavePath).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Looks only in block 1 and returns the level as JSON text, or null.
	 */
	public String getLevelAtIndex(int levelNum) {
		JSONObject levelObj = this.getLevelAtIndex(levelNum, 1);
		if (levelObj != null) {
			return levelObj.toString();
		} else {
			return null;
		}
	}
	
	/**
	 * Returns null for an unknown block, an index outside 0..length-1 or an entry without an id.
	 * Otherwise it loads the full level through getLevelByID.
	 */
	public JSONObject getLevelAtIndex(int levelNum, int blockID) {
		String blockKey = String.valueOf(blockID);
		JSONArray arr = this.dictBlocks.optJSONArray(blockKey);
		if (arr == null) {
			return null;
		}
		if (levelNum >= arr.length() || levelNum < 0) {
			return null;
		}
		JSONObject levelInfo = null;
		try {
			levelInfo = arr.getJSONObject(levelNum);
		} catch (JSONException e) {
			e.printStackTrace();
		} 
		String levelID = levelInfo.optString("id");
		if (levelID == null || levelID.length() == 0) {
			return null;
		}
		return this.getLevelByID(levelID);
	}
	
	/**
	 * Queue of pending downloads, mapping image name to URL; isLoading keeps the queue to one
	 * active download.
	 */
	private JSONObject downloadTask = null;
	private boolean isLoading = false;
	/**
	 * The URL is download root + linkPath + image name. Keying by name means a second request for
	 * the same image overwrites the first and does not queue a second download.
	 */
	public void addLoadFileTask(final String imgPath, final String linkPath) {
		String newLink = String.format("%s%s%s", getDownloadLinkRoot(), linkPath, imgPath);
		if (imgPath == null) return;
		if (!isInsideSaveFolder(this.stLocalSavePath + "/" + imgPath)) return;
		if (downloadTask == null) {
			downloadTask = new JSONObject();
		}
		try {
			downloadTask.put(imgPath, newLink);
			this.startDownload();
		} catch (Exception e) {
		}
	}
	/**
	 * Takes the first queued name and downloads it into the save folder; the name travels as user
	 * data so fileLoaded can remove it.
	 */
	private void startDownload() {
		if (this.isLoading) {
			return;
		}
		if (this.downloadTask == null || downloadTask.length() == 0) {
			return;
		}
		this.isLoading = true;
		String imgName = this.downloadTask.names().optString(0);
		String newLink = this.downloadTask.optString(imgName);
		final String imgPath = this.stLocalSavePath + "/" + imgName;
		AsyncFileLoader worker = new AsyncFileLoader(newLink, imgPath, this);
		worker.setUserData(imgName);
		worker.load();
	}
	
	@Override
	public void fileLoaded(AsyncFileLoader loader, boolean isSuccess) {
		SNSConfigManager configManager = SNSConfigManager.getConfigManager();
		
		String imgName = (String)loader.getUserData();
		this.downloadTask.remove(imgName);
		this.isLoading = false;
		this.startDownload();

	}
	
	@Override
	public void fileLoadingPercent(AsyncFileLoader loader, int percent) {
		
	}
	
	/**
	 * For country "CN", the China roots come first: the backup when kUseBackupBubbleServer is 1,
	 * otherwise or if that is absent the primary. If no China root is set, the same
	 * backup-then-primary order applies to the general keys.
	 */
	public String getServiceRoot() {
		SNSConfigManager configManager = SNSConfigManager.getConfigManager();
		int useBackup = configManager.getNSDefaultInt("kUseBackupBubbleServer");
		String stServiceRoot = null;
		String countryCode = configManager.getOriginalCountryCode();
		if (countryCode.equals("CN")) {
			if (useBackup == 1) {
				stServiceRoot = configManager.getConfigValue("kServiceRootChinaBackup");
			}
			if (stServiceRoot == null) {
				stServiceRoot = configManager.getConfigValue("kServiceRootChina");
			}
			if (stServiceRoot != null) {
				return stServiceRoot;
			}
		}
		if (useBackup == 1) {
			stServiceRoot = configManager.getConfigValue("kServiceRootBackup");
		}
		if (stServiceRoot == null) {
			stServiceRoot = configManager.getConfigValue("kServiceRoot");
		}
		return stServiceRoot;
	}
	
	/**
	 * A comma-separated host list is used when it is longer than 5 characters, and the CN list
	 * replaces it when longer than 3. One host is picked at random, e.g. 3 hosts and Math.random()
	 * 0.7 give index 2. Without a list, the roots follow the same rules as getServiceRoot.
	 */
	public String getDownloadLinkRoot() {
		SNSConfigManager configManager = SNSConfigManager.getConfigManager();
		String stServiceList = configManager.getConfigValue("kLevelDownloadServerList");
		String countryCode = configManager.getOriginalCountryCode();
		if (countryCode.equals("CN")) {
			String stChinaList = configManager.getConfigValue("kLevelDownloadServerListCN");
			if (stChinaList != null && stChinaList.length() > 3) {
				stServiceList = stChinaList;
			}
		}
		if (stServiceList != null && stServiceList.length() > 5) {
			String[] stList = stServiceList.split(",");
			if (stList.length == 1) {
				return String.format("http://%s/static/upload/level/", stList[0]);
			} else {
				int randIndex = (int)(stList.length * Math.random());
				return String.format("http://%s/static/upload/level/", stList[randIndex]);
			}
		}
		
		String stServiceRoot = null;
		int useBackup = configManager.getNSDefaultInt("kUseBackupBubbleServer");
		if (countryCode.equals("CN")) {
			if (useBackup == 1) {
				stServiceRoot = configManager.getConfigValue("kDownloadLinkRootChinaBackup");
			}
			if (stServiceRoot == null) {
				stServiceRoot = configManager.getConfigValue("kDownloadLinkRootChina");
			}
			if (stServiceRoot != null) {
				return stServiceRoot;
			}
		}
		if (useBackup == 1) {
			stServiceRoot = configManager.getConfigValue("kDownloadLinkRootBackup");
		}
		if (stServiceRoot == null) {
			stServiceRoot = configManager.getConfigValue("kDownloadLinkRoot");
		}
		return stServiceRoot;
	}
	
	/**
	 * Always resets the sync state. With no levels at all it shows an alert, using the server's
	 * message if there was one; otherwise it tells native code that levels are ready.
	 */
	public void syncFinished() {
		this.syncStatus = kSyncStatusNone;
		String errInfo = "Bubble Dash requires Internet access.";
		if (this.strSyncMessage != null) {
			errInfo = this.strSyncMessage;
		}
		boolean hasLocalLevel = this.hasLocalLevels();
		if (!hasLocalLevel) {
			SNSDialogListener listener = new SNSDialogListener() {
				public void onButtonClick(int buttonIndex) {
				}
			};
			SNSConfigManager configManager = SNSConfigManager.getConfigManager();
			configManager.showAlertDialog("Network Required", errInfo, new String[]{"ok"}, listener);
			return;
		}
		this.onLoadLevelComplete();
	}
	
	private boolean hasLocalLevels() {
		if (this.arrLevelList == null || this.arrLevelList.length() == 0) {
			return false;
		}
		return true;
	}
	
	/**
	 * Counts levels in the block after API filtering; an unknown block gives 0.
	 */
	public int getLevelCount(int blockID) {
		String blockKey = String.valueOf(blockID);
		JSONArray blockArr = this.dictBlocks.optJSONArray(blockKey);
		if (blockArr == null) {
			return 0;
		} else {
			return blockArr.length();
		}
	}
	
	private native void onLoadLevelComplete();
	
	public void onSuccess(String secretStr) {
	}
	
	/**
	 * A failed status request is logged and the server helper is told that loading has finished.
	 */
	public void onFailure(Throwable err, String res) {
		SNSConfigManager configManager = SNSConfigManager.getConfigManager();
		configManager.logErrorInfo("Failed to request getStatus.php:"+res);
		this.loadFailed();
	}
	
	private void loadFailed() {
		SNSServerHelper.getHelper().loadFinished();
	}
	/**
	 * Needs a stat root of at least 10 characters and an app ID of at least 2; otherwise it logs
	 * and returns.
	 */
	public void reportToStatLevel(String levelID) {
		SNSConfigManager configManager = SNSConfigManager.getConfigManager();
		String stServiceRoot = configManager.getConfigValue("kTopStatLinkRoot");
		String stAppID = configManager.getConfigValue("kTopStatAppID");
		if (stServiceRoot == null || stServiceRoot.length() < 10 || stAppID == null || stAppID.length() < 2) {
			configManager.logErrorInfo("sendLevelStats invalid link: "+stServiceRoot+" appID:"+stAppID);
			return;
		}
		String stApp = String.format("%s%s", stServiceRoot, "statFinishLevel.php");
		String topCountryCode = SNSMiscUtil.getDeviceCountry();
		String levelVersion = configManager.getPackageVersion();
		configManager.getCurrentUserID();
		configManager.getSubAppID();
	}
	/**
	 * Uses the same config checks as reportToStatLevel, building a URL for
	 * "statUnlockEpisode.php".
	 */
	public void reportToStatUnlockEpisode(String episodeID) {
		SNSConfigManager configManager = SNSConfigManager.getConfigManager();
		String stServiceRoot = configManager.getConfigValue("kTopStatLinkRoot");
		String stAppID = configManager.getConfigValue("kTopStatAppID");
		if (stServiceRoot == null || stServiceRoot.length() < 10 || stAppID == null || stAppID.length() < 2) {
			configManager.logErrorInfo("sendLevelStats invalid link: "+stServiceRoot+" appID:"+stAppID);
			return;
		}
		String stApp = String.format("%s%s", stServiceRoot, "statUnlockEpisode.php");
		String topCountryCode = SNSMiscUtil.getDeviceCountry();
		String levelVersion = configManager.getPackageVersion();
		configManager.getCurrentUserID();
		configManager.getSubAppID();
	}
}
