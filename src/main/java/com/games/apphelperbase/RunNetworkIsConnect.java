/*
 * Reports connectivity synchronously as a network_is_connect message: result is 1 when
 * SNSHttpHelper.checkNet passes on NativeIn's context, else 0. Exceptions yield null.
 */
package com.games.apphelperbase;

import com.games.snsutils.SNSHttpHelper;

import java.util.Map;

class RunNetworkIsConnect implements RunCmd {

	@Override
	public void run(Map<String, Object> m) {
		
	}

	@Override
	public String call(Map<String, Object> m) {
		try {
			boolean netConnect = SNSHttpHelper.checkNet(NativeIn.sContext);
			MapTool mp = new MapTool();
			mp.setCmd(NativeOut.nativeOutProtocol.network_is_connect);
			mp.set("result", netConnect ? 1 : 0);
			return mp.getJsonstr();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
}
