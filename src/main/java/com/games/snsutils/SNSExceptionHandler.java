/*
 * Writes a plain-text crash report for an uncaught exception to crash.log in the activity's
 * private files. It then hands the exception on to the handler that was the default when this
 * object was built. The report holds the exception, the thread and its stack frames, plus the
 * frames of the direct cause only.
 */
package com.games.snsutils;

import android.app.Activity;
import android.content.Context;

import java.io.FileOutputStream;
import java.io.IOException;

public class SNSExceptionHandler implements Thread.UncaughtExceptionHandler {
    private Thread.UncaughtExceptionHandler defaultUEH;
    private Activity app = null;

    public SNSExceptionHandler(Activity app) {
        this.defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
        this.app = app;
    }

    public void uncaughtException(Thread t, Throwable e) {
        StackTraceElement[] arr = e.getStackTrace();
        String report = "Exception: " + e.toString()+"\n";
        report += "StackTrace:\n";
        report += t.toString();
        for (int i=0; i<arr.length; i++) {
            report += "    " + arr[i].toString()+"\n";
        }
        Throwable cause = e.getCause();
         if (cause != null) {
             report += "Cause:" + cause.toString() + "\n";
             arr = cause.getStackTrace();
             for (int i=0; i<arr.length; i++) {
                 report += "    "+arr[i].toString()+"\n";
             }
         }
        FileOutputStream fos = null;
        try {
            // MODE_PRIVATE without append replaces the file, so only the latest crash is kept; if
            // the write fails it is logged and the exception is still passed on.
            fos = app.openFileOutput("crash.log", Context.MODE_PRIVATE);
            fos.write(report.getBytes());
        } catch (IOException ex) {
            SNSConfigManager.getConfigManager().logErrorInfo("failed to write crash.log:");
            SNSConfigManager.getConfigManager().logException(ex);
        } finally {
            try {
                if (fos != null) fos.close();
            } catch (IOException ex) {
            }
        }
        defaultUEH.uncaughtException(t, e);
    }
}
