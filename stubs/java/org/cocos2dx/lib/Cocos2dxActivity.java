// Stand-in for the cocos2d-x engine's Java activity (the engine is not part of this project): it
// loads the native game library named by the activity's "android.app.lib_name" meta-data, like
// the engine, and runs runOnGLThread work on one thread that stands for the GL thread, the main
// looper. There is no GL surface.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class Cocos2dxActivity extends Activity {
    private static final Handler glThread = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        onLoadNativeLibraries();
        super.onCreate(savedInstanceState);
        Cocos2dxHelper.init(this);
    }

    protected void onLoadNativeLibraries() {
        try {
            ActivityInfo info = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.getString("android.app.lib_name") != null) {
                System.loadLibrary(info.metaData.getString("android.app.lib_name"));
            }
        } catch (Throwable e) {
            Log.w("Cocos2dxActivity", "native library not loaded: " + e);
        }
    }

    public void runOnGLThread(Runnable runnable) {
        glThread.post(runnable);
    }
}
