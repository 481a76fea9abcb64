/*
 * Reports whether a cached file at the given path is still usable, as a check_file_exists message
 * with exists 0 or -1.
 */
package com.games.apphelperbase;

import android.util.Log;

import com.games.snsutils.SNSConfigManager;

import java.io.File;
import java.util.Map;

/**
 * 检测文件(图片)是否存在本地
 *
 */
class RunCheckPathExist implements RunCmd {

	@Override
	public void run(Map<String, Object> m) {

	}

	@Override
	public String call(Map<String, Object> m) {
		Log.i(TAG,"call-map:"+m.get("cmd"));
		int success = -1;
		String path = m.get("path").toString();
		File f = new File(path);
		if (f.exists()) {
			//超过3天的规定就重新下载
			SNSConfigManager cfgm = SNSConfigManager.getConfigManager();
			long lastTime = f.lastModified() / 1000;
			// Fresh means modified within three days (259200 seconds) of getCurrentTime, compared
			// in seconds. A missing file or an older one reports -1.
			if (lastTime >= cfgm.getCurrentTime() - 24 * 60 * 60 * 3) {
				success = 0;
				cfgm.logErrorInfo("no need to reload icon of #"+path);
			}
						
		}
		
		try {
			MapTool mp = new MapTool();
			mp.setCmd(NativeOut.nativeOutProtocol.check_file_exists);
			mp.set("exists", success);

			return mp.getJsonstr();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
}
