/*
 * Game-specific subclass of the shared helper base, used as a lazily created singleton through
 * getHelper. Its constructor writes default flags into SNSConfigManager's static fields, so code
 * reading them after the first getHelper call sees these values. Config lookups fall back to a
 * fixed per-key table when the base returns null.
 */
package com.games.apphelper;

import com.games.apphelperbase.SNSGameHelperBase;
import com.games.snsutils.SNSConfigManager;
import com.games.snsutils.SNSGetGiftRequest;

public final class SNSGameHelper extends SNSGameHelperBase {

	/**
	 * Singleton instance, created by the first getHelper call.
	 */
	static protected SNSGameHelper gHelper = null;

	// ------------------------------------------------------------------------------
	// Static Methods
	// ------------------------------------------------------------------------------
	public static SNSGameHelper getHelper() {
		if (gHelper == null)
			gHelper = new SNSGameHelper();
		return gHelper;
	}

	// ----------------------------------------------------------------
	public SNSGameHelper() {
		super();
		// -------------------------------------------------------------
		// 这里设置默认值
		SNSConfigManager.PLATFORM_CURRENT = 0;
		SNSConfigManager.AMAZON_GAMECIRCLE_USE = false;
		SNSConfigManager.DEVICE_KINDLE_HD_CURRENT = 0;

		SNSConfigManager.DEBUG_MODE = false;
	}

	@Override
	public String getGameConfigParam(int key) {
		// Base values take precedence; only keys the base leaves null reach this table. For
		// example, key 2 gives "30" when PLATFORM_CURRENT is 1 and "20" otherwise, and an unlisted
		// key such as 4 returns null.
		String sRet = super.getGameConfigParam(key);
		if (sRet != null) {
			return sRet;
		}

		if (key == 1) {
			return "GPA";
		} else if (key == 2) {
			if (SNSConfigManager.PLATFORM_CURRENT == 1) {
				return "30";
			} else {
				return "20";
			}
		} else if (key == 3) {
			return "topnewslotscasino";
		} else if (key == 5) {
			return "titanslotsii";
		} else if (key == 7) {
			return "TitanSlotsII";
		}
		return null;
	}

	// ----------------------------------------------------------------
	@Override
	public String getGoogleLicenseKey() {
		// Rebuilds the key text by XORing each int with 100 and then 126 (together 26) and casting
		// the result to char.
		StringBuffer buf = new StringBuffer();
		// 经过异或编码的 Google Play 许可证公钥
		int nKeys[] = { /* YOUR_ENCODED_LICENSE_KEY */ };

		for (int k = 0; k < nKeys.length; k++) {
			buf.append((char) (nKeys[k] ^ 100 ^ 126));
		}
		return buf.toString();
	}

	// ------------------------------------------------------------------------------
	// 系统功能
	// ----------------------------------------------------------------
	public void promptForGiftCode() {
		// When PLATFORM_CURRENT is 14 the prompt is skipped entirely.
		if (SNSConfigManager.PLATFORM_CURRENT == 14)
			return;
		
		// The prompt shows UI, so it is posted to the UI thread.
		runOnUIThread(new Runnable() {
			public void run() {
				SNSGetGiftRequest.promptForGiftCode();
			}
		});
	}

	@Override
	public void noticeLoginStateAPUS() {

	}
};
