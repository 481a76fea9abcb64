/*
 * Command contract: run performs an action, and call returns a reply string or null.
 */
package com.games.apphelperbase;

import java.util.Map;

interface RunCmd {
	static final String TAG = "RunCmd";
	
	abstract void run(Map<String,Object> m);
	
	abstract String call(Map<String,Object> m);
}
