/*
 * Downloads notice images that are absent or out of date on disk, one at a time. start reads the
 * "noticeInfo" config JSON and builds a task for each type 4 or 5 notice whose local image file
 * does not exist. loadRemoteFiles queues each task whose file is missing or whose stored version
 * differs. downloadTask is drained one task at a time: startDownload launches an AsyncFileLoader
 * for the head task, and fileLoaded records the version, drops the head and starts the next.
 * isLoading keeps a second download from starting, and the static stopLoading flag halts the
 * chain.
 */
package com.games.snsutils;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SNSNoticeLoadRequest implements AsyncFileLoader.FileLoaderCallback {
    /**
     * Created lazily on the first getSNSNoticeLoadRequest call; the public constructor still
     * allows separate instances.
     */
    private static SNSNoticeLoadRequest request = null;
    public static SNSNoticeLoadRequest getSNSNoticeLoadRequest() {
        if (request == null) {
            request = new SNSNoticeLoadRequest();
        }

        return request;
    }
    String respHash = null;
    private JSONArray itemFiles = null;
    /**
     * FIFO queue of task objects holding fileName, remoteVersion and localFileName; while
     * isLoading is true, index 0 is the task being downloaded.
     */
    private JSONArray downloadTask = new JSONArray();
    private boolean isLoading = false;
    private final String kItemFileVerKey = "itemVer";
    private String localFileRoot = null;
    private String remoteURLRoot = null;
    static JSONObject remoteFilesObj = new JSONObject();
    /**
     * Static so stopDownload works without an instance; nothing in this class resets it, so once
     * set no further download starts or chains.
     */
    private static boolean stopLoading = false;

    public SNSNoticeLoadRequest() {

    }

    public void start() {
        SNSConfigManager cm = SNSConfigManager.getConfigManager();
        String noticeInfo = cm.getConfigValue("noticeInfo");
        JSONArray noticeList = null;
        // A missing or empty config means there is nothing to do; malformed JSON is printed and
        // also ends the call.
        if (noticeInfo == null || noticeInfo.length() <= 0) {
            return;
        } else {
            try {
                noticeList = new JSONArray(noticeInfo);
            } catch (JSONException e) {
                e.printStackTrace();
                noticeList = null;
            }
        }

        if (noticeList == null) return;

        JSONArray taskList = new JSONArray();
        for (int i = 0; i < noticeList.length(); i ++) {
            JSONObject obj = noticeList.optJSONObject(i);

            if (obj == null) {
                continue;
            }
            int type = obj.optInt("type");
            // The local name is built from id, picVer and the country code as converted by the
            // config manager.
            if (type == 4 || type == 5) {
                int id = obj.optInt("id");
                int picVer = obj.optInt("picVer");
                String country = obj.optString("country");
                country = cm.getNoticeCountryCode(country);
                String localFileName = cm.getLocalNoticeImageFileName(id, picVer, country);
                String localFile = cm.getNoticeImagePath() + "/" + localFileName;
                File f = new File(localFile);
                if (!f.exists()) {
                    // Example: id 12, country "us", picExt "png" gives "12-us.png"; the length
                    // test only rejects names such as "7-." with a one-digit id and empty country
                    // and extension.
                    String remoteFile =  id + "-" + country + "." + obj.optString("picExt");
                    if (remoteFile != null && remoteFile.length() >= 4) {
                        JSONObject newtask = new JSONObject();
                        try {
                            newtask.put("fileName", remoteFile);
                            newtask.put("remoteVersion", picVer);
                            newtask.put("localFileName", localFileName);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        taskList.put(newtask);
                    }
                }
            }
        }
        loadRemoteFiles(taskList);
    }

    public interface SNSLoadItemsListener {
        void fileLoadingPercent(String JSONInfo, int percent);
    }

    /**
     * Stores the roots that startDownload uses and always returns true. Because start only passes
     * tasks whose file is missing, those tasks take the first branch below.
     */
    public boolean loadRemoteFiles(JSONArray fileList) {
        SNSConfigManager cm = SNSConfigManager.getConfigManager();
        localFileRoot = cm.getNoticeImagePath();
        remoteURLRoot = cm.getImageServerURL() + "notice";
        for (int i = 0; i < fileList.length(); i ++) {
            JSONObject obj = fileList.optJSONObject(i);

            if (obj == null) {
                continue;
            }

            String localVersionKey = null;
            String filename = obj.optString("fileName");
            int version = obj.optInt("remoteVersion");
            String localFileName = obj.optString("localFileName");
            // Example key: "remoteNoticeFileVer-12-us.png"; fileLoaded writes this key after a
            // successful download.
            localVersionKey = "remoteNoticeFileVer-" + filename;
            int localVersion = 0;
            String file = cm.getNoticeImagePath() + "/" + localFileName;
            File localFile = new File(file);
            if (!localFile.exists()) {
                cm.logErrorInfo("local file " + file + " not exist, start loading: localVer=" + cm.getNSDefaultInt(localVersionKey) + " remoteVer:" + version);
                // Pushing starts the download at once if idle, so the first task begins while the
                // loop is still queuing the rest; the roots are already set by then.
                pushToLoadingTask(obj);
                continue;
            }
            localVersion = cm.getNSDefaultInt(localVersionKey);
            if (localVersion != version) {
                cm.logErrorInfo(filename + ": localVer=" + localVersion + " remoteVer:" + version);
                pushToLoadingTask(obj);
                continue;
            }
        }

        return true;
    }

    /**
     * Appends the task and tries to start it; if a download is running, startDownload returns and
     * the task waits its turn. Exceptions are printed, not rethrown.
     */
    public void pushToLoadingTask(JSONObject task) {
        if (task == null) {
            return;
        }

        if (downloadTask == null) {
            downloadTask = new JSONArray();
        }
        try {
            downloadTask.put(task);

            startDownload();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void stopDownload() {
        stopLoading = true;
    }

    private void startDownload() {
        if (stopLoading || isLoading) {
            return;
        }

        if (downloadTask == null || downloadTask.length() == 0) {
            return;
        }

        isLoading = true;
        // The head is read but not removed; it stays at index 0 until fileLoaded drops it. Example
        // URL: remoteURLRoot + "/12-us.png?v=3".
        JSONObject task = downloadTask.optJSONObject(0);

        String fileName = task.optString("fileName");
        String localFileName = task.optString("localFileName");
        int remoteVersion = task.optInt("remoteVersion");
        String remoteURL = remoteURLRoot + "/" + fileName + "?v=" + remoteVersion;
        String localFile = localFileRoot + "/" + localFileName;
        AsyncFileLoader asyncLoader = new AsyncFileLoader(remoteURL, localFile, this);
        // The task rides along on the loader so fileLoaded can read its fileName and
        // remoteVersion.
        asyncLoader.setUserData(task);
        asyncLoader.load();
    }

    @Override
    public void fileLoaded(AsyncFileLoader sender, boolean success) {
        // When stopped, isLoading stays true and the queue is left as is, so later pushes do not
        // start anything either.
        if (stopLoading) {
            return;
        }
        SNSConfigManager cm = SNSConfigManager.getConfigManager();
        JSONObject obj = (JSONObject)sender.getUserData();
        // Only a success stores the remote version; a failed task is dropped without updating its
        // version key.
        if (success) {
            int version = 0;
            if (obj != null) {
                version = obj.optInt("remoteVersion");
            }
            String localVersionKey = null;

            localVersionKey = "remoteNoticeFileVer-" + obj.optString("fileName");

            cm.setNSDefaultInt(localVersionKey, version);
            cm.logErrorInfo("set " + localVersionKey + ":" + version);
        }

        isLoading = false;

        // remove finished task from loading tasks
        JSONArray tl = new JSONArray();
        // Copies every entry after index 0 into a new array, which removes the finished head.
        for (int i = 1; i < downloadTask.length(); i ++) {
            tl.put(downloadTask.opt(i));
        }
        downloadTask = tl;

        // Chains to the next queued task; with an empty queue startDownload simply returns.
        startDownload();
    }

    @Override
    public void fileLoadingPercent(AsyncFileLoader sender, int percent) {

    }
}
