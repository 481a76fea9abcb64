/*
 * Classifies the device's SIM by matching the subscriber ID's leading digits against fixed
 * operator codes, returning one of the SIMTYPE constants or 0, and also exposes the line-1 number.
 * Both queries go through the TelephonyManager fetched once in the constructor.
 */
package com.games.snsutils;

import android.content.Context;
import android.telephony.TelephonyManager;

public class SIMCardInfo {
	public static final int SIMTYPE_CHINA_MOBILE = 1;
	public static final int SIMTYPE_CHINA_UNICOM = 2;
	public static final int SIMTYPE_CHINA_TELECOM = 3;
	public static final int SIMTYPE_MALAYSIA_MAXIS = 4;

	private TelephonyManager telephonyManager;
	/**
	 * Set by each getProviderType call; stays null until then, or when no subscriber ID is
	 * available.
	 */
	private String IMSI;

	public SIMCardInfo(Context context) {
		telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public int getProviderType() {
		int type = 0;
		IMSI = telephonyManager.getSubscriberId();
		// A null ID ends the lookup with 0 before the prefix checks, which would otherwise throw
		// on startsWith.
		if (IMSI == null)
			return type;
		System.out.println(telephonyManager.getSimOperator());
		System.out.println(telephonyManager.getSimOperatorName());
		System.out.println(telephonyManager.getSimState());
		
		// Branches are tested in order and the first match wins; for example, an ID starting 46001
		// fails the first test and yields 2, while an unlisted prefix leaves type at 0.
		if (IMSI.startsWith("46000") || IMSI.startsWith("46002")
				|| IMSI.startsWith("46007")) {
			// 中国移动
			type = SIMTYPE_CHINA_MOBILE;
		} else if (IMSI.startsWith("46001")) {
			// 中国联通
			type = SIMTYPE_CHINA_UNICOM;
		} else if (IMSI.startsWith("46003")) {
			// 中国电信
			type = SIMTYPE_CHINA_TELECOM;
		} else if (IMSI.startsWith("50212") || IMSI.startsWith("50217")) {
			// 502 - MCC（马来西亚）
			// 12 - MNC（Maxis）
			type = SIMTYPE_MALAYSIA_MAXIS;
		}
		return type;
	}
	
	public String getNativePhoneNumber() {
		// Return the phone number string for line 1, for example, the MSISDN for a GSM phone.
		// Return null if it is unavailable.
		return telephonyManager.getLine1Number();
	}
}
