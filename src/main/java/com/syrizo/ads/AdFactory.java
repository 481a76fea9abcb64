package com.syrizo.ads;

import android.app.Application;

import com.syrizo.ads.cfg.AdsCfg;
import com.syrizo.ads.platforms.SuperMADExecutorFactory;
import com.syrizo.ads.platforms.base.AdExecutor;

import java.util.HashMap;

public class AdFactory {

    private Application mApplication;

    /**
     * Maps "platform_type" keys to executor classes; registering the same pair again replaces the
     * earlier class.
     */
    public HashMap<String,Class> mCreaters = new HashMap<>();

    public      void initialize(Application application){
        mApplication = application;
        new SuperMADExecutorFactory().register(application);
    }

    public boolean exist(String adName,String adClass){
        String key = getUniqueKey(adName,adClass);
        return mCreaters.containsKey(key);
    }

    private static AdFactory _Factory;
    public static AdFactory getInstance(){
        if(_Factory == null){
            _Factory = new AdFactory();
        }
        return _Factory;
    }

    public AdExecutor getAdExecutor( AdsCfg.AdInfo ad){
        return getAdExecutor(ad.mPlatformName,ad.mType);
    }

    /**
     * Builds a new executor on every call. An unregistered pair, or a class that cannot be
     * instantiated, returns null because the exception is dropped.
     */
    public AdExecutor getAdExecutor(String adName,String adClass){

        String key = getUniqueKey(adName,adClass);

        mCreaters.containsKey(key);
        Class creater = mCreaters.get(key) ;

        AdExecutor executor = null;
        try {
             executor = (AdExecutor)creater.newInstance();
        }catch (Exception e){

        }
        return executor;
    }

    public void registerCreater(String adName, String adClass, Class creater){
        String key = getUniqueKey(adName,adClass);
        mCreaters.put(key,creater);
    }

    /**
     * For example, "admob" and "banner" give "admob_banner".
     */
    private String getUniqueKey(String adName,String adClass){
        return adName+"_"+adClass;
    }
}
