/*
 * Handles the sent-SMS broadcast: for the matching action it reads the destination number from the
 * intent and uses the broadcast result code to show a toast on success or log a failure. The
 * verification callbacks of SNSPaymentSendListener are empty.
 */
package com.games.snsutils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

class SMSSendResultReceiver extends BroadcastReceiver implements SNSPaymentSendListener {
	@Override
	public void onReceive(Context context, Intent intent) {
		String actionName = intent.getAction();
		if (actionName != null
				&& actionName.equals("MAXIS_SENT_SMS_ACTION")) {
			String phoneNum = intent.getStringExtra("KEY_PHONENUM");
			// Any code other than RESULT_OK only prints to stderr, with no toast.
			switch (getResultCode()) {
			case Activity.RESULT_OK:
				// 短信发送成功
				if (phoneNum.equals("23110")) {
					System.out.println("Send Message to " + phoneNum
							+ " success!");
					Toast.makeText(context, "send msg success.",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(context, "address error.",
							Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				System.err.println("Send Message to " + phoneNum + " fail!");
			}
		}
	}

	@Override
	public void onVerifyFailed(String result) {
	}

	@Override
	public void onVerifySuccess(boolean needLink, String param) {
	}

}
