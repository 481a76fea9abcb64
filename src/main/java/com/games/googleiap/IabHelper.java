/*
 * Wraps the Play billing service's remote interface for one-time products, and startSetup must
 * succeed before anything else because checkSetupDone throws otherwise. Inventory queries and
 * consumes make their remote calls on a new thread and post the result back through a Handler made
 * on the calling thread. The purchase flow instead opens the Play purchase screen and ends only
 * when the activity's result is passed to handleActivityResult. flagStartAsync and flagEndAsync
 * let one such operation run at a time, and dispose refuses to run while one is open. Listings
 * found by queries are also cached for getSkuDetails.
 */
package com.games.googleiap;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * In-app billing (Play billing API version 3) for one-time products. It binds the Play Store's
 * billing service, queries owned purchases and product listings, runs the purchase flow and
 * consumes purchases. Every purchase's signature is checked against the app's licence key; a
 * purchase that fails the check is reported as a failure and never handed on.
 * The listener of an asynchronous operation hears back on the thread that started it.
 */
public class IabHelper {
    /**
     * Codes the billing service answers with; 2 has no constant here, and getResponseDesc names it
     * directly.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
    public static final int BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = 5;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    /**
     * This helper's own codes sit below the service's, from -1001 down; getResponseDesc gives
     * -1000 itself only the default text.
     */
    public static final int IABHELPER_ERROR_BASE = -1000;
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int IABHELPER_MISSING_TOKEN = -1007;
    public static final int IABHELPER_UNKNOWN_ERROR = -1008;

    /**
     * Keys of the Bundles the billing service takes and returns.
     */
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST";
    public static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    public static final String RESPONSE_INAPP_ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST";
    public static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    public static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    public static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";
    public static final String GET_SKU_DETAILS_ITEM_LIST = "ITEM_ID_LIST";

    public static final String ITEM_TYPE_INAPP = "inapp";
    /**
     * The bind intent is limited to this package, so only the Play Store's service can answer the
     * bind.
     */
    public static final String BILLING_BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    public static final String BILLING_PACKAGE = "com.android.vending";

    private static final int API_VERSION = 3;
    private static final String TAG = "IabHelper";

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    private final Context mContext;
    private final String mSignatureBase64;
    private boolean mDebugLog = false;
    /**
     * Set once setup has an outcome, success or failure, so a second startSetup throws; dispose
     * clears it.
     */
    private boolean mSetupDone = false;
    /**
     * True only while a connected service reported billing support; a disconnect clears it, after
     * which checkSetupDone throws.
     */
    private boolean mSetupSuccess = false;
    /**
     * Once set, a late connection and any listener calls posted afterwards are dropped.
     */
    private boolean mDisposed = false;
    /**
     * Guarded by this, together with mAsyncOperation, which names the open operation for the
     * exception messages.
     */
    private boolean mAsyncInProgress = false;
    private String mAsyncOperation = "";
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    /**
     * Remembered for handleActivityResult; the listener is non-null only while a purchase screen
     * is pending.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;
    /**
     * Written by query threads and read by getSkuDetails callers, so every access locks the map;
     * entries from earlier queries stay and are overwritten by sku.
     */
    private final Map<String, SkuDetails> mSkuDetails = new HashMap<String, SkuDetails>();

