/*
 * Downloads game configuration data and remote item files to local storage and records which
 * version of each file is on the device. start compares stored item versions, asks the game server
 * for a list of config files, and queues each one as a CSV task. fileLoaded turns each finished
 * CSV into saved config data; when the item_remotefiles CSV arrives, it feeds loadRemoteFilesNew,
 * which filters rows by language, sub-app ID and version and queues the image downloads. Both
 * queues share one isLoading flag, so queued files download one at a time. The static
 * remoteFilesObj maps item IDs to file names and versions, and is read back to record versions and
 * to report progress.
 */
package com.games.snsutils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own AsyncFileLoader callback, so every download it starts, queued or manual, reports
 * back through fileLoaded and fileLoadingPercent.
 */
public class SNSLoadItemsRequest implements AsyncFileLoader.FileLoaderCallback {
	/**
	 * Lazily created shared instance returned by getSNSLoadItemsRequest.
	 */
	private static SNSLoadItemsRequest request = null;
	
	/**
	 * Static map from item ID to an object holding fileName and remoteVer, filled while filtering
	 * remote files. fileLoaded reads it to find the version of a file that is not in downloadTask,
	 * and fileLoadingPercent reads it to turn a file name back into an ID.
	 */
	static JSONObject remoteFilesObj = new JSONObject();
	/**
	 * Once set by stopDownload, no queued download starts and both loader callbacks return at
	 * once, leaving the queues and isLoading as they were.
	 */
	private static boolean stopLoading = false;

	public interface SNSLoadItemsListener {
		public void fileLoadingPercent(String filename, int percent);
	}

	private SNSLoadItemsListener listener = null;

	private SNSApplicationListener appDelegate = null;
	
	String respHash = null;

	/**
	 * Config file names from the config manager; fileLoaded matches finished CSV names against the
	 * JSON text of this array.
	 */
	private JSONArray itemFiles = null;

	// 正在加载remote文件时，记下对应的key
	private JSONObject csvDownloadTask = new JSONObject();
	/**
	 * Pending image downloads, keyed by file name with the wanted version as value; a key that is
	 * pushed again keeps one entry, updated to the newer version.
	 */
	private JSONObject downloadTask = new JSONObject();
	/**
	 * Single busy flag shared by the CSV queue and the image queue; it is set when a queued
	 * download starts and cleared in fileLoaded.
	 */
	private boolean isLoading = false;

	/** item图片的本地存储目录 */
	private String localFileRoot = null;

	/** item图片的远程存储目录 */
	private String remoteURLRoot = null;

	private final String kItemFileVerKey = "itemVer";


	/**
	 * Reads the image root and image server URL on a separate thread. startDownload and
	 * downloadRemoteFileManual refill them if they are still null, and both load methods overwrite
	 * them.
	 */
	public SNSLoadItemsRequest() {
		new Thread(new Runnable() {
			public void run() {
				SNSConfigManager configManager = SNSConfigManager.getConfigManager();
				localFileRoot = configManager.getItemImagePath();
				remoteURLRoot = configManager.getImageServerURL();
			}
		}).start();
	}
	
	/**
	 * The null check is not synchronized, so this relies on callers using it from one thread.
	 */
	public static SNSLoadItemsRequest getSNSLoadItemsRequest() {
		if (request == null) {
			request = new SNSLoadItemsRequest();
		}
		
		return request;
	}


	public void setSNSLoadItemsListener(SNSLoadItemsListener _listener) {
		listener = _listener;
	}

	public void setAppDelegate(SNSApplicationListener delegate) {
		appDelegate = delegate;
	}



