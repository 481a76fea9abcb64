/*
 * Maps resource names to integer ids at run time for the host app. It uses one process-wide
 * instance that holds the application context's Resources and the package name from the first
 * getInstance call. Lookups through getIdentifier return 0 for an unknown name.
 */
package com.syrizo.ads.util;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.StyleableRes;

public class ResUtil {

    private Context mAppContext = null;
    private Resources mResources = null;
    private String mPackageName = null;
    private static ResUtil _instance = null;

    /**
     * Later calls ignore their context, so the first caller decides which package is searched.
     */
    public static ResUtil getInstance(Context context){
        if(_instance == null){
            _instance = new ResUtil();
            _instance.mAppContext =  context.getApplicationContext();
            _instance.mResources = _instance.mAppContext.getResources();
            _instance.mPackageName = context.getPackageName();
        }

        return _instance;
    }

    public int drawable(String name){
        return mResources.getIdentifier(name,"drawable", mPackageName);
    }

    public int layout(String name){
        return mResources.getIdentifier(name,"layout", mPackageName);
    }

    public int id(String name){
        return mResources.getIdentifier(name,"id", mPackageName);
    }

    /**
     * Styleables are not looked-up resources, so the index is read from the app's R.styleable;
     * 0 when there is none of that name.
     */
    public @StyleableRes
    int styleable(String name) {
        try {
            // Reads the static int field with this name from the nested class R$styleable of the
            // package, so an attribute entry such as "MyView_color" yields that attribute's index.
            return Class.forName(mPackageName + ".R$styleable").getField(name).getInt(null);
        } catch (Exception e) {
            return 0;
        }
    }

    public int color(String name) {
        return mResources.getIdentifier(name,"color", mPackageName);
    }
}
