/*
 * Sells items by sending a premium text message. buyItem checks the item's price through the game
 * data listener and the SIM provider type, then asks the player to confirm in a dialog. On
 * confirmation it builds a message from a configured prefix, the item ID and the current user ID,
 * and hands it to sendSMS. sendSMS sends the message to PHONENUM with a one-shot pending intent
 * that carries the number and item ID for the result receiver registered in init. getHelper
 * returns one shared instance, and init must run before buyItem because simCardInfo and activity
 * are set there.
 */
package com.games.snsutils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.telephony.SmsManager;
import android.widget.Toast;

public class SNSMaxisBillingHelper extends SNSPluginBase implements SNSPaymentSendListener
{
	public final static String			PHONENUM					= "23110";
	public final static String     	KEY_PHONENUM ="KEY_PHONENUM";
	public final static String			SENT_SMS_ACTION				= "MAXIS_SENT_SMS_ACTION";
	public static final String			KEY_ITEMID					="KEY_ITEMID";
	public static final int			REQUEST_COUNT				= 30;
	private static SNSMaxisBillingHelper smsHelper                  = null;
    private Activity          activity                    = null;
    private String urlPath="http://billing.example/mo/charge";
    /**
     * Creates the shared instance on the first call; every later call returns that same object.
     */
    public static SNSMaxisBillingHelper getHelper() {
        if (smsHelper == null) {
            smsHelper = new SNSMaxisBillingHelper();
        }
        return smsHelper;
    }
	private SMSSendResultReceiver		mSMSReceiver				= new SMSSendResultReceiver();
	private IntentFilter				mSMSResultFilter			= new IntentFilter();
	SIMCardInfo 						simCardInfo					= null;

    /**
     * Sets the activity used for the pending intent and for toasts, and creates simCardInfo, which
     * buyItem reads. Calling buyItem before this fails on the null simCardInfo.
     */
    public void init(final Activity activity)
    {
       this.activity = activity;
	   simCardInfo = new SIMCardInfo(this.activity);
		//注册监听短信发送结果
	   this.activity.registerReceiver(mSMSReceiver, mSMSResultFilter);
	}

    private void reportToStatPayment(String paymentInfo) {

    }

	/**
	 * Returns true once the send request reaches SmsManager, not when the message is delivered.
	 * The outcome arrives later as a SENT_SMS_ACTION broadcast carrying the KEY_PHONENUM and
	 * KEY_ITEMID extras. Any exception is printed and yields false.
	 */
	public boolean sendSMS(final String itemId,final String numberStr,final String sms)
	{
		boolean res=false;
		try {
			SmsManager smsManager=SmsManager.getDefault();
			Intent sentIntent=new Intent(SENT_SMS_ACTION);
			sentIntent.putExtra(KEY_PHONENUM,numberStr);
			sentIntent.putExtra(KEY_ITEMID,itemId);
			PendingIntent mSendPI = PendingIntent.getBroadcast(activity, 0, sentIntent,
					PendingIntent.FLAG_ONE_SHOT);
			smsManager.sendTextMessage(numberStr, null, sms, mSendPI, null);
			res=true;
		}catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return res;
	}

    /**
     * Set whenever buyItem opens a dialog and cleared only by that dialog's button handler, so
     * repeated buy calls are ignored while a dialog is up.
     */
    private boolean	isDialogShowing = false;
    public SNSMaxisBillingHelper() {
        super();
    }
	public void onVerifyFailed(String paycode)
	{

	}
	public void onVerifySuccess(boolean isFirstBuy, String paycode)
	{

	}

    public void buyItem(final String itemID){
		if(isDialogShowing){
			// 防止重复调用
			return;
		}
		isDialogShowing = true;
        final SNSConfigManager mgr = SNSConfigManager.getConfigManager();
        final SNSGameDataListener lsn = mgr.getGameDataListener();
		int salePrice = lsn.getIAPItemPriceInt(itemID);
		// Items priced above 50 are not sold here: for example, a price of 60 shows the "Coming
		// soon!" dialog and ends the purchase.
		if(salePrice > 50){
			SNSConfigManager.getConfigManager().showAlertDialog("Promotion", "Coming soon!", new String[]{"OK"}, new SNSDialogListener() {
				@Override
				public void onButtonClick(int index)
				{
					isDialogShowing = false;
				}
			});
		}else {
			// Only provider type 4 may continue. Any other type gets an alert and returns, and the
			// alert's button clears isDialogShowing.
			if (4 != simCardInfo.getProviderType()) {
				SNSConfigManager.getConfigManager().showAlertDialog("Promotion", "Reload is only allowed for Maxis User!", new String[]{"OK"}, new SNSDialogListener() {
					@Override
					public void onButtonClick(int index) {
						isDialogShowing = false;
					}
				});
				return;
			}

			String itemName = lsn.getIAPItemName(itemID);
			// The item type is looked up by the item's name, while the count is looked up by its
			// ID.
			int itemType = lsn.getIAPItemType(itemName);
			int itemCount = lsn.getIAPItemCount(itemID);

			SNSDialogListener dialogHandler = new SNSDialogListener() {
				public void onButtonClick(int index) {
					isDialogShowing = false;
					// Index 0 is the OK button. Cancel only clears the flag and sends nothing.
					if (index == 0) {
						String msg = lsn.getGameConfigParam(5);
						String USERID = mgr.getCurrentUserID();
						// A missing, empty or "0" user ID stops the purchase with a toast before
						// any message is sent.
						if (USERID == null || USERID.length() == 0 || "0".equals(USERID)) {
							Toast.makeText(activity.getApplicationContext(), "userid: 0.", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // For example, prefix "BUY", item ID "gold10" and user "123" give "BUY coin10
                    // 123". Every "gold" in the ID becomes "coin".
                    msg = msg + " " + itemID.replace("gold", "coin") + " " + USERID;
                    if (sendSMS(itemID, PHONENUM, msg)) {
                        // Polling waits ten seconds after a successful send request and then calls
                        // requestServerBuyResult with REQUEST_COUNT. The no-argument Handler binds
                        // to the current thread's looper.
                        Handler mainHandler = new Handler();
						mainHandler.postDelayed(new Runnable() {
                            public void run() {
                                requestServerBuyResult(REQUEST_COUNT);
                            }
                        }, 10 * 1000);
                    }
                }
            }
        };
		// The label defaults to the CoinName1 text. Type 2 switches it to CoinName2, and counts
		// above 1 pass it through getPluralWord.
		String itemTypeStr = mgr.getLocalizedString("CoinName1", "coin");
			if (itemType == 2) {
				itemTypeStr = mgr.getLocalizedString("CoinName2", "gem");
			}
			if (itemCount > 1) {
				itemTypeStr = SNSStringUtil.getPluralWord(itemTypeStr, itemCount);
			}

        // The message shows salePrice after "RM", then the count and the label built above, for
        // example "You will purchase RM5 for 100 " followed by that label.
        SNSConfigManager.getConfigManager().showAlertDialog("Promotion", String.format("You will purchase RM%s for %s %s!", salePrice,itemCount, itemTypeStr), new String[]{"OK", "Cancel"}, dialogHandler);
    }
	}

	public void requestServerBuyResult(final int pendingCount) {
	}
}
