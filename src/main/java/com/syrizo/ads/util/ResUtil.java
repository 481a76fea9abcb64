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
     * The first call fixes the application context, resources and package name. Contexts passed
     * later are ignored.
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

    /**
     * getIdentifier returns 0 when no resource of that name and type exists in the app package.
     * Callers should treat 0 as not found.
     */
    public int drawable(String name){
        return mResources.getIdentifier(name,"drawable", mPackageName);
    }

    public int layout(String name){
        return mResources.getIdentifier(name,"layout", mPackageName);
    }

    public int id(String name){
        return mResources.getIdentifier(name,"id", mPackageName);
    }

    public @StyleableRes
    int styleable(String name) {
        return mResources.getIdentifier(name,"styleable", mPackageName);
    }

    public int color(String name) {
        return mResources.getIdentifier(name,"color", mPackageName);
    }
}
