/*
 * Tests purchases through SNSGoogleBillingHelper, with PlayBillingStandIn holding the Play
 * products, owned purchases and purchase-screen results, and server recording payment
 * verifications. startWithPlay, used by most tests, installs billing and adds coin1 before
 * startGame, then sends recharge_config and waits until coin1 has a price. A credit is a native
 * call to callLuaPurchaseCallbackNative with the item id, while a null argument marks a cancelled,
 * refused or failed purchase.
 */
package com.games.snsutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.android.vending.billing.PlayBillingStandIn;
import com.games.googleiap.Purchase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

import support.GameTest;
import support.TestGame;

public class BillingTest extends GameTest {
    /**
     * Only coin1 gets a Play product, so gem1's price stays null; the Quantity 50000 is what
     * getIAPItemCount reports.
     */
    private static final String ITEMS = "[{\"googleProductId\":\"coin1\",\"ItemName\":\"coin\",\"Price\":5,\"Quantity\":50000,\"BonusRate\":\"0\"},"
            + "{\"googleProductId\":\"gem1\",\"ItemName\":\"gem\",\"Price\":10,\"Quantity\":60,\"BonusRate\":\"0\"}]";

    private PlayBillingStandIn play;

    private void startWithPlay() throws Exception {
        play = TestGame.installPlayBilling();
        play.addProduct("coin1", "$4.99", 4990000, "USD", "50,000 coins");
        startGame();
        rechargeConfig();
        // set up, with the inventory query done
        TestGame.waitFor(() -> SNSGoogleBillingHelper.getHelper().getItemPrice("coin1") != null);
    }

    private void rechargeConfig() throws Exception {
        // ITEMS goes in as a JSON string inside params.info, so JSONObject.quote escapes its
        // quotes and brackets.
        helper.callJavaFunction("{\"cmd\":\"recharge_config\",\"params\":{\"info\":" + JSONObject.quote(ITEMS) + "}}");
    }

    /**
     * Each order id gets its own purchase token, "token-" plus the id, with purchaseState 0 and
     * the fixed signature "signature".
     */
    private Purchase purchase(String orderId) throws Exception {
        String json = new JSONObject().put("orderId", orderId).put("packageName", game.getPackageName()).put("productId", "coin1")
                .put("purchaseState", 0).put("purchaseToken", "token-" + orderId).toString();
        return new Purchase("inapp", json, "signature");
    }