	/**
	 * 启动这个request. 1. 访问服务器，询问Item更新信息。如有必要，下载这些新文件。
	 */
	public void start(SNSApplicationListener delegate) {
		// 获取本地版本号
		setAppDelegate(delegate);
		SNSConfigManager configManager = SNSConfigManager.getConfigManager();
		// The local version key includes the device language, so switching language makes versions
		// differ and forces a new request.
		int cloudVer = configManager.getConfigInt(kItemFileVerKey);
		int localVer = configManager
				.getConfigInt(kItemFileVerKey + "Local-" + SNSMiscUtil.getDeviceLanguage());
		
		// 是否必须等所有数据下载完
		int downloadItemRequired = configManager.getNSDefaultInt("kDownloadItemRequired");

		// With no mandatory download and matching positive versions, nothing is fetched; for
		// example cloud 5 and local 5 finishes at once, while local 0 always goes on to the
		// request.
		if (downloadItemRequired == 0 && cloudVer == localVer && localVer > 0) {
			loadSucceed();
			return;
		}
		
		// 没有文件型数据
		itemFiles = configManager.getRemoteConfigFileNames();
		if (itemFiles == null || itemFiles.length() == 0) {
			loadSucceed();
			return;
		}
		
		// A mandatory download sends version 0 so the server returns everything; otherwise the
		// local version is sent so it can return only newer data.
		int verParam = 0;
		if (downloadItemRequired == 1) {
			verParam = 0;
		} else {
			verParam = localVer;
		}
		
		final String gameServerURL  = configManager.getGameServerURL();
		String userID = SNSConfigManager.getConfigManager().getCurrentUserID();
		String param = "itemVer=" +String.valueOf(verParam) + "&userID=" + userID;
		final String url = gameServerURL + "upload/loadConfigFiles";
		// The response handler queues one CSV task per valid result entry. Queuing the first one
		// starts its download at once, so later entries wait behind isLoading.
		SNSHttpHelper.get(url, param, new SNSHttpListener() {
			@Override
			public void onSuccess(String response) {
				
				SNSConfigManager configManager = SNSConfigManager.getConfigManager();
				configManager.logErrorInfo("陈大伟呀支付: \n" + response);
				try {
					JSONObject jsonObj = new JSONObject(response);
					JSONObject resultObj = null;
					// A missing result array throws into the catch below and ends the load as
					// failed; entries that are not objects are skipped.
					JSONArray result = jsonObj.getJSONArray("result");
					for (int i = 0 ; i < result.length(); ++ i) {
						resultObj = result.optJSONObject(i);
						if (resultObj == null) {
							continue;
						}
						
						String fileKey = resultObj.optString("file_key");
						// Rejects keys whose resolved path leaves the local root, such as ones
						// containing "..", before any path is built from them.
						if (!isInsideFolder(localFileRoot, fileKey)) {
							configManager.logErrorInfo("invalid file_key: " + fileKey);
							continue;
						}
						String localURL = localFileRoot + "/" + fileKey;
						
						String remoteURL = "http://" + "cdn.example" + resultObj.optString("path");
						String verKey = "remoteFileVer-" + fileKey;
						JSONObject obj = new JSONObject();
						obj.put("url", remoteURL);
						obj.put("path", localURL);
						obj.put("name", fileKey);
						obj.put("ver", "1");
						obj.put("verKey", localVer);
						// Stored under the task's name, so two entries with the same file_key keep
						// only the last one.
						pushToCsvLoadingTask(obj);
					}
					// Finishes here only when nothing was queued; otherwise fileLoaded finishes
					// once the CSV queue drains.
					if (csvDownloadTask.length() == 0) {
						loadSucceed();
					}
				} catch (Exception e) {
					configManager.logErrorInfo("failed to parse response of getItemList: \n" + response);
					configManager.logException(e);
					loadFailed();
				}
				
			}

			@Override
			public void onFailure(Exception e) {
				loadFailed();
			}
		});
	}




