// Stand-in for the cocos2d-x engine's Cocos2dxHelper: only runOnGLThread, through the activity.
package org.cocos2dx.lib;

public class Cocos2dxHelper {
    private static Cocos2dxActivity sActivity = null;

    static void init(Cocos2dxActivity activity) {
        sActivity = activity;
    }

    public static void runOnGLThread(Runnable runnable) {
        sActivity.runOnGLThread(runnable);
    }
}
