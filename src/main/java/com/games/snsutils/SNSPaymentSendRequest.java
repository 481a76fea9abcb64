/*
 * Builds a form-encoded payment query and posts it to the apiFile endpoint under the game server
 * URL, then reports the outcome to an SNSPaymentSendListener. start records the report fields,
 * scales the price by platform code, appends user, version, device and signature fields, and picks
 * the order-token key by platform. For a listed set of platform codes it returns before posting.
 * Otherwise the HTTP response leads to loadSuccess or loadFailed. Each instance passes the
 * transaction info from its constructor back in its callbacks.
 */
package com.games.snsutils;

import java.net.URLEncoder;

import org.json.JSONObject;

public class SNSPaymentSendRequest {
    /**
     * Appended to getGameServerURL() to form the post URL, and named in log messages.
     */
    private final String apiFile = "googlePay/pay";
    private SNSPaymentSendListener listener = null;
    private String transactionInfo = null;
    private int m_price = 0;
    private int report_price = 0;
    private String report_tid = "";
    private String report_iapID = "";
    private String subId_suffix="";
    private String iap_type = "";
    String respHash = null;
    /**
     * Decimal string of the nonce generated by the most recent start call.
     */
    private String nonce_loc = "0";

    public SNSPaymentSendRequest() {

    }

    /**
     * The no-argument constructor leaves listener null, so results from such an instance reach no
     * listener.
     */
    public SNSPaymentSendRequest(SNSPaymentSendListener listener, String transactionIdentifier) {
        this.listener = listener;
        this.transactionInfo = transactionIdentifier;
    }

    /**
     * A null argument leaves the previous suffix in place.
     */
    public void setSubAppIdSuffix(String subId_suffix)
    {
        if(subId_suffix != null)
        {
            this.subId_suffix = subId_suffix;
        }
    }

    /**
     * Read only when PLATFORM_CURRENT is 6, to choose the order-token key.
     */
    public void setIAPType(String type){
        this.iap_type = type;
    }