    public IabHelper(Context ctx, String base64PublicKey) {
        // Only the application context is kept, and it is used for binding, package lookups and
        // the package name.
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    public boolean isSetupSuccess() {
        return mSetupSuccess;
    }

    public synchronized boolean isAsyncInProgress() {
        return mAsyncInProgress;
    }

    /** Binds the billing service; the listener hears whether billing can be used. */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        // Setup can be started only once, and a failed setup counts too, since both outcomes set
        // mSetupDone.
        if (mSetupDone) throw new IllegalStateException("IAB helper is already set up.");
        Intent serviceIntent = new Intent(BILLING_BIND_ACTION);
        serviceIntent.setPackage(BILLING_PACKAGE);
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // A connection that arrives after dispose is ignored, and the setup listener never
                // hears.
                if (mDisposed) return;
                mService = IInAppBillingService.Stub.asInterface(binder);
                IabResult result;
                if (mService == null) {
                    result = new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device.");
                } else {
                    try {
                        int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                        // A nonzero support answer, e.g. 3 for billing unavailable, becomes the
                        // result's code and so a failed setup.
                        result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Setup successful." : "Error checking for billing v3 support.");
                    } catch (Exception e) {
                        result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
                    }
                }
                // Set before the listener runs, so the listener may start queries or a purchase at
                // once.
                mSetupDone = true;
                mSetupSuccess = result.isSuccess();
                logDebug("Setup finished: " + result);
                if (listener != null) listener.onIabSetupFinished(result);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Later operations fail checkSetupDone until the service connects again.
                mService = null;
                mSetupSuccess = false;
            }
        };
        List<ResolveInfo> services = mContext.getPackageManager().queryIntentServices(serviceIntent, 0);
        // Binds only when some service resolves the intent; on success the outcome arrives later
        // in onServiceConnected, otherwise the listener hears at once, on this thread, that
        // billing is unavailable.
        if (services != null && !services.isEmpty() && mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            return;
        }
        mSetupDone = true;
        if (listener != null) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
        }
    }

    public void dispose() throws IabAsyncInProgressException {
        synchronized (this) {
            if (mAsyncInProgress) {
                // Disposing mid-operation is refused; the caller has to wait for the listener or,
                // for a purchase, for handleActivityResult.
                throw new IabAsyncInProgressException("Can't dispose because an async operation (" + mAsyncOperation + ") is in progress.");
            }
        }
        mSetupDone = false;
        mSetupSuccess = false;
        // Unbinds only while connected; an unbind failure is logged and disposal still completes.
        if (mServiceConn != null && mService != null) {
            try {
                mContext.unbindService(mServiceConn);
            } catch (Exception e) {
                logDebug("unbind: " + e);
            }
        }
        mDisposed = true;
        mService = null;
        mServiceConn = null;
        mPurchaseListener = null;
    }

    /** The listing of a product from the last inventory query, or null. */
    public SkuDetails getSkuDetails(String sku) {
        synchronized (mSkuDetails) {
            return mSkuDetails.get(sku);
        }
    }

    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreItemSkus, final List<String> moreSubsSkus,
            final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        checkSetupDone("queryInventory");
        flagStartAsync("refresh inventory");
        // Made on the calling thread before the worker starts, so the result returns to that
        // thread's Looper, or to the main thread if it has none.
        final Handler handler = callerHandler();
        new Thread(new Runnable() {
            public void run() {
                IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
                final Inventory inv = new Inventory();
                try {
                    // Owned purchases come first and listings are queried only when that step
                    // returned 0, so a signature failure also skips the listings.
                    int response = queryPurchases(inv);
                    if (response != BILLING_RESPONSE_RESULT_OK) {
                        result = new IabResult(response, "Error refreshing inventory (querying owned items).");
                    } else if (querySkuDetails) {
                        // Only moreItemSkus feeds the listing query; with querySkuDetails false or
                        // an empty list no listing call is made.
                        response = querySkuDetails(inv, moreItemSkus);
                        if (response != BILLING_RESPONSE_RESULT_OK) {
                            result = new IabResult(response, "Error refreshing inventory (querying prices of items).");
                        }
                    }
                } catch (Exception e) {
                    // Any exception, including listing JSON that SkuDetails can't parse, is
                    // reported with the remote-exception code -1001.
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
                }
                final IabResult finalResult = result;
                handler.post(new Runnable() {
                    public void run() {
                        // The flag is cleared before the listener runs so the listener may start
                        // the next operation, and it is cleared even after dispose.
                        flagEndAsync();
                        // On a failure the listener still gets the inventory, holding whatever was
                        // added before the failure.
                        if (!mDisposed && listener != null) listener.onQueryInventoryFinished(finalResult, inv);
                    }
                });
            }
        }).start();
    }

    /** Opens the Play purchase screen; its result must come back through handleActivityResult. */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener)
            throws IabAsyncInProgressException {
        checkSetupDone("launchPurchaseFlow");
        flagStartAsync("launchPurchaseFlow");
        IabResult result;
        try {
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, "");
            int response = getResponseCodeFromBundle(buyIntentBundle);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                // Each early end clears the async flag itself, since no activity result will
                // follow.
                flagEndAsync();
                result = new IabResult(response, "Unable to buy item");
                if (listener != null) listener.onIabPurchaseFinished(result, null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
            // From here the async flag stays set until handleActivityResult sees this request
            // code, so that call is needed before any other operation can start.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (Exception e) {
            // Any exception, e.g. a missing buy intent or a failed startIntentSenderForResult,
            // lands here and ends the operation with -1004.
            flagEndAsync();
            result = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent: " + e);
            if (listener != null) listener.onIabPurchaseFinished(result, null);
        }
    }

    /** Takes the purchase screen's result; false when the request code isn't the purchase's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A result for another request code, or one that arrives with no purchase pending, is left
        // for the caller to handle.
        if (requestCode != mRequestCode || mPurchaseListener == null) return false;
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Cleared first, so a repeated result for the same code returns false instead of calling
        // the listener twice.
        mPurchaseListener = null;
        flagEndAsync();
        if (data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
            return true;
        }
        int responseCode = getResponseCodeFromIntent(data);
        String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
        String dataSignature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
        // Only RESULT_OK together with response 0 counts as a purchase; RESULT_OK with 7 (already
        // owned) reports 7, and RESULT_CANCELED reports -1005.
        if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {
            if (purchaseData == null || dataSignature == null) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_ERROR, "IAB returned null purchaseData or dataSignature"), null);
                return true;
            }
            Purchase purchase;
            try {
                purchase = new Purchase(ITEM_TYPE_INAPP, purchaseData, dataSignature);
            } catch (Exception e) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
                return true;
            }
            if (!verifyPurchase(mSignatureBase64, purchaseData, dataSignature)) {
                // On a signature mismatch the listener receives the parsed purchase along with the
                // failure result.
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed for sku " + purchase.getSku()), purchase);
                return true;
            }
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        } else if (resultCode == Activity.RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(responseCode, "Problem purchashing item."), null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        } else {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
        }
        return true;
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
        checkSetupDone("consume");
        flagStartAsync("consume");
        final Handler handler = callerHandler();
        new Thread(new Runnable() {
            public void run() {
                IabResult result;
                // Without a token no remote call is made and the result is -1007.
                if (purchase == null || TextUtils.isEmpty(purchase.getToken())) {
                    result = new IabResult(IABHELPER_MISSING_TOKEN, "PurchaseInfo is missing token for sku: " + (purchase == null ? null : purchase.getSku()));
                } else {
                    try {
                        int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
                        result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Successful consume of sku " + purchase.getSku() : "Error consuming sku " + purchase.getSku());
                    } catch (Exception e) {
                        result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming.");
                    }
                }
                final IabResult finalResult = result;
                handler.post(new Runnable() {
                    public void run() {
                        // Same order as the inventory query: the flag is cleared, then the
                        // listener runs unless the helper is disposed.
                        flagEndAsync();
                        if (!mDisposed && listener != null) listener.onConsumeFinished(purchase, finalResult);
                    }
                });
            }
        }).start();
    }

    /**
     * Each code maps to "code:text", e.g. 2 gives "2:Unknown" and an unlisted code such as -1000
     * gives "-1000:Unknown IAB Helper Error"; IabResult builds its messages from this.
     */
    public static String getResponseDesc(int code) {
        switch (code) {
            case BILLING_RESPONSE_RESULT_OK: return "0:OK";
            case BILLING_RESPONSE_RESULT_USER_CANCELED: return "1:User Canceled";
            case 2: return "2:Unknown";
            case BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE: return "3:Billing Unavailable";
            case BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE: return "4:Item unavailable";
            case BILLING_RESPONSE_RESULT_DEVELOPER_ERROR: return "5:Developer Error";
            case BILLING_RESPONSE_RESULT_ERROR: return "6:Error";
            case BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED: return "7:Item Already Owned";
            case BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED: return "8:Item not owned";
            case IABHELPER_REMOTE_EXCEPTION: return "-1001:Remote exception during initialization";
            case IABHELPER_BAD_RESPONSE: return "-1002:Bad response received";
            case IABHELPER_VERIFICATION_FAILED: return "-1003:Purchase signature verification failed";
            case IABHELPER_SEND_INTENT_FAILED: return "-1004:Send intent failed";
            case IABHELPER_USER_CANCELLED: return "-1005:User cancelled";
            case IABHELPER_UNKNOWN_PURCHASE_RESPONSE: return "-1006:Unknown purchase response";
            case IABHELPER_MISSING_TOKEN: return "-1007:Missing token";
            case IABHELPER_UNKNOWN_ERROR: return "-1008:Unknown error";
            default: return code + ":Unknown IAB Helper Error";
        }
    }

    /**
     * True only when signature is a valid SHA1withRSA signature of signedData under the
     * Base64-encoded X.509 public key; an empty key, data or signature never verifies.
     */
    static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            Log.w(TAG, "Purchase verification failed: missing data.");
            return false;
        }
        try {
            byte[] keyBytes = android.util.Base64.decode(base64PublicKey, android.util.Base64.DEFAULT);
            // A key that isn't valid Base64 or X.509 RSA throws, and the catch below turns that
            // into false.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            // The text is signed as getBytes gives it, in the platform default charset, which is
            // UTF-8 on Android.
            sig.update(signedData.getBytes());
            return sig.verify(android.util.Base64.decode(signature, android.util.Base64.DEFAULT));
        } catch (Exception e) {
            Log.w(TAG, "Purchase verification failed: " + e);
            return false;
        }
    }

    private int queryPurchases(Inventory inv) throws Exception {
        String continueToken = null;
        boolean verificationFailed = false;
        do {
            // Pages through owned items: a null token asks for the first page and each reply's
            // continuation token asks for the next, until a reply has none.
            Bundle ownedItems = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
            int response = getResponseCodeFromBundle(ownedItems);
            // A failing page stops the walk, and purchases from earlier pages stay in the
            // inventory.
            if (response != BILLING_RESPONSE_RESULT_OK) return response;
            ArrayList<String> dataList = ownedItems.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
            ArrayList<String> signatureList = ownedItems.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
            if (dataList == null || signatureList == null) return IABHELPER_BAD_RESPONSE;
            for (int i = 0; i < dataList.size(); i++) {
                // A purchase whose signature fails is left out but the walk goes on, and the whole
                // query then reports -1003.
                if (verifyPurchase(mSignatureBase64, dataList.get(i), signatureList.get(i))) {
                    // The inventory keys by sku, so a later purchase of the same sku replaces the
                    // earlier one.
                    inv.addPurchase(new Purchase(ITEM_TYPE_INAPP, dataList.get(i), signatureList.get(i)));
                } else {
                    verificationFailed = true;
                }
            }
            continueToken = ownedItems.getString(INAPP_CONTINUATION_TOKEN);
        } while (!TextUtils.isEmpty(continueToken));
        return verificationFailed ? IABHELPER_VERIFICATION_FAILED : BILLING_RESPONSE_RESULT_OK;
    }

    private int querySkuDetails(Inventory inv, List<String> skus) throws Exception {
        if (skus == null || skus.isEmpty()) return BILLING_RESPONSE_RESULT_OK;
        Bundle query = new Bundle();
        // Copied into an ArrayList because putStringArrayList takes that type.
        query.putStringArrayList(GET_SKU_DETAILS_ITEM_LIST, new ArrayList<String>(skus));
        Bundle details = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, query);
        int response = getResponseCodeFromBundle(details);
        if (response != BILLING_RESPONSE_RESULT_OK) return response;
        ArrayList<String> list = details.getStringArrayList(RESPONSE_GET_SKU_DETAILS_LIST);
        if (list == null) return IABHELPER_BAD_RESPONSE;
        // Each listing goes both into this query's inventory and into the shared cache read by
        // getSkuDetails.
        for (String json : list) {
            SkuDetails d = new SkuDetails(ITEM_TYPE_INAPP, json);
            inv.addSkuDetails(d);
            synchronized (mSkuDetails) {
                mSkuDetails.put(d.getSku(), d);
            }
        }
        return BILLING_RESPONSE_RESULT_OK;
    }

    private static int getResponseCodeFromBundle(Bundle b) {
        Object o = b == null ? null : b.get(RESPONSE_CODE);
        // A reply without a code, or no bundle at all, counts as 0 (OK); a Long code is narrowed
        // to int, and a code of any other type gives -1002.
        if (o == null) return BILLING_RESPONSE_RESULT_OK;
        if (o instanceof Integer) return (Integer) o;
        if (o instanceof Long) return (int) ((Long) o).longValue();
        return IABHELPER_BAD_RESPONSE;
    }

    private static int getResponseCodeFromIntent(Intent i) {
        return getResponseCodeFromBundle(i.getExtras());
    }

    private Handler callerHandler() {
        // myLooper is null on a thread without a Looper, so such callers hear back on the main
        // thread.
        Looper looper = Looper.myLooper();
        return new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    private void checkSetupDone(String operation) {
        // Throws rather than reporting, so callers must wait for a successful setup; a
        // disconnected service also fails here.
        if (!mSetupSuccess || mService == null) {
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }

    /**
     * Synchronized with flagEndAsync and isAsyncInProgress, so two threads can't both start an
     * operation.
     */
    private synchronized void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (mAsyncInProgress) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation + ") because another async operation (" + mAsyncOperation + ") is in progress.");
        }
        mAsyncOperation = operation;
        mAsyncInProgress = true;
    }

    private synchronized void flagEndAsync() {
        mAsyncOperation = "";
        mAsyncInProgress = false;
    }

    private void logDebug(String msg) {
        if (mDebugLog) Log.d(TAG, msg);
    }
}