	/**
	 * Resolves both paths with getCanonicalPath, so "." and ".." segments and symbolic links are
	 * applied before comparing. For example, root /data/items with name a/b.png gives
	 * /data/items/a/b.png and passes, while ../x resolves to /data/x and fails. Any IOException
	 * counts as outside.
	 */
	private static boolean isInsideFolder(String root, String name) {
		try {
			String basePath = new File(root + "/").getCanonicalPath();
			// The trailing separator stops a sibling such as /data/items2/x from matching the
			// prefix /data/items.
			if (!basePath.endsWith(File.separator)) {
				basePath += File.separator;
			}
			String targetPath = new File(root + "/" + name).getCanonicalPath();
			return targetPath.startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Both this and loadFailed only report completion to the server helper, so callers cannot tell
	 * the outcomes apart through it.
	 */
	private void loadSucceed() {
		SNSServerHelper.getHelper().loadFinished();
	}
	
	private void loadFailed() {
		SNSServerHelper.getHelper().loadFinished();
	}
	


	/**
	 * Handles a response that carries all config data inline, unlike the per-file CSV flow in
	 * start. A response without itemVer fails at once. Each named config array is saved with its
	 * hash to <configPath>/<name>_new, remote files are processed and saved, and the cloud version
	 * is stored last, so a parse error leaves the old version in place.
	 */
	public void onSuccess(String response) {
		SNSConfigManager configManager = SNSConfigManager.getConfigManager();
		try {
			JSONObject jsonObj = new JSONObject(response);
			if (!jsonObj.has("itemVer")) {
				configManager.logErrorInfo("invalid response of getItemList.php: \n" + response);
				loadFailed();
				return;
			}
			
			String configPath = configManager.getConfigPath();
			
			// 保存itemFiles
			for (int i = 0; i < itemFiles.length(); ++ i) {
				String fileName = itemFiles.optString(i);

				JSONArray infos = jsonObj.optJSONArray(fileName);
				if (infos != null && infos.length() != 0) {
					// The field list is kept only when present and non-empty, so an existing saved
					// list is not overwritten with nothing.
					String key = fileName + "_fields";
					JSONArray fields =jsonObj.optJSONArray(key);
					if (fields != null && fields.length() > 0) {
						configManager.setNSDefaultValue(key, fields.toString());
					}
					
					SNSConfigManager.getConfigManager().getSystemInfoDict("kConfigFileField-" + fileName);
					
					// 保存文件
					String configFileName = configPath + "/" + fileName + "_new";
					configManager.logErrorInfo("save to " + configFileName + " res:" + SNSFileUtil.writeTextToFile(configFileName, SNSConfigManager.getConfigManager().addHashToSaveData(infos.toString())));
				} else {
					configManager.logErrorInfo(fileName + " not exists!");
				}
			}
			
			JSONArray remoteFiles = jsonObj.optJSONArray("item_remotefiles");
			if (remoteFiles != null && remoteFiles.length() > 0) {
				// Queues the needed image downloads before the list is saved and before the
				// delegate reloads config and tasks.
				loadRemoteFiles(remoteFiles);
				
				// 保存item_remotefiles
				String configFileName = configPath + "/" + "item_remotefiles";
				configManager.logErrorInfo("save to " + configFileName + " res:" + SNSFileUtil.writeTextToFile(configFileName, SNSConfigManager.getConfigManager().addHashToSaveData("{\"item_remotefiles\":" + remoteFiles.toString() + "}")));
				
				appDelegate.loadConfigFiles();
				appDelegate.loadTaskList();
			}

			configManager.setConfigInt(kItemFileVerKey, jsonObj.optInt("itemVer"));

			// When a download is mandatory, completion is not reported here.
			if (configManager.getNSDefaultInt("kDownloadItemRequired") == 0) {
				loadSucceed();
			}
		} catch (Exception e) {
			configManager.logErrorInfo("failed to parse response of getItemList: \n" + response);
			configManager.logException(e);
			loadFailed();
		}
	}

	
	/**
	 * Does the same filtering as loadRemoteFiles, but for rows keyed by name in the dictionary
	 * read from the item_remotefiles CSV rather than for a JSON array. Rows go through the same
	 * filters in the same order, and entries whose local copy already matches the wanted version
	 * are skipped. The rest are recorded in remoteFilesObj and are either saved as manual-download
	 * info or queued. Always returns true.
	 */
	public boolean loadRemoteFilesNew(JSONObject item_remotefiles) {
		SNSConfigManager configManager = SNSConfigManager.getConfigManager();
		// 需要处理的item_remotefiles
		
		// 当前语言、附加语言
		String currentLang = SNSMiscUtil.getDeviceLanguage();
		
		// 当前SubAppID
		String subAppID = configManager.getSubAppID();
		String userDevice = configManager.getGameDataListener().getGameConfigParam(4);
		// On devices where config param 4 is "2", the listed sub-app IDs are matched as "20" in
		// the subID filters below.
		if (userDevice != null && userDevice.equals("2")) {
			if (subAppID != null && (subAppID.equals("60") || subAppID.equals("61") || subAppID.equals("62")
					|| subAppID.equals("70") || subAppID.equals("71") || subAppID.equals("72"))) {
				// 这些subAppID按20处理
				subAppID = "20";
			}
		}
		
		// Refreshed on each call so the path checks and paths below use current config values.
		localFileRoot = configManager.getItemImagePath();
		remoteURLRoot = configManager.getImageServerURL();
		
		boolean sdcardNoAvailable = false;
		JSONArray keys = null;
		keys = item_remotefiles.names();
		for (int i = 0; i < keys.length(); ++ i) {
			String key = keys.optString(i);
			JSONObject remote_file_item = item_remotefiles.optJSONObject(key);
			configManager.logErrorInfo(remote_file_item.toString());
			if (remote_file_item != null) {
				// androidRemoteFile
				String androidRemoteFile = remote_file_item.optString("RemoteFileAndroid");
				String id = remote_file_item.optString("ID");
				if (androidRemoteFile == null || androidRemoteFile.length() == 0) {
					androidRemoteFile = remote_file_item
							.optString("RemoteFile");
				}
				
				if (configManager.isUseHDResource()) {
					String userDeviceTemp = configManager.getGameDataListener().getGameConfigParam(4);
					if (userDeviceTemp != null && userDeviceTemp.equals("1")) {
						// 如果是iPad
						androidRemoteFile = remote_file_item
								.optString("iPadRemoteFile");
					} else {
						// 如果是iPad3
						androidRemoteFile = remote_file_item
								.optString("iPad3RemoteFile");
					}
				}
				
				if (androidRemoteFile == null || androidRemoteFile.length() == 0) {
					continue;
				}
				
				if (!isInsideFolder(localFileRoot, androidRemoteFile)) {
					configManager.logErrorInfo("invalid remote file name: " + androidRemoteFile);
					continue;
				}
				
				boolean skip = false;
				// 限制语言
				String langStr = remote_file_item.optString("lang");
				if (langStr != null && langStr.length() > 0) {
					// A non-empty lang list acts as a whitelist: lang "en,fr" on a "de" device
					// skips the row. exLang then works as a blacklist, so exLang "de" skips the
					// same device.
					skip = !SNSStringUtil.stringArrayExists(langStr.split(","), currentLang);
					if (skip) {
						continue;
					}
				}

				// 排除语言
				String excludeLangStr = remote_file_item
						.optString("exLang");
				if (!skip) {
					skip = excludeLangStr != null && excludeLangStr.length() > 0
							&& SNSStringUtil.stringArrayExists(excludeLangStr.split(","), currentLang);
					if (skip) {
						continue;
					}
				}
				
				// 限制SubAppID
				String subAppIDStr = remote_file_item.optString("subID");
				if (!skip) {
					// The same whitelist and blacklist pair is applied to the sub-app ID, after
					// any remapping to "20".
					skip = subAppIDStr != null && subAppIDStr.length() > 0
							&& !SNSStringUtil.stringArrayExists(subAppIDStr.split(","), subAppID);
					if (skip) {
						continue;
					}
				}
				
				// 排除SubAppID
				String excludeSubAppIDStr = remote_file_item.optString("excludeSubID");
				if (!skip) {
					skip = excludeSubAppIDStr != null && excludeSubAppIDStr.length() > 0
							&& SNSStringUtil.stringArrayExists(excludeSubAppIDStr.split(","), subAppID);
					if (skip) {
						continue;
					}
				}
				
				// remote file的远程版本号
				int remoteVer = remote_file_item.optInt("RemoteFileVer");
				// The HD version fields go through Integer.parseInt, so an empty or non-numeric
				// value throws and ends the whole call. In fileLoaded that exception is caught and
				// only printed.
				if (configManager.isUseHDResource()) {
					String userDeviceTemp = configManager.getGameDataListener().getGameConfigParam(4);
					if (userDeviceTemp != null && userDeviceTemp.equals("1")) {
						// 如果是iPad
						remoteVer = Integer.parseInt(remote_file_item.optString("iPadRemoteFileVer"));
					} else {
						// 如果是iPad3
						remoteVer = Integer.parseInt(remote_file_item.optString("iPad3RemoteFileVer"));
					}
				}
				
				// 本地远程文件的版本
				String localVerKey = "remoteFileVer-" + androidRemoteFile;
				
				// 检测remoteFile是否已经下载
				String path = localFileRoot + "/" + androidRemoteFile;
				// A file counts as present when the name with "~" appended exists in the internal
				// root, or else under the SD card path. For a.png that means <root>/a.png~ first.
				File f = new File(path + "~");
				boolean bWork = f.exists();
				if (!bWork) {
					path = configManager.getItemImageSDCardPath() + "/" + androidRemoteFile;
					f = new File(path + "~");
					bWork = f.exists();
				}
				if (bWork) {
					int localVer = configManager.getNSDefaultInt(localVerKey);
					// A present file whose stored version equals the remote one needs no download.
					// A missing file or a different version falls through to be queued.
					if (localVer == remoteVer) {
						continue;
					} else {
						configManager.logErrorInfo(androidRemoteFile + ": localVer=" + localVer + " remoteVer:" + remoteVer);
					}
				} else {
					configManager.logErrorInfo("local file " + path
							+ " not exist, start loading: localVer="
							+ configManager.getNSDefaultInt(localVerKey) + " remoteVer:" + remoteVer);
				}
				
				JSONObject obj = new JSONObject();
				try {
					obj.put("fileName", androidRemoteFile);
					obj.put("remoteVer", remoteVer);
					// Keyed by the row's ID, so rows sharing an ID keep only the last one;
					// fileLoaded and fileLoadingPercent later look entries up by fileName.
					remoteFilesObj.putOpt(id, obj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// manual下载
				int optional = remote_file_item.optInt("manual");
				// Rows with manual set to 1 are not downloaded here. Their info is saved under
				// manual-info-<ID> for downloadRemoteFileManual.
				if (optional == 1) {
					configManager.setNSDefaultValue(String.format("manual-info-%s", id), obj.toString());
				} else {
					// Checks storage until the first -1, so the insufficient-storage dialog
					// appears at most once per call; the file is queued either way.
					if (!sdcardNoAvailable) {
						int s = haveAvailableStorage();
						if (s == -1) {
							sdcardNoAvailable = true;
						}
					}
					pushToLoadingTask(androidRemoteFile, remoteVer);
					
				}
			}
		}
		
		return true;
	}
	

	/**
	 * Array form of loadRemoteFilesNew with the same filters, version check and queuing. onSuccess
	 * calls it from its item_remotefiles array, and entries that are not JSON objects are skipped.
	 * Always returns true.
	 */
	public boolean loadRemoteFiles(JSONArray item_remotefiles) {
		SNSConfigManager configManager = SNSConfigManager.getConfigManager();
		// 需要处理的item_remotefiles
		
		// 当前语言、附加语言
		String currentLang = SNSMiscUtil.getDeviceLanguage();
		
		// 当前SubAppID
		String subAppID = configManager.getSubAppID();
		String userDevice = configManager.getGameDataListener().getGameConfigParam(4);
		if (userDevice != null && userDevice.equals("2")) {
			if (subAppID != null && (subAppID.equals("60") || subAppID.equals("61") || subAppID.equals("62")
					|| subAppID.equals("70") || subAppID.equals("71") || subAppID.equals("72"))) {
				// 这些subAppID按20处理
				subAppID = "20";
			}
		}
		
		
		localFileRoot = configManager.getItemImagePath();
		remoteURLRoot = configManager.getImageServerURL();
		
		boolean sdcardNoAvailable = false;
		for (int i = 0; i < item_remotefiles.length(); ++ i) {
			// Each step below matches loadRemoteFilesNew; a change to one method's filtering would
			// need the same change in the other.
			JSONObject remote_file_item = item_remotefiles.optJSONObject(i);
			if (remote_file_item != null) {
				// androidRemoteFile
				String androidRemoteFile = remote_file_item.optString("RemoteFileAndroid");
				String id = remote_file_item.optString("ID");
				if (androidRemoteFile == null || androidRemoteFile.length() == 0) {
					androidRemoteFile = remote_file_item
							.optString("RemoteFile");
				}
				
				if (configManager.isUseHDResource()) {
					String userDeviceTemp = configManager.getGameDataListener().getGameConfigParam(4);
					if (userDeviceTemp != null && userDeviceTemp.equals("1")) {
						// 如果是iPad
						androidRemoteFile = remote_file_item
								.optString("iPadRemoteFile");
					} else {
						// 如果是iPad3
						androidRemoteFile = remote_file_item
								.optString("iPad3RemoteFile");
					}
				}
				
				if (androidRemoteFile == null || androidRemoteFile.length() == 0) {
					continue;
				}
				
				if (!isInsideFolder(localFileRoot, androidRemoteFile)) {
					configManager.logErrorInfo("invalid remote file name: " + androidRemoteFile);
					continue;
				}
				
				boolean skip = false;
				// 限制语言
				String langStr = remote_file_item.optString("lang");
				if (langStr != null && langStr.length() > 0) {
					skip = !SNSStringUtil.stringArrayExists(langStr.split(","), currentLang);
					if (skip) {
						continue;
					}
				}

				// 排除语言
				String excludeLangStr = remote_file_item
						.optString("exLang");
				if (!skip) {
					skip = excludeLangStr != null && excludeLangStr.length() > 0
							&& SNSStringUtil.stringArrayExists(excludeLangStr.split(","), currentLang);
					if (skip) {
						continue;
					}
				}
				
				// 限制SubAppID
				String subAppIDStr = remote_file_item.optString("subID");
				if (!skip) {
					skip = subAppIDStr != null && subAppIDStr.length() > 0
							&& !SNSStringUtil.stringArrayExists(subAppIDStr.split(","), subAppID);
					if (skip) {
						continue;
					}
				}
				
				// 排除SubAppID
				String excludeSubAppIDStr = remote_file_item.optString("excludeSubID");
				if (!skip) {
					skip = excludeSubAppIDStr != null && excludeSubAppIDStr.length() > 0
							&& SNSStringUtil.stringArrayExists(excludeSubAppIDStr.split(","), subAppID);
					if (skip) {
						continue;
					}
				}
				
				// remote file的远程版本号
				int remoteVer = remote_file_item.optInt("RemoteFileVer");
				if (configManager.isUseHDResource()) {
					String userDeviceTemp = configManager.getGameDataListener().getGameConfigParam(4);
					if (userDeviceTemp != null && userDeviceTemp.equals("1")) {
						// 如果是iPad
						remoteVer = Integer.parseInt(remote_file_item.optString("iPadRemoteFileVer"));
					} else {
						// 如果是iPad3
						remoteVer = Integer.parseInt(remote_file_item.optString("iPad3RemoteFileVer"));
					}
				}
				
				// 本地远程文件的版本
				String localVerKey = "remoteFileVer-" + androidRemoteFile;
				
				// 检测remoteFile是否已经下载
				String path = localFileRoot + "/" + androidRemoteFile;
				File f = new File(path + "~");
				boolean bWork = f.exists();
				if (!bWork) {
					path = configManager.getItemImageSDCardPath() + "/" + androidRemoteFile;
					f = new File(path + "~");
					bWork = f.exists();
				}
				if (bWork) {
					int localVer = configManager.getNSDefaultInt(localVerKey);
					if (localVer == remoteVer) {
						continue;
					} else {
						configManager.logErrorInfo(androidRemoteFile + ": localVer=" + localVer + " remoteVer:" + remoteVer);
					}
				} else {
					configManager.logErrorInfo("local file " + path
							+ " not exist, start loading: localVer="
							+ configManager.getNSDefaultInt(localVerKey) + " remoteVer:" + remoteVer);
				}
				
				JSONObject obj = new JSONObject();
				try {
					obj.put("fileName", androidRemoteFile);
					obj.put("remoteVer", remoteVer);
					remoteFilesObj.putOpt(id, obj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// manual下载
				int optional = remote_file_item.optInt("manual");
				if (optional == 1) {
					configManager.setNSDefaultValue(String.format("manual-info-%s", id), obj.toString());
				} else {
					if (!sdcardNoAvailable) {
						int s = haveAvailableStorage();
						if (s == -1) {
							sdcardNoAvailable = true;
						}
					}
					pushToLoadingTask(androidRemoteFile, remoteVer);
					
				}
			}
		}
		
		return true;
	}
	
	

	/**
	 * Logs the failure and ends the load through loadFailed.
	 */
	public void onFailure(Throwable throwable, String string) {
		SNSConfigManager.getConfigManager().logErrorInfo("Failed to request syncSave2.php:" + string);
		loadFailed();
	}
	
	
	
	/**
	 * Queues a CSV task under its name field, replacing any task with the same name, and starts it
	 * at once if nothing is downloading.
	 */
	public void pushToCsvLoadingTask(JSONObject fileKey) {
		if (fileKey == null) {
			return;
		}
		
		if (csvDownloadTask == null) {
			csvDownloadTask = new JSONObject();
		}
		
		try {
			String key = fileKey.optString("name");
			csvDownloadTask.put(key, fileKey);
			startCsvDownLoad();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Queues a remote file with its wanted version, which fileLoaded later stores as the local
	 * version, and starts it at once if nothing is downloading.
	 */
	public void pushToLoadingTask(String fileKey, int ver) {
		if (fileKey == null) {
			return;
		}
		
		if (downloadTask == null) {
			downloadTask = new JSONObject();
		}
		
		try {
			downloadTask.put(fileKey, ver);
			startDownload();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Affects every instance because the flag is static.
	 */
	public static void stopDownload() {
		stopLoading = true;
	}
	
	/**
	 * Starts whichever key names() lists first, not necessarily the first one pushed. The key is
	 * kept as the loader's user data so fileLoaded can find and remove the task.
	 */
	private void startCsvDownLoad() {
		if (stopLoading || isLoading) {
			return;
		}
		
		if (csvDownloadTask == null || csvDownloadTask.length() == 0) {
			return;
		}
		
		// Set before the loader is created, so pushes made while this download runs only queue and
		// wait.
		isLoading = true;
		
		try {
			JSONArray keys = csvDownloadTask.names();
			String key = keys.optString(0);
			
			JSONObject fileInfo = csvDownloadTask.optJSONObject(key);
			String remoteURL = fileInfo.optString("url");
			String localURL = fileInfo.optString("path");
			
			String localURLTemp = localURL;
			// A return of 2 means the system storage is short but the SD card has room, so the
			// file goes to the SD card path under the same key.
			if (haveAvailableStorage() == 2) {
				localURLTemp = SNSConfigManager.getConfigManager().getItemImageSDCardPath()
				+ "/" + key;
			}
			AsyncFileLoader loader = new AsyncFileLoader(remoteURL, localURLTemp, this);
			loader.setUserData(key);
			loader.load();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Starts one image download from downloadTask; the remote URL and local path are the image
	 * roots joined with the file key.
	 */
	private void startDownload() {
		if (stopLoading || isLoading) {
			return;
		}
		
		if (downloadTask == null || downloadTask.length() == 0) {
			return;
		}
		
		isLoading = true;
		if (localFileRoot == null || remoteURLRoot == null) {
			localFileRoot = SNSConfigManager.getConfigManager().getItemImagePath();
			remoteURLRoot = SNSConfigManager.getConfigManager().getImageServerURL();
		}
		
		JSONArray keys = downloadTask.names();
		SNSConfigManager configManager = SNSConfigManager.getConfigManager();
		String key = keys.optString(0);
		int group = configManager.getGameGroup();
		// For game group 2, this one archive key is taken ahead of any other queued key.
		if (group == 2 && downloadTask.has("King_mc.zip")) {
			key = "King_mc.zip";
		}
		String remoteURL = remoteURLRoot + "/" + key;
		String localURL = localFileRoot + "/" + key;
		
		String localURLTemp = localURL;
		if (haveAvailableStorage() == 2) {
			localURLTemp = SNSConfigManager.getConfigManager().getItemImageSDCardPath()
					+ "/" + key;
		}
		
		AsyncFileLoader loader = new AsyncFileLoader(remoteURL, localURLTemp, this);
		loader.setUserData(key);
		loader.load();
	}
	
	/**
	 * Downloads a single file outside the queues, without checking or setting isLoading, so it can
	 * run alongside a queued download. Since the key is not in downloadTask, fileLoaded takes its
	 * version from remoteFilesObj; verNum is not used here.
	 */
	public void downloadRemoteFileManual(String key, int verNum) {
		int s = haveAvailableStorage();
		if (s == -1) {
			return;
		}
		
		if (localFileRoot == null || remoteURLRoot == null) {
			localFileRoot = SNSConfigManager.getConfigManager().getItemImagePath();
			remoteURLRoot = SNSConfigManager.getConfigManager().getImageServerURL();
		}
		
		// Applies the same path check as queued files, and returns without downloading when the
		// key leaves the local root.
		if (!isInsideFolder(localFileRoot, key)) {
			return;
		}
		
		String remoteURL = remoteURLRoot + "/" + key;
		String localURL = localFileRoot + "/" + key;
		
		String localURLTemp = localURL;
		if (s == 2) {
			localURLTemp = SNSConfigManager.getConfigManager().getItemImageSDCardPath()
					+ "/" + key;
		}
		
		AsyncFileLoader loader = new AsyncFileLoader(remoteURL, localURLTemp, this);
		loader.setUserData(key);
		loader.load();
	}
	
	/**
	 * Returns 1 when systemAvail is at least 150000; 2 when it is lower but sdcardAvail is at
	 * least 50000; and -1, after showing a dialog, when both are lower. Missing fields read as 0
	 * and count as too low.
	 */
	private int haveAvailableStorage() {
		SNSConfigManager configManager = SNSConfigManager.getConfigManager();
		JSONObject availObj = configManager.getDeviceStatFs();
		if (availObj.optLong("systemAvail") < 150000) {
			if (availObj.optLong("sdcardAvail") < 50000) {
				// System & SDCard Storage Available Space Not Enough !!!
				configManager.showDialog(configManager.getLocalizedString("system_notice", "System Notice"),
						"Your device currently has insufficient storage. Please free up some space and try downloading again.", null, null, null);
				
				return -1;
			} else {
				// System Storage Available Space Not Enough !!!
				
				
				return 2;
			}
		} else {
			return 1;
		}
	}
	
	/**
	 * Finishes one download: processes a finished CSV, records the file's version, clears
	 * isLoading, and starts the next task. The version is recorded only on success, while the task
	 * is removed either way, so a failed file is not retried in this run.
	 */
	@Override
	public void fileLoaded(AsyncFileLoader loader, boolean success) {
		if (stopLoading) {
			return;
		}
		
		SNSConfigManager configManager = SNSConfigManager.getConfigManager();
		String fileName = (String) loader.getUserData();
		if (success) {
			int ver = 0;
			// Only the item_remotefiles CSV drives the remote-file pass. Its rows are parsed from
			// the saved file, filtered and queued, then saved with a hash as item_remotefiles
			// before the delegate reloads config and tasks.
			if (csvDownloadTask != null && csvDownloadTask.has(fileName) && fileName.equals("item_remotefiles.csv")) {
				String csvPath = csvDownloadTask.optJSONObject(fileName).optString("path");
				String csvContent = SNSFileUtil.readTextFromFile(csvPath);
				
				InputStream is = new ByteArrayInputStream(csvContent.getBytes());
				try {
					InputStreamReader isr = new InputStreamReader(is, "UTF-8");
					JSONObject fileHash = CSVReader.readCSVFileIntoDictionary(isr, ',');
					configManager.logErrorInfo("fileHash:" + fileHash.toString());
					isr.close();
					is.close();
					
					// Image downloads pushed here wait, because isLoading is still set for this
					// CSV.
					loadRemoteFilesNew(fileHash);
					
					// 保存item_remotefiles
					String localPath = configManager.getConfigPath() + "/" + "item_remotefiles";
					configManager.logErrorInfo("save to " + localPath + " res:" + SNSFileUtil.writeTextToFile(localPath, configManager.addHashToSaveData("{\"item_remotefiles\":" + fileHash.toString() + "}")));
					
					// 更新本地的item_remotefiles
					appDelegate.loadConfigFiles();
					appDelegate.loadTaskList();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (csvDownloadTask != null && csvDownloadTask.has(fileName) && itemFiles != null
					&& itemFiles.toString().contains("\"" + fileName.replace(".csv", "") + "\"")) {
				// A config file (kRemoteConfigFileDict) becomes the hashed row list Conf/<name>_new.
				String csvContent = SNSFileUtil.readTextFromFile(csvDownloadTask.optJSONObject(fileName).optString("path"));
				// A missing file is read as empty text, which gives no rows and writes an empty
				// list.
				JSONObject rows = CSVReader.readCSVFileIntoDictionary(new java.io.StringReader(csvContent == null ? "" : csvContent), ',');
				JSONArray ids = rows.names();
				JSONArray list = new JSONArray();
				// Row values are collected in whatever order names() returns, not in file order.
				for (int i = 0; ids != null && i < ids.length(); i++) {
					list.put(rows.opt(ids.optString(i)));
				}
				String configFileName = configManager.getConfigPath() + "/" + fileName.replace(".csv", "") + "_new";
				SNSFileUtil.writeTextToFile(configFileName, configManager.addHashToSaveData(list.toString()));
				appDelegate.loadConfigFiles();
			}
			
			// The version comes from downloadTask for queued files, or otherwise from the
			// remoteFilesObj entry with the same file name. A CSV task or an unknown file ends
			// with version 0.
			if (downloadTask != null && downloadTask.has(fileName)) {
				try {
					ver = downloadTask.optInt(fileName);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				JSONArray keys = remoteFilesObj.names();
				JSONObject oneFileObj = null;
				if (keys != null) {
					for (int i = 0; i < keys.length(); ++ i) {
						String key = keys.optString(i);
						oneFileObj = remoteFilesObj.optJSONObject(key);
						if (oneFileObj.optString("fileName").equals(fileName)) {
							ver = oneFileObj.optInt("remoteVer");
							break;
						}
					}
				}
			
			}
			
			// Set the remote version of the file.
			String localVerKey = "remoteFileVer-" + fileName;
			// Stores the version under remoteFileVer-<fileName>, the key the load methods compare
			// before queuing again.
			configManager.setNSDefaultInt(localVerKey, ver);
			configManager.logErrorInfo("set " + localVerKey + ":" + ver);
		}
		// Cleared before the next task starts, so the start calls below are not blocked.
		isLoading = false;
		
		if (csvDownloadTask.has(fileName)) {
			csvDownloadTask.remove(fileName);
			// Starts the next CSV first. Only when the CSV queue is empty is completion reported
			// and the image queue started.
			startCsvDownLoad();
			if (csvDownloadTask.length() == 0) {
				loadSucceed();
				startDownload();
			}
		}
		
		// A file in both queues is removed from each, and each may start its next task.
		if (downloadTask.has(fileName)) {
			downloadTask.remove(fileName);
			startDownload();
		}
	}

	/**
	 * Reports progress by item ID, not file name, by finding the remoteFilesObj entry with this
	 * file name. CSV tasks have no such entry, so they report nothing.
	 */
	@Override
	public void fileLoadingPercent(AsyncFileLoader loader, int percent) {
		if (stopLoading) {
			return;
		}
		
		String fileName = (String) loader.getUserData();
		
		if (listener != null && remoteFilesObj != null) {
			JSONArray keys = remoteFilesObj.names();
			JSONObject oneFileObj = null;
			if (keys != null && keys.length() != 0) {
				String key = null;
				for (int i = 0; i < keys.length(); ++ i) {
					key = keys.optString(i);
					oneFileObj = remoteFilesObj.optJSONObject(key);
					if (oneFileObj.optString("fileName").equals(fileName)) {
						listener.fileLoadingPercent(key, percent);
						break;
					}
				}
			}
		}
	}
}
