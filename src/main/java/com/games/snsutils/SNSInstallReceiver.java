/*
 * Handles an install broadcast. It first passes the intent to receivers from other SDKs, looked up
 * by class name, then reduces the "referrer" extra to a short value and saves it in shared
 * preferences. decodeUrl is a separate helper that turns a query string into a Bundle.
 */
package com.games.snsutils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class SNSInstallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Log.i("SNSInstallReceiver","onReceive");
            try{

                // All forwarding calls share one try block, so if any class cannot be found or
                // instantiated, the receivers after it are skipped. Referrer handling below still
                // runs.
                SNSClassCaller.callObjectMethod(Class.forName("com.adjust.sdk.ReferrerReceiver").newInstance(),
                        "onReceive", context, intent);

                SNSClassCaller.callObjectMethod(Class.forName("com.oasis.sdk.activity.platform.TrackReceiver").newInstance(),
                        "onReceive", context, intent);

                SNSClassCaller.callObjectMethod(Class.forName("com.appsflyer.MultipleInstallBroadcastReceiver").newInstance(),
                        "onReceive", context, intent);

                SNSClassCaller.callObjectMethod(Class.forName("com.kochava.android.tracker.ReferralCapture").newInstance(),
                        "onReceive", context, intent);

                SNSClassCaller.callObjectMethod(Class.forName("com.google.analytics.tracking.android.CampaignTrackingReceiver").newInstance(),
                        "onReceive", context, intent);

            }catch (Exception expp){
                expp.printStackTrace();
                Log.i("SNSInstallReceiver","onReceiver error1."+ expp.toString());
            }

            String referrer = null;
            String rawReferrer = intent.getStringExtra("referrer");
            Log.i("SNSInstallReceiver","rawReferrer:"+rawReferrer);
            if(rawReferrer != null){
                try {
                    String referrerTemp = URLDecoder.decode(rawReferrer, "UTF-8");
                    // Example: "adid=abc&x=1" splits on "=" into "adid", "abc&x" and "1", and the
                    // part of the second piece before "&" gives "abc". Text with no "=" yields
                    // "91", and any other first key yields "92".
                    String []tempArray = referrerTemp.split("=");
                    if(tempArray.length == 1)
                        referrer = "91";
                    else if(tempArray[0].compareTo("adid") == 0)
                        referrer = tempArray[1].split("&")[0];
                    else referrer = "92";
                } catch (UnsupportedEncodingException e) {
                    referrer = "93";
                }

                Log.i("SNSInstallReceiver","referrer:"+referrer);
                // Later installs overwrite the value stored under this key; nothing is written
                // when the extra is missing.
                SharedPreferences.Editor editor = context.getSharedPreferences("SNSGame", Context.MODE_PRIVATE).edit();
                editor.putString("GameInstallReferrer", referrer);

                // apply writes asynchronously on API levels that have it, and older levels fall
                // back to the synchronous commit.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                    editor.apply();
                }
                else {
                    editor.commit();
                }
            }

        }catch(Exception e){
            e.printStackTrace();
            Log.i("SNSInstallReceiver","onReceiver error2."+ e.toString());
        }
    }

    /**
     * Example: "a=1&b=&c=2=3" gives a→"1" and b→"" (the trailing empty piece is dropped by split),
     * while c is skipped because it splits into three parts. Null input returns an empty Bundle,
     * and pairs that fail to decode are skipped silently.
     */
    public static Bundle decodeUrl(String s) {
        Bundle params = new Bundle();
        if (s != null) {
            String array[] = s.split("&");
            for (String parameter : array) {
                String v[] = parameter.split("=");
                try {
                    if (v.length == 2) {
                        params.putString(URLDecoder.decode(v[0],"UTF-8"), URLDecoder.decode(v[1],"UTF-8"));
                    } else if (v.length == 1) {
                        params.putString(URLDecoder.decode(v[0],"UTF-8"), "");
                    }
                } catch (UnsupportedEncodingException e) {

                }
            }
        }
        return params;
    }

}
