/*
 * Runs in-app billing through IabHelper and sends each purchase to a server verification step
 * before it is granted. startGoogleBillingService must be called first: it builds the IabHelper
 * and its listeners, and a successful setup queries inventory, which passes each owned purchase to
 * startVerifyOrder. Results come back through onVerifySuccess or onVerifyFailed. Success may save
 * the purchase as a pending order and then consumes it, and the consume callback runs
 * processPendingOrder, which grants saved orders the game has not yet recorded. Pending orders are
 * kept in config storage as one delimited string, which savePendingOrder and processPendingOrder
 * both read and write.
 */
package com.games.snsutils;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;

import com.games.googleiap.IabHelper;
import com.games.googleiap.IabResult;
import com.games.googleiap.Inventory;
import com.games.googleiap.Purchase;

import java.util.ArrayList;
import java.util.List;

public class SNSGoogleBillingHelper implements SNSPaymentSendListener {
    /**
     * Request code passed to launchPurchaseFlow; the activity result for that flow has to be
     * routed back through handleActivityResult.
     */
    public static final int IAP_REQUEST = 10001;
    private Activity mainActivity = null;
    private SNSConfigManager mgr = null;
    /**
     * Shared instance; onDestroy sets it back to null so that the next getHelper call builds a new
     * one.
     */
    private static SNSGoogleBillingHelper helper = null;
    private IabHelper mHelper = null;
    /**
     * These three listeners stay null until startGoogleBillingService assigns them.
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = null;
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = null;
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = null;
    private ArrayList<String> mOrderIDList = null;

    public SNSGoogleBillingHelper(){
        this.mgr = SNSConfigManager.getConfigManager();
    }

    /**
     * Creates the instance on first use, or again after onDestroy has cleared it.
     */
    public static SNSGoogleBillingHelper getHelper(){
        if(SNSGoogleBillingHelper.helper == null)
            SNSGoogleBillingHelper.helper = new SNSGoogleBillingHelper();
        return SNSGoogleBillingHelper.helper;
    }

    private void log(String log){
            Log.d(SNSConfigManager.getConfigManager().getPackageID(), log);
    }

    /**
     * Compares against the game's stored transaction IDs and answers true when the ID is already
     * recorded.
     */
    public boolean isOrderExist(String orderID){
        SNSConfigManager mgr = SNSConfigManager.getConfigManager();
        SNSGameDataListener gameData = mgr.getGameDataListener();
        ArrayList<String>  orderIDList = gameData.getStoredTransactionIDList();

        // With no stored list, every order counts as new, even one with an empty ID.
        if(orderIDList == null)return false;

        // A null or empty ID counts as existing, so processPendingOrder and onVerifyFailed never
        // grant such a purchase.
        if(orderID==null || orderID.equals("")) return true;

        for (String hasOrderID: orderIDList) {
            if(orderID != null && orderID.length() > 0 && hasOrderID.compareTo(orderID) == 0)
                return true;
        }
        return false;
    }

    public void startGoogleBillingService(Activity context){
        // The activity is kept because buyItem later launches the purchase flow from it.
        mainActivity = context;

        SNSConfigManager configMgr = SNSConfigManager.getConfigManager();
        String base64EncodedPublicKey=  configMgr.getGameDataListener().getGoogleLicenseKey();

        mHelper = new IabHelper(mainActivity, base64EncodedPublicKey);
        mHelper.enableDebugLogging(SNSConfigManager.DEBUG_MODE);


        mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                log("Query inventory finished.");

                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null) return;

                // Is it a failure?
                if (result.isFailure() ) {
                    log("Failed to query inventory: " + result);
                    // Pending orders are still processed on failure, so saved orders get granted
                    // even when the inventory is unavailable.
                    processPendingOrder();
                    return;
                }

                log("Query inventory was successful.");

                List<Purchase> purchaseList = inventory.getAllPurchases();
                SNSGameDataListener gameData = SNSConfigManager.getConfigManager().getGameDataListener();
                for (com.games.googleiap.Purchase p : purchaseList) {
                    // Owned purchases that have not been consumed are verified again here; each
                    // later success consumes them.
                    startVerifyOrder(p);
                }

