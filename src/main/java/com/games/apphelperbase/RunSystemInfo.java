/*
 * Gathers device and package details into one system_info message for native code. Any exception
 * while collecting returns null rather than a partial message.
 */
package com.games.apphelperbase;

import com.games.snsutils.SNSConfigManager;
import com.games.snsutils.SNSMiscUtil;

import java.util.Map;

class RunSystemInfo implements RunCmd {

	@Override
	public void run(Map<String, Object> m) {

	}

	@Override
	public String call(Map<String, Object> m) {
		try {
			SNSConfigManager cfgm = SNSConfigManager.getConfigManager();
			MapTool mp = new MapTool();
			mp.setCmd(NativeOut.nativeOutProtocol.system_info);
			mp.set("country", cfgm.getLocale());
			mp.set("iosVer", SNSMiscUtil.getOSVersion());
			mp.set("shortVer", cfgm.getPackageVersion());
			mp.set("clientVer", cfgm.getPackageVersionCode());
			mp.set("macAddr", cfgm.getLocalMacAddress());
			mp.set("deviceModel", SNSMiscUtil.getDeviceModel());
			mp.set("idfa", cfgm.getIDFA());
			mp.set("packName", cfgm.getPackageName());
			return mp.getJsonstr();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
}
