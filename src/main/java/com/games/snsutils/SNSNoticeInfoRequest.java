/*
 * Downloads notice images listed in the "noticeInfo" config value into the notice image folder,
 * one file at a time. start picks entries of type 2, 4 or 5 whose local image is missing,
 * loadRemoteFiles skips files whose stored version already matches, and pushToLoadingTask queues
 * the rest. startDownload fetches the head of downloadTask with AsyncFileLoader, and fileLoaded
 * records its version, drops it and starts the next one; isLoading keeps only one load running.
 * stopDownload halts the chain for the whole process, because stopLoading is static and only ever
 * set to true.
 */
package com.games.snsutils;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SNSNoticeInfoRequest implements AsyncFileLoader.FileLoaderCallback {
    public static final int kSNSNoticeActionTypeView=1;
    public static final int kSNSNoticeActionTypeClick=2;
    static JSONObject remoteFilesObj = new JSONObject();
    private static boolean stopLoading = false;
    private final String kItemFileVerKey="itemVer";
    String respHash = null;
    private JSONArray itemFiles = null;
    /**
     * Queue of file descriptors still to fetch. While isLoading is true, index 0 is the one being
     * loaded.
     */
    private JSONArray downloadTask = new JSONArray();
    private boolean isLoading = false;
    private String localFileRoot = null;
    private String remoteURLRoot = null;
    private static SNSNoticeInfoRequest request;


    public SNSNoticeInfoRequest(){
    }

    public static SNSNoticeInfoRequest getSNSNoticeInfoRequest(){
        if(request == null){
            request = new SNSNoticeInfoRequest();
        }
        return request;
    }

    /**
     * Does nothing if the config value is missing, empty or not a JSON array; a parse error is
     * only printed.
     */
    public void start(){
        SNSConfigManager mgr = SNSConfigManager.getConfigManager();
        String config = mgr.getConfigValue("noticeInfo");

        JSONArray array = null;
        if(config!=null && config.length()>0){
            try {
                array = new JSONArray(config);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if(array==null)
            return;

        JSONArray filesToDownload = new JSONArray();
        for(int i=0;i<array.length();i++){
            JSONObject obj = array.optJSONObject(i);
            if(obj==null)
                continue;

            int typeId = obj.optInt("type");
            // Type 2 entries use the server-given picSmall name, and names shorter than 4
            // characters are skipped.
            if(typeId==kSNSNoticeActionTypeClick){
                int id = obj.optInt("id");
                int ver = obj.optInt("picVer");
                String filename = mgr.getLocalNoticeImageFileName(id, ver);
                String fullpath = mgr.getNoticeImagePath()+"/"+filename;
                // An existing local file for this id and picVer means there is nothing to fetch.
                if(new File(fullpath).exists()){
                    continue;
                }

                String fname = obj.optString("picSmall");
                if(fname==null || fname.length()<4)
                    continue;

                JSONObject fileObj = new JSONObject();
                try {
                    fileObj.put("fileName",fname);
                    fileObj.put("remoteVersion",ver);
                    fileObj.put("localFileName",filename);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                filesToDownload.put(fileObj);
            }

            // Types 4 and 5 use a country-specific local name, and the remote name is built as
            // id-code.ext. For example, id 7, code "XX" and picExt "png" give "7-XX.png".
            if(typeId == 4 || typeId == 5){
                int id = obj.optInt("id");
                int ver = obj.optInt("picVer");
                String code = mgr.getNoticeCountryCode(obj.optString("country"));
                String filename = mgr.getLocalNoticeImageFileName(id,ver,code);
                String fullpath = mgr.getNoticeImagePath()+"/"+filename;
                if(new File(fullpath).exists()){
                    continue;
                }

                String fname = id+"-"+code+"."+obj.optString("picExt");
                if(fname==null || fname.length()<4)
                    continue;

                JSONObject fileObj = new JSONObject();
                try {
                    fileObj.put("fileName",fname);
                    fileObj.put("remoteVersion",ver);
                    fileObj.put("localFileName",filename);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                filesToDownload.put(fileObj);
            }
        }

        loadRemoteFiles(filesToDownload);
    }

    /**
     * Sets the local and remote roots that startDownload uses, then queues each entry unless its
     * local file exists with a stored version equal to remoteVersion. Always returns true.
     */
    public boolean loadRemoteFiles(JSONArray filesToDownload) {
        SNSConfigManager mgr = SNSConfigManager.getConfigManager();
        localFileRoot = mgr.getNoticeImagePath();
        remoteURLRoot = mgr.getImageServerURL() + "notice";

        for(int i=0;i<filesToDownload.length();i++){
            JSONObject obj = filesToDownload.optJSONObject(i);
            if(obj==null)
                continue;

            String fileName = obj.optString("fileName");
            int remoteVersion = obj.optInt("remoteVersion");
            String localFileName = obj.optString("localFileName");

            // The version is stored per remote file name, and fileLoaded writes the same key after
            // a successful load.
            String settingKey="remoteNoticeFileVer-" + fileName;
            String localPath = mgr.getNoticeImagePath()+"/"+localFileName;
            if(new File(localPath).exists())
            {
                int localVersion = mgr.getNSDefaultInt(settingKey);
                if(localVersion==remoteVersion){
                    continue;
                } else
                {// need update
                    mgr.logErrorInfo(fileName + ": localVer=" + localVersion + " remoteVer:" + remoteVersion);
                }
            }else
            {
                mgr.logErrorInfo("local file "+localPath+" not exist, start loading: localVer="+mgr.getNSDefaultInt(settingKey)+" remoteVer:"+remoteVersion);
            }
            // Reached when the file is missing or its stored version differs; both cases are
            // logged first.
            pushToLoadingTask(obj);
        }

        return true;
    }

    /**
     * Appends to the queue and tries to start a load. startDownload returns at once while a load
     * is running, so the new entry waits its turn.
     */
    public void pushToLoadingTask(JSONObject obj){
        if(obj==null){
            return;
        }

        if(downloadTask==null){
            downloadTask = new JSONArray();
        }

        try{
            downloadTask.put(obj);
            startDownload();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public static void stopDownload(){
        stopLoading=true;
    }

    /**
     * Returns without loading when stopped, when a load is already running, or when the queue is
     * empty.
     */
    private void startDownload(){
        if(stopLoading)
            return;

        if(isLoading)
            return;

        if(downloadTask==null || downloadTask.length()==0)
            return;

        isLoading=true;

        JSONObject obj = downloadTask.optJSONObject(0);
        String fileName = obj.optString("fileName");
        String localFileName = obj.optString("localFileName");
        int remoteVersion = obj.optInt("remoteVersion");

        // The version goes into the query string. For example, file "7-XX.png" at version 3 gives
        // remoteURLRoot + "/7-XX.png?v=3".
        String url = remoteURLRoot+"/"+fileName+"?v="+remoteVersion;
        String localPath = localFileRoot+"/"+localFileName;
        // The queue entry rides along as user data, so fileLoaded can read its name and version.
        AsyncFileLoader loader = new AsyncFileLoader(url,localPath,this);
        loader.setUserData(obj);
        loader.load();
    }

    @Override
    public void fileLoadingPercent(AsyncFileLoader loader, int percent) {
    }

    @Override
    public void fileLoaded(AsyncFileLoader loader, boolean bOK) {
        // After stopDownload, isLoading stays true and the queue is left unchanged, so later
        // pushes cannot start a load.
        if(stopLoading)
            return;

        SNSConfigManager mgr = SNSConfigManager.getConfigManager();
        JSONObject userData = (JSONObject)loader.getUserData();
        // Only a successful load stores the version. A failed one is still dropped from the queue,
        // and is queued again only by a later loadRemoteFiles call.
        if(bOK){
            int remoteVersion = 0;
            if(userData != null){
                remoteVersion = userData.optInt("remoteVersion");
            }

            String fileName = userData.optString("fileName");
            String settingKey = "remoteNoticeFileVer-" + fileName;
            mgr.setNSDefaultInt(settingKey,remoteVersion);
            mgr.logErrorInfo("set "+settingKey+":"+remoteVersion);
        }

        isLoading = false;
        // Rebuilds the queue without index 0, the entry that just finished, then starts the next
        // one.
        JSONArray array = new JSONArray();
        for(int i=1;i<downloadTask.length();i++){
            array.put(downloadTask.opt(i));
        }

        downloadTask = array;
        startDownload();
    }

    public static void reportNoticeRequest(String filename, String actionType)
    {
    }

    public interface SNSLoadItemsListener {
        public void fileLoadingPercent(String filename, int percent);
    }
}