    public void start(String iapID, String tid, int price, String signtureData, String signture, String  googleToken) {
        // The report fields are stored first so loadSuccess can use them later. Game resource 4 is
        // sent as level; in DEBUG_MODE the version gets a "D" suffix, e.g. "1.2.0" becomes
        // "1.2.0D", and debug is sent as 1.
        report_iapID = iapID;
        report_tid = tid;
        report_price = price;
        SNSConfigManager cm = SNSConfigManager.getConfigManager();
        int level = cm.getGameDataListener().getGameResource(4);
        String userID = cm.getCurrentUserID();
        String ver = cm.getPackageVersion();
        String debug = "0";
        if (SNSConfigManager.DEBUG_MODE == true) {
            debug = "1";
            ver += "D";
        }
        String country = SNSMiscUtil.getDeviceCountry();
        String subID = cm.getSubAppID();

        String postURL = cm.getGameServerURL() + apiFile;
        String tmpBuf = null;
        // Price scaling by platform code: price 5 is sent as 500 for the listed codes, as 5 for
        // code 5, and as 499 for any other code.
        if (SNSConfigManager.PLATFORM_CURRENT == 2 || SNSConfigManager.PLATFORM_CURRENT == 3
                || SNSConfigManager.PLATFORM_CURRENT == 10 || SNSConfigManager.PLATFORM_CURRENT == 6 ||
                SNSConfigManager.PLATFORM_CURRENT == 4 || SNSConfigManager.PLATFORM_CURRENT == 9 || SNSConfigManager.PLATFORM_CURRENT == 7
          ) {
            m_price = price * 100;
        } else if (SNSConfigManager.PLATFORM_CURRENT == 5)
            m_price = price;
        else {
            m_price = price * 100 - 1;
        }

        StringBuilder strBuf = new StringBuilder();
        strBuf.append("iapID=");
        strBuf.append(iapID);
        strBuf.append("&tid=");
        strBuf.append(tid);

        // Random non-negative long, kept in nonce_loc and sent as the nonce field.
        long nonce = (long)(Math.random() * Long.MAX_VALUE);
        if (nonce < 0)
            nonce = 12315;

        nonce_loc = String.valueOf(nonce);
        strBuf.append("&nonce=");
        strBuf.append(nonce_loc);

        strBuf.append("&priceUnit=");
        strBuf.append("1");

        strBuf.append("&price=");
        strBuf.append(String.valueOf(m_price));

        strBuf.append("&userID=");
        strBuf.append(userID);
        strBuf.append("&ver=");
        strBuf.append(ver);
        strBuf.append("&debug=");
        strBuf.append(debug);
        strBuf.append("&level=");
        strBuf.append(String.valueOf(level));
        strBuf.append("&country=");
        strBuf.append(country);
        strBuf.append("&subID=");
        strBuf.append(subID);
        strBuf.append("&isRestore=");
        boolean isRestore = false;
        // isRestore is always sent as false from this method.
        strBuf.append(String.valueOf(isRestore));

        String signtureDataKey = "signtureData";
        String signtureKey = "signture";
        // Both signature fields are URL-encoded as UTF-8. If encoding throws, the exception is
        // printed and the query keeps only what was appended before the failure.
        try
        {
            strBuf.append("&" + signtureDataKey + "=");
            strBuf.append(URLEncoder.encode(signtureData,"UTF-8"));
            strBuf.append("&" + signtureKey + "=");
            strBuf.append(URLEncoder.encode(signture,"UTF-8"));
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        // otherOrder is the default key; codes 0, 1, 3 and 14 pick their own key, and code 6 picks
        // one by iap_type and keeps the default for any other type.
        String googleTokenKey = "otherOrder";
        if(SNSConfigManager.PLATFORM_CURRENT == 1){
            googleTokenKey = "amazonOrder";
        }else if(SNSConfigManager.PLATFORM_CURRENT == 0){
            googleTokenKey = "googleToken";
        }else if(SNSConfigManager.PLATFORM_CURRENT == 14){
            googleTokenKey = "apusOrder";
        }else if(SNSConfigManager.PLATFORM_CURRENT == 3){
            googleTokenKey = "mmOrder";
        }else if(SNSConfigManager.PLATFORM_CURRENT == 6){
            if(iap_type.equals("MM")){
                googleTokenKey = "mmOrder";
            }else if(iap_type.equals("alipay")){
                googleTokenKey = "alipayOrder";
            }
        }

        strBuf.append("&" + googleTokenKey + "=");
        // The token is appended without URL encoding, unlike the signature fields.
        strBuf.append(googleToken);


        // These codes skip the HTTP post entirely: only reportToStatPayment runs and the listener
        // is not called.
        if (SNSConfigManager.PLATFORM_CURRENT == 2 || SNSConfigManager.PLATFORM_CURRENT == 3
                || SNSConfigManager.PLATFORM_CURRENT == 10 || SNSConfigManager.PLATFORM_CURRENT == 6 ||
                SNSConfigManager.PLATFORM_CURRENT == 4 || SNSConfigManager.PLATFORM_CURRENT == 5 ||
                SNSConfigManager.PLATFORM_CURRENT == 8 || SNSConfigManager.PLATFORM_CURRENT == 9 || SNSConfigManager.PLATFORM_CURRENT == 7
                || SNSConfigManager.PLATFORM_CURRENT == 11 || SNSConfigManager.PLATFORM_CURRENT == 12 || SNSConfigManager.PLATFORM_CURRENT == 14)
        {
            reportToStatPayment();
            return;
        }

        cm.logErrorInfo("request url:" + postURL);
        tmpBuf = strBuf.toString();
        cm.logErrorInfo("queryString:\n" + tmpBuf);
        // Both callbacks hide the loading dialog first, when a game data listener exists.
        SNSHttpHelper.post(postURL, tmpBuf, new SNSHttpListener() {
            @Override
            public void onSuccess(String result) {
                SNSGameDataListener dataListener = SNSConfigManager.getConfigManager().getGameDataListener();
                if (dataListener != null) {
                    dataListener.hideLoadingDialog();
                }
                SNSConfigManager cm = SNSConfigManager.getConfigManager();
                try {
                    JSONObject obj = new JSONObject(result);
                    String status = obj.optString("status");
                    // A missing status reads as "" and also counts as a rejection, so the listener
                    // gets onVerifySuccess(false); only a parse exception leads to onVerifyFailed.
                    if (!status.equals("success")) {
                        cm.logErrorInfo("request " + apiFile + " error: \n" + result);
                        loadSuccess(false, obj);
                        return;
                    }
                    loadSuccess(true, obj);
                } catch (Exception e) {
                    cm.logErrorInfo("failed to parse response of " + apiFile + ": \n" + result);
                    cm.logException(e);
                    loadFailed();
                }
            }

            @Override
            public void onFailure(Exception e) {
                SNSGameDataListener dataListener = SNSConfigManager.getConfigManager().getGameDataListener();
                if (dataListener != null) {
                    dataListener.hideLoadingDialog();
                }
                // A transport failure reports onVerifyFailed before the error is logged.
                loadFailed();
                SNSConfigManager.getConfigManager().logErrorInfo("Failed to request " + apiFile + ": ");
                e.printStackTrace();
            }
        });
    }


    private void loadFailed() {
        if (listener != null) {
            listener.onVerifyFailed(transactionInfo);
        }
    }

    /**
     * The listener always hears bSuccess; reporting follows only when the server accepted and a
     * non-empty tid was given to start.
     */
    private void loadSuccess(boolean bSuccess, JSONObject resp) {
        if (listener != null) {
            listener.onVerifySuccess(bSuccess, transactionInfo);
        }
        if (bSuccess) {
            if (this.report_tid != null && this.report_tid.length() > 0) {
                reportToStatPayment();
            }
        }
    }

    /**
     * Reads the payment stat link and app ID; a link under 10 characters or an empty app ID is
     * logged and the method returns.
     */
    private void reportToStatPayment() {
        SNSConfigManager cm = SNSConfigManager.getConfigManager();
        String kLinkPayment = cm.getConfigValue("kTopStatLinkPayment");
        String kTopStatAppID = cm.getKTopStatAppID();
        if (kLinkPayment == null || kLinkPayment.length() < 10 || kTopStatAppID == null || kTopStatAppID.length() == 0) {
            cm.logErrorInfo("reportToStatPayment invalid link: " + kLinkPayment + " appID:" + kTopStatAppID);
            return;
        }
    }
}