    /**
     * Only exact matches count, so the null callback of a failed purchase adds nothing.
     */
    private static int credits(String itemID) {
        int n = 0;
        for (String call : TestGame.nativeCalls()) {
            if (call.equals("callLuaPurchaseCallbackNative(" + itemID + ")")) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void rechargeConfigStartsBillingAndPricesComeFromThePlayStore() throws Exception {
        startWithPlay();
        SNSGoogleBillingHelper billing = SNSGoogleBillingHelper.getHelper();
        assertEquals("$4.99", billing.getItemPrice("coin1"));
        // The amount is the micros figure scaled down by a million: 4990000 / 1000000 = 4.99.
        assertEquals(4.99, billing.getItemPriceAmountMicros("coin1"), 1e-9);
        assertEquals("USD", billing.getCurrencyCode("coin1"));
        assertNull(billing.getItemPrice("gem1"));
        assertEquals(50000, helper.getIAPItemCount("coin1"));
    }

    @Test
    public void withoutThePlayStoreBuyingIsDisabled() throws Exception {
        startGame();
        rechargeConfig();
        helper.callJavaFunction("{\"cmd\":\"buy_iap_item\",\"params\":{\"item_id\":\"com.slots.coin1\"}}");
        TestGame.waitFor(() -> ShadowAlertDialog.getLatestDialog() != null);
        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("IAP Purchase Disabled", shadowOf(alert).getTitle().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the disabled-purchase dialog still answers the game, with a null result.
        TestGame.waitFor(() -> TestGame.nativeCalled("callLuaPurchaseCallbackNative(null)"));
    }

    @Test
    public void purchaseScreenCancelledOrUnsignedFails() throws Exception {
        startWithPlay();
        helper.callJavaFunction("{\"cmd\":\"buy_iap_item\",\"params\":{\"item_id\":\"com.slots.coin1\"}}");
        PlayBillingStandIn.PurchaseScreenResult cancelled = play.takePurchaseScreenResult();
        // The first screen result is returned without completing a purchase, which the game sees
        // as a failure.
        TestGame.finishIntentSenderScreen(game, cancelled.resultCode, cancelled.data);
        TestGame.waitFor(() -> TestGame.nativeCalled("callLuaPurchaseCallbackNative(null)"));

        // paid, but the purchase's signature doesn't verify against the app's licence key
        org.robolectric.shadows.ShadowLog.clear();
        helper.buyIAPItem("coin1");
        // The next purchase is completed with a signature that won't verify; the screen then
        // reports RESULT_OK but the game still gets null.
        play.completeNextPurchase("GPA.1111-2222-3333-44444", "not-a-signature");
        PlayBillingStandIn.PurchaseScreenResult paid = play.takePurchaseScreenResult();
        assertEquals(Activity.RESULT_OK, paid.resultCode);
        TestGame.finishIntentSenderScreen(game, paid.resultCode, paid.data);
        TestGame.waitFor(() -> TestGame.nativeCalled("callLuaPurchaseCallbackNative(null)"));
        assertEquals(0, credits("coin1"));
        assertTrue(server.getPayments().isEmpty());
    }

    @Test
    public void verifiedPurchaseIsConsumedAndCreditedOnce() throws Exception {
        startWithPlay();
        server.setVerifyPayments(true);
        // Level 12 is set first so the payment record can carry it.
        helper.addGameResource(SNSConfigManager.RESOURCE_TYPE_LEVEL, 12);
        Purchase p = purchase("GPA.1234-5678-9012-34567");
        play.giveOwnedPurchase(p.getOriginalJson(), p.getSignature());
        SNSGoogleBillingHelper.getHelper().startVerifyOrder(p);
        // Both conditions are waited on together: one credit and the owned purchase consumed.
        TestGame.waitFor(() -> credits("coin1") == 1 && play.getOwnedCount() == 0);
        Map<String, String> pay = server.getPayments().get(0);
        assertEquals("coin1", pay.get("iapID"));
        assertEquals("GPA.1234-5678-9012-34567", pay.get("tid"));
        // The price is sent as 499, the Play price of 4.99 in hundredths, not the Price 5 from
        // ITEMS; totalPay below reads the same 499.
        assertEquals("499", pay.get("price"));
        assertEquals("12", pay.get("level"));
        assertTrue(TestGame.nativeCalled("setIapCollectNumberNative(coin1)"));
        assertEquals(499, helper.getExtraInfoInt("totalPay"));
        assertEquals(1, ((JSONArray) helper.getExtraInfo("iapList")).length());

        // the same order again: the duplicate guard credits nothing
        SNSGoogleBillingHelper.getHelper().onVerifyFailed(p.dumpToString());
        helper.onBuyIAPItem("coin1", 0, p.getOrderId());
        TestGame.advance(10);
        assertEquals(1, credits("coin1"));
    }

    @Test
    public void serverRejectionAndOfflineFallback() throws Exception {
        startWithPlay();
        Purchase rejected = purchase("GPA.0000-0000-0000-00001");
        play.giveOwnedPurchase(rejected.getOriginalJson(), rejected.getSignature());
        SNSGoogleBillingHelper.getHelper().startVerifyOrder(rejected);
        // The rejected order is still consumed, but nothing is credited.
        TestGame.waitFor(() -> play.getOwnedCount() == 0);
        assertEquals(0, credits("coin1"));

        // the server can't be reached: a Play order id ("GPA.") is credited and kept pending
        server.setDown(true);
        SNSGoogleBillingHelper.getHelper().startVerifyOrder(purchase("GPA.0000-0000-0000-00002"));
        TestGame.waitFor(() -> credits("coin1") == 1);
        // The credited order is saved under kGooglePendingOrders.
        assertTrue(config.getNSDefaultValue("kGooglePendingOrders").length() > 0);
        // an order id of another form is not
        SNSGoogleBillingHelper.getHelper().startVerifyOrder(purchase("12999763169054705758.1371079406387615"));
        TestGame.advance(100);
        // The wait on at least four server requests makes sure this last verify attempt has run
        // before the credit count is read.
        TestGame.waitFor(() -> server.getRequests().size() >= 4);
        TestGame.advance(100);
        assertEquals(1, credits("coin1"));
    }

    @Test
    public void pendingOrdersAreReplayedAtStart() throws Exception {
        // No product is added and the price wait is skipped; the pending order stored next is
        // replayed once recharge_config is sent.
        play = TestGame.installPlayBilling();
        startGame();
        Purchase left = purchase("GPA.9999-0000-0000-00003");
        config.setNSDefaultValue("kGooglePendingOrders", left.dumpToString());
        rechargeConfig();
        TestGame.waitFor(() -> credits("coin1") == 1);
        assertFalse(Purchase.importFromString(left.dumpToString()).dumpToString().contains(";;,;;"));
        assertNull(Purchase.importFromString("coin1;;,;;GPA.1"));
    }
}
