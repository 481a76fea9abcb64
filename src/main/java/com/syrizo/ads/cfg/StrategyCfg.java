package com.syrizo.ads.cfg;

/**
 * How AdStrategyMgr orders slots of equal priority ("priority_mode" of the config).
 */
public class StrategyCfg {
    private static StrategyCfg _instance;
    /**
     * Set by SyrizoCfg.init; an empty or unknown mode keeps load order.
     */
    public String mPriorityMode = "";

    public static StrategyCfg instance() {
        if (_instance == null) {
            _instance = new StrategyCfg();
        }
        return _instance;
    }
}
