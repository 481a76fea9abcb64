/*
 * Keeps one process-wide wrapper around an AdDelegate that preloads interstitial, rewarded and
 * native ads and tracks whether an interstitial or a rewarded video is ready. init must run first;
 * it registers readiness callbacks that set the two loaded flags, and the show callbacks clear
 * them and ask for readiness again. The activity's lifecycle events are passed straight to the
 * delegate. A fully watched rewarded video grants coins through the game's config manager.
 */
package com.games.snsutils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.syrizo.ads.platforms.base.AdDelegate;
import com.syrizo.ads.platforms.base.OnAdCallback;
import com.syrizo.ads.util.Slog;

public class AdHelperAdMob  {

	private static  AdHelperAdMob helper = null;
	/**
	 * Created lazily on the first call, with no locking, and reused afterwards.
	 */
	public static AdHelperAdMob getHelper() {
		if(helper == null) {
			helper = new AdHelperAdMob();
		}
		return helper;
	}
    
    protected AdDelegate mAdDelegate = new AdDelegate();
    private boolean m_bInitialized = false;
    private Activity activityContext;
    
    public void init(Activity activity) {
    	// Repeated calls do nothing until onDestroy clears the flag.
    	if(m_bInitialized) return;
        mAdDelegate.preLoadNativeOnCreate = true;
        mAdDelegate.preLoadRewardOnCreate = true;
        mAdDelegate.preLoadInterstitialOnCreate = true;
        this.activityContext = activity;
        mAdDelegate.onCreate(this.activityContext);
        // The flag turns true only when the delegate reports a loaded ad through onAdLoaded, so
        // hasInterstitial stays false until then.
        mAdDelegate.isInterstitialReady(new OnAdCallback() {
            public void onAdLoaded() {
                super.onAdLoaded();
                mInterstitialLoaded = true;
            }
        });
        mAdDelegate.isRewardReady(new OnAdCallback() {
            public void onAdLoaded() {
                super.onAdLoaded();
                mRewardedLoaded = true;
            }
        });
        m_bInitialized = true;
    }
    
    public void popInterstitial() {
    	// Does nothing while no interstitial has been reported as loaded.
    	if(mInterstitialLoaded) {
    		mAdDelegate.showInterstitial(createAdCallback("showInterstitial"));
       	}
    }
    
    /**
     * Every event is only logged, prefixed with the sign; for example, sign "showInterstitial"
     * logs "syrizo callback showInterstitial:onAdShow".
     */
    private OnAdCallback createAdCallback(final String sign) {
        final String pre = sign+":";
        return new OnAdCallback(){
            public void onAdShow() {
                toast(pre + "onAdShow");
            }

            public void onAdFailedToLoad(String error) {
                toast(pre + "onAdFailedToLoad " + error);
            }

            public void onAdLoaded() {
                toast(pre + "onAdLoaded");
                mInterstitialLoaded = true;
            }

            // The flag is cleared before readiness is requested again, so hasInterstitial reports
            // true only once a fresh ad has loaded.
            public void onAdClosed() {
                toast(pre + "onAdClosed");
                mInterstitialLoaded = false;
                mAdDelegate.isInterstitialReady(new OnAdCallback() {
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        mInterstitialLoaded = true;
                    }
                });
            }

            public void onAdClick() {
                toast(pre + "onAdClick");
            }

            public void onVideoFinish(boolean isPlayFinish) {
                toast(pre + "onVideoFinish " + isPlayFinish);
            }

            public void onVideoStart() {
                toast(pre + "onVideoStart");
            }
        };
    }
    
    /**
     * Writes to the debug log only; nothing is shown on screen.
     */
    private void toast(String showInfo) {
    	String s = "syrizo callback " + showInfo;
    	Slog.d(s);
    }
    
    /**
     * These lifecycle methods only forward to the delegate and keep no state of their own.
     */
    public void onResume() {
    	mAdDelegate.onResume();
    }
    
    public void onPause() {
    	mAdDelegate.onPause();
    }
    
    public void onStart() {
    	mAdDelegate.onStart();
    }
    
    public void onRestart() {
    	mAdDelegate.onRestart();
    }
    
    public void onStop() {
    	mAdDelegate.onStop();
    }
    
    /** The next init, e.g. from a recreated activity, starts the ads again on that activity. */
    public void onDestroy() {
    	mAdDelegate.onDestroy();
    	m_bInitialized = false;
    	activityContext = null;
    }
    
    public void onBackPressed() {
    	mAdDelegate.onBackPressed();
    }

	//
	// Interstitial
	//
	private Boolean                  mInterstitialLoaded = false;
	
	public boolean hasInterstitial() {
		return mInterstitialLoaded;
	}
	
	/**
	 * Unlike popInterstitial, this shows without checking the loaded flag, so callers check
	 * hasInterstitial themselves.
	 */
	public void popInterstitialAd() {
		mAdDelegate.showInterstitial(createAdCallback("showInterstitial"));
	}

	//
	// video
	//
	private Boolean	mRewardedLoaded = false;
	
	public boolean hasRewardVideo() {
		return mRewardedLoaded;
	}

	/** Starts the ads (and the first load), or asks for the video again, e.g. after a no-fill. */
	public void loadRewardVideo(Activity activity) {
		// On the first call this starts the ads, and init's own readiness callbacks handle the
		// load.
		if (!m_bInitialized) {
			init(activity);
			return;
		}
		mAdDelegate.isRewardReady(new OnAdCallback() {
			public void onAdLoaded() {
				super.onAdLoaded();
				mRewardedLoaded = true;
			}
		});
	}
	
	/**
	 * Shows the rewarded video without checking hasRewardVideo. The flag is cleared when playback
	 * starts and set again by the reload callbacks.
	 */
	public void popVideo() {
		mAdDelegate.showReward(new OnAdCallback() {
			
			public void onVideoFinish(boolean isPlayFinish) {
				super.onVideoFinish(isPlayFinish);
				// Only a video played to the end opens the reward dialog, and the coins are added
				// only when Ok is tapped.
				if (isPlayFinish) {
					new AlertDialog.Builder(activityContext)
					.setTitle("Congratulations!")
					.setMessage("You get 100,000 coins.")
					.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							final SNSConfigManager mgr = SNSConfigManager.getConfigManager();
							// The grant goes to the UI thread and from there to the game's GL
							// thread, so addGameResource(1, 100000) runs on the game's own thread.
							activityContext.runOnUiThread(new Runnable() {
								public void run() {
									mgr.getGameDataListener().runOnGLThread( new Runnable() {
										public void run() {
											SNSConfigManager.getConfigManager().addGameResource(1, 100000);
										}
									});
								}
							});
						}
					}).create().show();
				}
				// A reload is requested after every finish, whether or not the video played to the
				// end.
				mAdDelegate.isRewardReady(new OnAdCallback() {
					
					public void onAdLoaded() {
						super.onAdLoaded();
						mRewardedLoaded = true;
					}
				});
			}
			
			public void onVideoStart() {
				toast("onVideoStart");
				mRewardedLoaded = false;
			}
			
			// Closing also requests a reload; together with onVideoFinish, more than one readiness
			// callback may be registered.
			public void onAdClosed() {
				mAdDelegate.isRewardReady(new OnAdCallback() {
					
					public void onAdLoaded() {
						super.onAdLoaded();
						mRewardedLoaded = true;
					}
				});
			}
		});
	}
}