                log("Initial inventory query finished; enabling main UI.");
                processPendingOrder();
            }
        };

        mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
            public void onIabPurchaseFinished(IabResult result, com.games.googleiap.Purchase purchase)
            {
                log("Purchase finished: " + result + ", purchase: " + purchase);

                // if we were disposed of in the meantime, quit.
                if (mHelper == null) return;

                if (result.isFailure()) {
                    // 7: item already owned, so re-query to pick up the unconsumed purchase
                    if(result.getResponse() == 7){
                        queryInventory();;
                    }
                    // The fail callback runs for every failure, including code 7 after the
                    // re-query has been started.
                    SNSConfigManager.getConfigManager().getGameDataListener().onBuyIAPItemFail();
                    return;
                }

                log("Purchase successful.");
                startVerifyOrder(purchase);
            }
        };

        mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
            public void onConsumeFinished(com.games.googleiap.Purchase purchase, IabResult result) {
                log("Consumption finished. Purchase: " + purchase + ", result: " + result);

                if (result.isSuccess()) {
                    log("Consumption successful. Provisioning.");
                }
                else {
                    log("Error while consuming: " + result);
                }

                // Runs whether consumption worked or not, so the saved order is granted either
                // way.
                processPendingOrder();
            }
        };

        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result)
            {
                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    log("Problem setting up in-app billing: " + result);
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null) return;

                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                log("Setup successful. Querying inventory.");
                queryInventory();
            }
        });
    }

    public void queryInventory(){
        // Quits without doing anything before setup succeeds, after disposal, or while another
        // async IabHelper call is running, because IabHelper runs only one at a time.
        if(mHelper == null || !mHelper.isSetupSuccess() || mHelper.isAsyncInProgress())return;

        List<String> skuList = null;
        SNSGameDataListener gameDataListener = SNSConfigManager.getConfigManager().getGameDataListener();
        if(gameDataListener != null)
            skuList = gameDataListener.getIAPItemIDList();
        if(skuList == null)
            log("queryInventory:skuList is null");
        else
            log("queryInventory:skuList size:" + skuList.size());

        try {
            // The result arrives in mGotInventoryListener. If another async call started in the
            // meantime, the exception is only printed and no query runs.
            mHelper.queryInventoryAsync(true, skuList, null, mGotInventoryListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
        }
    }

    public void buyItem(String itemID){
        // When setup has not succeeded, an alert is shown instead, and pressing its first button
        // reports the purchase as failed.
        if(mHelper.isSetupSuccess() ==  false){
            SNSDialogListener ls = new SNSDialogListener() {
                @Override
                public void onButtonClick(int buttonIndex) {
                    if(buttonIndex == 0)
                        SNSConfigManager.getConfigManager().getGameDataListener().onBuyIAPItemFail();
                }
            };
            String buttonStr[] = {mgr.getLocalizedString("OK")};
            mgr.showAlertDialog(mgr.getLocalizedString("IAP Purchase Disabled"),mgr.getLocalizedString("Your account can't buy IAP items now, Please try again later."),buttonStr,ls);
        }else{
            try {
                // The result reaches mPurchaseFinishedListener only once handleActivityResult
                // passes on the activity result for IAP_REQUEST.
                mHelper.launchPurchaseFlow(mainActivity, itemID, IAP_REQUEST, mPurchaseFinishedListener);
            } catch (IabHelper.IabAsyncInProgressException e) {
                e.printStackTrace();
                SNSConfigManager.getConfigManager().getGameDataListener().onBuyIAPItemFail();
            }
        }
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data){
        log("onActivityResult(" + requestCode + "," + resultCode + "," + data);
        // Returns false after onDestroy, so the caller knows the result was not consumed.
        if (mHelper == null) return false;
        return  mHelper.handleActivityResult(requestCode, resultCode, data);
    }

    public void onDestroy(){
        try {
            if(mHelper != null) {
                // mHelper is set to null after disposal; the listeners check for that and stop if
                // a callback arrives late.
                mHelper.dispose();
                mHelper = null;
            }
            helper = null;
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
        }
    }

    public String getItemPrice(String item){
        com.games.googleiap.SkuDetails skuDetails = mHelper.getSkuDetails(item);
        if(skuDetails == null) return null;
        return skuDetails.getPrice();
    }

    public double getItemPriceAmountMicros(String item){
        com.games.googleiap.SkuDetails skuDetails = mHelper.getSkuDetails(item);
        // An unknown item yields 0.0 rather than an error.
        if(skuDetails == null) return 0.00;
        double retValue = skuDetails.getPriceAmountMicros();
        // Converts micros into currency units; for example, 990000 micros becomes 0.99.
        retValue = retValue/1000000.00;
        return  retValue;
    }

    public String getCurrencyCode(String item){
        com.games.googleiap.SkuDetails skuDetails = mHelper.getSkuDetails(item);
        if(skuDetails == null) return null;
        return skuDetails.getPriceCurrencyCode();
    }

    public void savePendingOrder(com.games.googleiap.Purchase purchase){
        String receipt = purchase.dumpToString();
        SNSConfigManager config = SNSConfigManager.getConfigManager();
        String key = "kGooglePendingOrders";
        String pendingOrder = config.getNSDefaultValue(key);
        if(pendingOrder != null){
            // Receipts are appended with the ";;,;;" separator; processPendingOrder splits on the
            // same string, so the two must match.
            pendingOrder += ";;,;;" + receipt;
        }else pendingOrder = receipt;

        config.setNSDefaultValue(key,pendingOrder);
    }

    public void processPendingOrder(){
        log("processPendingOrder");
        String key = "kGooglePendingOrders";
        String pendingOrder = mgr.getNSDefaultValue(key);

        // Does nothing when nothing is stored or the stored value is empty.
        if(pendingOrder == null || pendingOrder.length() == 0) return;
        String[] orderArray = pendingOrder.split(";;,;;");
        SNSGameDataListener gameData = SNSConfigManager.getConfigManager().getGameDataListener();

        String updatePendingOrder = null;
        for(int i = 0; i < orderArray.length; i++){
            // Empty pieces and receipts that fail to parse are skipped, and they are dropped when
            // the value is rewritten below.
            if(orderArray[i].length() == 0) continue;
            com.games.googleiap.Purchase purchase = com.games.googleiap.Purchase.importFromString(orderArray[i]);
            if(purchase == null) continue;
            String orderID = purchase.getOrderId();
            // Only orders the game has not recorded are kept; recorded ones are left out of the
            // rewritten value.
            if(isOrderExist(purchase.getOrderId()) == false){
                log("process order #" + purchase.getOrderId());
                if(updatePendingOrder == null) updatePendingOrder = orderArray[i];
                else updatePendingOrder += ";;,;;" + orderArray[i];
                // The order is granted with price 0. Until its ID shows up in the stored
                // transaction list, each later run grants it again.
                gameData.onBuyIAPItem(purchase.getSku(), 0, orderID );
                logTransactionToAnalytics(purchase);
            }else{
                log("order #" + purchase.getOrderId() + " ok");
            }
        }
        // Example: stored "A;;,;;B", where only A is recorded, grants B and stores "B"; if every
        // order is recorded, "" is stored.
        if(updatePendingOrder == null) updatePendingOrder = "";
        mgr.setNSDefaultValue(key, updatePendingOrder);

    }

    public void logTransactionToAnalytics(com.games.googleiap.Purchase purchase){
    }

    public void startVerifyOrder(com.games.googleiap.Purchase purchase){
        //start verify phase
        String orderSignature = purchase.getOriginalJson();
        String signature = purchase.getSignature();
        String receipt = purchase.getToken();

        SNSGameDataListener gameDataListener = SNSConfigManager.getConfigManager().getGameDataListener();
        String dumpStr = purchase.dumpToString();
        // The price comes from the game's own table for the SKU, not from the store.
        int price = gameDataListener.getIAPItemPriceInt(purchase.getSku());
        // The request gets this helper as its listener along with the purchase's dump string, so
        // that onVerifySuccess and onVerifyFailed can rebuild the purchase.
        SNSPaymentSendRequest req = new SNSPaymentSendRequest(this,dumpStr);
        req.start(purchase.getSku(), purchase.getOrderId(), price, orderSignature, signature, receipt);
    }

    //implements SNSPaymentSendListener
    @Override
    public void onVerifySuccess(boolean should_save,String dumpStr) {
        //save receipt
        SNSGameDataListener gameData = SNSConfigManager.getConfigManager().getGameDataListener();
        // Without a dump string there is no purchase to rebuild, so nothing is saved or consumed.
        if(dumpStr == null) return;
        final com.games.googleiap.Purchase purchase = com.games.googleiap.Purchase.importFromString(dumpStr);
        // The purchase is saved before consumption, so processPendingOrder can grant it once
        // consumption finishes.
        if(should_save) savePendingOrder(purchase);

        //consume item
        new Thread() {
            @Override
            public void run() {
                // Consumption runs on a new thread that gets its own message loop; the wrapping
                // listener forwards the result to mConsumeFinishedListener.
                Looper.prepare();
                try {
                    mHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
                        public void onConsumeFinished(Purchase p, IabResult result) {
                            mConsumeFinishedListener.onConsumeFinished(p, result);
                            // Stopping the loop lets Looper.loop return, which ends the thread.
                            Looper.myLooper().quit();
                        }
                    });
                } catch (IabHelper.IabAsyncInProgressException e) {
                    e.printStackTrace();
                    // Returns before the loop starts, so the thread ends without consuming the
                    // purchase.
                    return;
                }
                Looper.loop();
            }
        }.start();

    }

    @Override
    public void onVerifyFailed(String dumpStr){
        SNSGameDataListener gameData = SNSConfigManager.getConfigManager().getGameDataListener();
        if(dumpStr == null) return;
        com.games.googleiap.Purchase purchase = com.games.googleiap.Purchase.importFromString(dumpStr);
        // The purchase is granted here only when it is not yet recorded and the part of the order
        // ID before the first "." equals game config parameter 1.
        String accountRole = gameData.getGameConfigParam(1);
        String orderID = purchase.getOrderId();
        String goodsPrefix = "";
        if(orderID != null && orderID.length() > 0 && orderID.indexOf(".") > -1)
            goodsPrefix = orderID.substring(0, orderID.indexOf("."));
        if(!isOrderExist(purchase.getOrderId()) && goodsPrefix.equals(accountRole)) {
            savePendingOrder(purchase);
            gameData.onBuyIAPItem(purchase.getSku(), 0, orderID);
            logTransactionToAnalytics(purchase);
        }

    }
}
