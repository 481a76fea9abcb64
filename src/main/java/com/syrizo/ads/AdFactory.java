/*
 * Maps a platform name and ad type to an executor class and builds a fresh executor from that
 * class on request. initialize hands the application to SuperMADExecutorFactory, which fills the
 * map through registerCreator, so lookups should follow it. The map lives in one shared instance
 * from getInstance.
 */
package com.syrizo.ads;

import android.app.Application;

import com.syrizo.ads.cfg.AdsCfg;
import com.syrizo.ads.platforms.SuperMADExecutorFactory;
import com.syrizo.ads.platforms.base.AdExecutor;

import java.util.HashMap;

public class AdFactory {

    private Application mApplication;

    /**
     * Keyed by getUniqueKey; registering the same platform and type again replaces the earlier
     * class.
     */
    public HashMap<String,Class> mCreators = new HashMap<>();

    /**
     * The application is kept in mApplication, which nothing here reads again.
     */
    public      void initialize(Application application){
        mApplication = application;
        new SuperMADExecutorFactory().register(application);
    }

    public boolean exist(String adName,String adClass){
        String key = getUniqueKey(adName,adClass);
        return mCreators.containsKey(key);
    }

    private static AdFactory _Factory;
    /**
     * Creates the shared factory on first call and returns that same object afterwards.
     */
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
     * Each call builds a new instance through the no-argument constructor. It returns null when
     * the key has no class, because the null lookup fails inside the try, or when construction
     * throws.
     */
    public AdExecutor getAdExecutor(String adName,String adClass){

        String key = getUniqueKey(adName,adClass);

        Class creator = mCreators.get(key) ;

        AdExecutor executor = null;
        try {
             executor = (AdExecutor)creator.newInstance();
        }catch (Exception e){

        }
        return executor;
    }

    public void registerCreator(String adName, String adClass, Class creator){
        String key = getUniqueKey(adName,adClass);
        mCreators.put(key,creator);
    }

    /**
     * For example, "admob" and "banner" give "admob_banner".
     */
    private String getUniqueKey(String adName,String adClass){
        return adName+"_"+adClass;
    }
}
