// Stand-in for the Play Store's billing service, in memory. It answers unpaid: nothing is owned
// and a purchase screen, when its result is taken, reports the purchase cancelled. Only a test's
// own call gives it an owned purchase (giveOwnedPurchase) or lets the next purchase complete
// (completeNextPurchase). Product listings are what the caller added (addProduct).
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PlayBillingStandIn extends IInAppBillingService.Stub {

    /** What the purchase screen returns to the activity that started it. */
    public static final class PurchaseScreenResult {
        public final int resultCode;
        public final Intent data;

        PurchaseScreenResult(int resultCode, Intent data) {
            this.resultCode = resultCode;
            this.data = data;
        }
    }

    private final Context context;
    private final Map<String, JSONObject> products = new LinkedHashMap<String, JSONObject>();
    private final List<String[]> owned = new ArrayList<String[]>();
    private String pendingSku = null;
    private String nextOrderId = null;
    private String nextSignature = null;
    private int tokens = 0;

    public PlayBillingStandIn(Context context) {
        this.context = context.getApplicationContext();
    }

    public synchronized void addProduct(String sku, String price, long priceAmountMicros, String currencyCode, String title) throws Exception {
        products.put(sku, new JSONObject().put("productId", sku).put("type", "inapp").put("price", price)
                .put("price_amount_micros", priceAmountMicros).put("price_currency_code", currencyCode).put("title", title));
    }

    /** A test's own call: the user owns this (unconsumed) purchase. */
    public synchronized void giveOwnedPurchase(String purchaseJson, String signature) {
        owned.add(new String[] { purchaseJson, signature });
    }

    /** A test's own call: the next purchase screen completes with this order id and signature. */
    public synchronized void completeNextPurchase(String orderId, String signature) {
        nextOrderId = orderId;
        nextSignature = signature;
    }

    /** Closes the pending purchase screen and gives what it returns. */
    public synchronized PurchaseScreenResult takePurchaseScreenResult() throws Exception {
        Intent data = new Intent();
        if (pendingSku == null) {
            return new PurchaseScreenResult(Activity.RESULT_CANCELED, data);
        }
        String sku = pendingSku;
        pendingSku = null;
        if (nextOrderId == null) {
            data.putExtra("RESPONSE_CODE", 1);
            return new PurchaseScreenResult(Activity.RESULT_CANCELED, data);
        }
        String json = purchaseJson(sku, nextOrderId);
        data.putExtra("RESPONSE_CODE", 0);
        data.putExtra("INAPP_PURCHASE_DATA", json);
        data.putExtra("INAPP_DATA_SIGNATURE", nextSignature);
        owned.add(new String[] { json, nextSignature });
        nextOrderId = null;
        nextSignature = null;
        return new PurchaseScreenResult(Activity.RESULT_OK, data);
    }

    public synchronized int getOwnedCount() {
        return owned.size();
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 && "inapp".equals(type) ? 0 : 3;
    }

    @Override
    public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<String>();
        ArrayList<String> skus = skusBundle.getStringArrayList("ITEM_ID_LIST");
        for (String sku : skus != null ? skus : new ArrayList<String>()) {
            if (products.containsKey(sku)) {
                details.add(products.get(sku).toString());
            }
        }
        Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", 0);
        b.putStringArrayList("DETAILS_LIST", details);
        return b;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle b = new Bundle();
        for (String[] purchase : owned) {
            if (purchase[0].contains("\"productId\":\"" + sku + "\"")) {
                b.putInt("RESPONSE_CODE", 7);
                return b;
            }
        }
        // The developerPayload argument is dropped: purchaseJson writes no developerPayload field,
        // whereas the Play service echoes it back in the purchase data.
        pendingSku = sku;
        Intent screen = new Intent("com.android.vending.billing.PURCHASE");
        screen.setClassName("com.android.vending", "com.android.vending.billing.PurchaseActivity");
        screen.putExtra("sku", sku);
        b.putInt("RESPONSE_CODE", 0);
        b.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen, PendingIntent.FLAG_IMMUTABLE));
        return b;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws android.os.RemoteException {
        // type and continuationToken are ignored and no continuation token is returned. Every
        // owned purchase comes back in one page, even for a subscriptions query; the Play service
        // pages long lists and keeps subscriptions apart.
        ArrayList<String> items = new ArrayList<String>();
        ArrayList<String> data = new ArrayList<String>();
        ArrayList<String> signatures = new ArrayList<String>();
        for (String[] purchase : owned) {
            data.add(purchase[0]);
            signatures.add(purchase[1]);
            try {
                items.add(new JSONObject(purchase[0]).optString("productId"));
            } catch (Exception e) {
                throw new android.os.RemoteException(e.toString());
            }
        }
        Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", 0);
        b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
        b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return b;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        for (int i = 0; i < owned.size(); i++) {
            if (owned.get(i)[0].contains("\"purchaseToken\":\"" + purchaseToken + "\"")) {
                owned.remove(i);
                return 0;
            }
        }
        return 8;
    }

    private String purchaseJson(String sku, String orderId) throws Exception {
        return new JSONObject().put("orderId", orderId).put("packageName", context.getPackageName()).put("productId", sku)
                .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                .put("purchaseToken", "token-" + (++tokens) + "-" + orderId).toString();
    }
}
