/*
 * Keeps the promotion notice list in static state shared by every caller, saves it as JSON text to
 * notice.plist under the document root, and carries out a notice's action. addNotice inserts or
 * replaces by id and counts the notice as new. getCurrentNotice, nextNotice and previousNotice
 * move a cursor that wraps around the list, and setViewStatus marks the notice shown and saves.
 * doNoticeAction acts on the notice last returned by getCurrentNotice: it grants prizes, may open
 * a link or start a cross-promotion task, reports the click and removes the notice.
 */
package com.games.snsutils;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SNSPromotionViewController {
    /**
     * Created lazily; createAndShow returns the same instance and does no view work.
     */
    private static SNSPromotionViewController controller;
    public static SNSPromotionViewController getController() {
        if (controller == null) {
            controller = new SNSPromotionViewController();
        }

        return controller;
    }

    public static SNSPromotionViewController createAndShow() {
        return getController();
    }

    private static JSONArray _promotionNoticeList = new JSONArray();
    /**
     * The notice last returned by getCurrentNotice; doNoticeAction works on it.
     */
    private static JSONObject noticeInfo = null;
    /**
     * Number of notices not yet marked shown; setViewStatus decrements it and never lets it go
     * below zero.
     */
    static int _promotionNewNoticeCount = 0;
    static int _promotionCurrentNoticeIndex = 0;

    public static boolean isShowing() {
        return true;
    }

    /**
     * Stores the version under "noticeVer-<id>", e.g. "noticeVer-7", or today's date when
     * auto_update is 1. The new-notice count rises even when an existing id is replaced. Id 0 is
     * always appended, never replaced.
     */
    public void addNotice(JSONObject dict) {
        int id = dict.optInt("id");
        int ver = dict.optInt("noticeVer");
        String verKey =  String.format("noticeVer-%d", id);
        int autoUpdate = dict.optInt("auto_update");

        SNSConfigManager cm = SNSConfigManager.getConfigManager();
        if (autoUpdate == 1) {
            cm.setNSDefaultInt(verKey, cm.getTodayDate());
        } else {
            cm.setNSDefaultInt(verKey, ver);
        }

        if (_promotionNoticeList == null) {
            _promotionNoticeList = new JSONArray();
        }

        _promotionNewNoticeCount += 1;

        if (id != 0) {
            for (int i = 0; i < _promotionNoticeList.length(); i ++) {
                JSONObject obj = _promotionNoticeList.optJSONObject(i);
                int objid = obj.optInt("id");
                if (objid == id) {
                    try{
                        _promotionNoticeList.put(i, dict);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return;
                }
            }
        }
        _promotionNoticeList.put(dict);
    }

    /**
     * Compares by reference, so only the very same object is removed; an equal copy stays in the
     * list.
     */
    public void deleteNotice(JSONObject dict) {
        JSONArray newNoticeList = new JSONArray();
        for (int i = 0; i < _promotionNoticeList.length(); i ++) {
            JSONObject obj = _promotionNoticeList.optJSONObject(i);

            if (obj != dict) {
                newNoticeList.put(obj);
            }
        }
        _promotionNoticeList = newNoticeList;
    }

    /**
     * The notice is written at the cursor position, not at its own index, so callers should pass
     * the current notice. Already-shown notices change nothing and are not saved.
     */
    public void setViewStatus(JSONObject notice) {
        if (notice.optInt("shown") == 1) {
            return;
        }

        try {
            _promotionNoticeList.put(_promotionCurrentNoticeIndex, notice);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            notice.put("shown", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        _promotionNewNoticeCount --;
        if (_promotionNewNoticeCount < 0) {
            _promotionNewNoticeCount = 0;
        }

        saveNoticeList();
    }

    public int getNoticeCount() {
        if (_promotionNoticeList == null) {
            return 0;
        }
        return _promotionNoticeList.length();
    }


    public int getNewNoticeCount() {
        return _promotionNewNoticeCount;
    }

    /**
     * A null list deletes the file; otherwise the whole list is written as JSON array text.
     */
    public void saveNoticeList() {
        SNSConfigManager cm = SNSConfigManager.getConfigManager();
        String file = cm.getDocumentRootPath() + "/notice.plist";

        if (_promotionNoticeList == null) {
            File f = new File(file);
            if (f.exists()) {
                f.delete();
            }
            return;
        }
        SNSFileUtil.writeTextToFile(file, _promotionNoticeList.toString());
    }

    /**
     * Saved notices are appended to what the list already holds, with no id check. Entries that
     * isNoticeValid rejects are skipped, and the file is rewritten without them. An entry with no
     * shown value counts as new.
     */
    public void loadNoticeList() {
        SNSConfigManager cm = SNSConfigManager.getConfigManager();
        String file = cm.getDocumentRootPath() + "/notice.plist";
        File f = new File(file);
        if (!f.exists()) {
            return;
        }

        String s = SNSFileUtil.readTextFromFile(file);
        if (s == null || s.length() == 0) {
            return;
        }
        JSONArray arr = null;
        try {
            arr = new JSONArray(s);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        int errorCount = 0; // notices that are no longer valid
        for (int i = 0; i < arr.length(); i ++) {
            JSONObject obj = arr.optJSONObject(i);

            if (cm.isNoticeValid(obj) != 0) {
                errorCount += 1;
                continue;
            }

            if (obj.optInt("shown") == 0) {
                _promotionNewNoticeCount ++;
            }
            _promotionNoticeList.put(obj);
        }

        if (errorCount > 0) {
            saveNoticeList();
        }
    }

    /**
     * Without forceUpdate the cursor is not corrected, so an index past the end yields null. With
     * it, the cursor wraps to 0 when out of range, e.g. after deletions.
     */
    public JSONObject getCurrentNotice(boolean forceUpdate) {
        if (_promotionNoticeList == null || _promotionNoticeList.length() == 0) {
            return null;
        }

        if (forceUpdate) {
            if (_promotionNewNoticeCount > 0) { // 有新消息，跳转到第一个新消息显示
                int i = 0;
                for (i = 0; i < _promotionNoticeList.length(); i ++) {
                    JSONObject obj = _promotionNoticeList.optJSONObject(i);
                    int shown = obj.optInt("shown");
                    if (shown == 0) {
                        break;
                    }
                }
                if (i < _promotionNoticeList.length()) {
                    _promotionCurrentNoticeIndex = i;
                }
            }
            if (_promotionCurrentNoticeIndex >= _promotionNoticeList.length()) {
                _promotionCurrentNoticeIndex = 0;
            }
        }
        noticeInfo = _promotionNoticeList.optJSONObject(_promotionCurrentNoticeIndex);

        return noticeInfo;
    }

    /**
     * Wraps both ways: with 3 notices, next from index 2 goes to 0 and previous from 0 goes to 2.
     */
    public void nextNotice() {
        if (_promotionNoticeList == null || _promotionNoticeList.length() == 0) {
            return;
        }
        _promotionCurrentNoticeIndex ++;
        if (_promotionCurrentNoticeIndex >= _promotionNoticeList.length()) {
            _promotionCurrentNoticeIndex = 0;
        }
    }

    public void previousNotice() {
        if (_promotionNoticeList == null || _promotionNoticeList.length() == 0) {
            return;
        }

        _promotionCurrentNoticeIndex --;
        if (_promotionCurrentNoticeIndex < 0) {
            _promotionCurrentNoticeIndex = _promotionNoticeList.length() - 1;
        }
    }

    public void doNoticeAction() {
        if (noticeInfo == null) {
            return;
        }
        SNSConfigManager cm = SNSConfigManager.getConfigManager();
        boolean isShownPromoTextView = true;
        int goldPrize = noticeInfo.optInt("prizeGold");
        int leafPrize = noticeInfo.optInt("prizeLeaf");
        int expPrize = noticeInfo.optInt("prizeExp");
        int levelPrize = noticeInfo.optInt("setLevel");
        int id = noticeInfo.optInt("id");
        String referURL = noticeInfo.optString("action");
        String prizeItem = noticeInfo.optString("prizeItem");
        String urlScheme = noticeInfo.optString("urlScheme");
        boolean storeEvent = false;
        // A notice with any prize and a URL scheme becomes a stored event: its JSON is saved under
        // "prizeNotice-<id>", and its item, gold and leaf prizes are not granted here; exp and
        // level still are.
        if ((goldPrize > 0 || leafPrize > 0 || expPrize > 0 || levelPrize > 0 || (prizeItem !=null && prizeItem.length() > 0)) && urlScheme !=null && urlScheme.length()> 0)
        {
            storeEvent = true;
            prizeItem = null;
            String key = "prizeNotice-"+id;
            cm.setNSDefaultValue(key, noticeInfo.toString());
            goldPrize = 0;
            leafPrize = 0;
        }

        if(prizeItem!=null && prizeItem.length() > 0)
        {
            // Format "id:num,id:num", e.g. "101:2,105:1" grants 2 of 101 and 1 of 105. Pairs
            // without exactly one colon are skipped, and a non-numeric part throws
            // NumberFormatException out of this method.
            String[] itemPrizes = prizeItem.split(",");

            for (int i = 0; i < itemPrizes.length; i ++)
            {
                String[] idAndNum = itemPrizes[i].split(":");

                if (idAndNum.length != 2) continue;
                int giftID = Integer.parseInt(idAndNum[0]);
                int num = Integer.parseInt(idAndNum[1]);

                if (giftID > 0 && num > 0)
                {
                    cm.getGameDataListener().addGameResource(giftID, num);
                }
            }
        }

        if (goldPrize > 0) {
            cm.getGameDataListener().addGameResource(1, goldPrize);
        }

        if (leafPrize > 0) {
            cm.getGameDataListener().addGameResource(2, leafPrize);
        }

        if (expPrize > 0) {
            cm.getGameDataListener().addGameResource(3, expPrize);
        }

        if (levelPrize > 0) {
            cm.getGameDataListener().addGameResource(4, levelPrize);
        }

        if(storeEvent && id > 0)
        {
            String cond=noticeInfo.optString( "prizeCond");
            // An "install" condition appends the id to pendingInstallPrize, e.g. "12" then
            // "12,15". Any other condition marks prizeClick_<id> and starts the cross-promotion
            // task instead of the browser.
            if(cond !=null && cond.equals("install"))
            {
                String  prizes = cm.getNSDefaultValue("pendingInstallPrize");
                if (prizes != null && prizes.length() > 0)
                {
                    prizes += ","+id;
                }
                else
                {
                    prizes = ""+id;
                }
                cm.setNSDefaultValue("pendingInstallPrize", prizes);
            }
            else
            {
                String clickKey = String.format("prizeClick_%d", id);
                cm.getGameDataListener().setExtraInfo(clickKey, "1");
                SNSServerHelper.getHelper().startCrossPromoTask(noticeInfo);
                isShownPromoTextView = false;
            }
        }

        // Actions of 3 characters or fewer are not opened.
        if (isShownPromoTextView && referURL.length() > 3) {
            cm.openURLByBrowser(referURL);
        }

        if (id > 0) {
            SNSNoticeInfoRequest.reportNoticeRequest("" + id, "2");
        }

        // Removes the notice by reference; noticeInfo still points at it afterwards.
        deleteNotice(noticeInfo);
    }

    public static void addMessageNotice(String text, String info) {
    }

    public static void closePromotionView() {
    }
}
