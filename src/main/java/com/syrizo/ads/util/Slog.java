/*
 * Static logging wrapper that writes every message under the tag "splinkad". Only d() is gated by
 * the switch toggled with enableLog and disableLog, while i, w, e and report always reach Logcat.
 */
package com.syrizo.ads.util;

import android.util.Log;

public class Slog {
    private final static String TAG = "splinkad";

    /**
     * Starts false, so debug output stays off until enableLog is called.
     */
    private static boolean EnableLog = false;

    public static void enableLog(){
        EnableLog = true;
    }

    public static void disableLog(){
        EnableLog = false;
    }


    public static void d(String msg) {
        log(msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    /**
     * A null throwable selects the overload without a stack trace.
     */
    public static void e(String msg, Throwable ex) {
        if (ex == null)
            Log.e(TAG, msg);
        else
            Log.e(TAG, msg, ex);
    }

    public static void w(String msg, Throwable ex) {
        if (ex == null)
            Log.w(TAG, msg);
        else
            Log.w(TAG, msg, ex);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    /**
     * Only forwards to the error log.
     */
    public static void report(String msg, Throwable ex) {
        e(msg,ex);
    }

    public static void report(String msg) {
        report(msg,null);
    }

    private static void log(String msg) {
        if(EnableLog) {
            // The message gets a second "splinkad : " prefix inside the text, in addition to the
            // tag.
            Log.d(TAG, "splinkad : " + msg);
        }
    }
}
