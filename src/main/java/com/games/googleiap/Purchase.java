package com.games.googleiap;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One in-app purchase: the JSON the Play billing service signed, and its signature.
 */
public class Purchase {
    String mItemType;
    String mOrderId;
    String mSku;
    String mToken;
    String mOriginalJson;
    String mSignature;

    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        mItemType = itemType;
        mOriginalJson = jsonPurchaseInfo;
        JSONObject o = new JSONObject(mOriginalJson);
        // Missing fields become "", never null.
        mOrderId = o.optString("orderId");
        mSku = o.optString("productId");
        // Prefers "token", then "purchaseToken". With neither present the token is "", which
        // consumeAsync rejects.
        mToken = o.optString("token", o.optString("purchaseToken"));
        mSignature = signature;
    }

    public String getOrderId() { return mOrderId; }
    public String getSku() { return mSku; }
    public String getToken() { return mToken; }
    public String getOriginalJson() { return mOriginalJson; }
    public String getSignature() { return mSignature; }

    /**
     * One line "itemType|json|signature", the json and signature Base64-encoded, so the dump never
     * holds the ";;,;;" that separates stored dumps.
     */
    public String dumpToString() {
        // NO_WRAP Base64 holds no "|" or line breaks, so import splits back into exactly three
        // parts. A null json or signature is written as "" and reads back as "".
        return mItemType + "|" + encode(mOriginalJson) + "|" + encode(mSignature);
    }

    /** The Purchase that dumpToString wrote, or null for anything else. */
    public static Purchase importFromString(String dump) {
        if (dump == null)
            return null;
        // Limit -1 keeps trailing empty parts, so an empty signature still yields three parts.
        String[] parts = dump.split("\\|", -1);
        if (parts.length != 3 || parts[0].length() == 0)
            return null;
        try {
            // Bad Base64 or bad JSON gives null instead of throwing.
            return new Purchase(parts[0], decode(parts[1]), decode(parts[2]));
        } catch (Exception e) {
            return null;
        }
    }

    private static String encode(String text) {
        return text == null ? "" : Base64.encodeToString(text.getBytes(), Base64.NO_WRAP);
    }

    private static String decode(String text) {
        // Uses the same platform charset as encode, so the text round-trips.
        return new String(Base64.decode(text, Base64.NO_WRAP));
    }

    @Override
    public String toString() { return "PurchaseInfo(type:" + mItemType + "):" + mOriginalJson; }
}
