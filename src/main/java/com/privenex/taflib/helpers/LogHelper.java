package com.privenex.taflib.helpers;

import android.util.Log;

public class LogHelper {
    public static String TAG = "taf";
    private static LogCallback sLogCallback;

    public interface LogCallback {
        void onLog(String text);
    }

    /**
     * Every logged line is also handed to this callback, from whatever thread logs it.
     */
    public static void setLogCallback(LogCallback callback) {
        sLogCallback = callback;
    }

    public static void log(String msg) {
        log(TAG, msg);
    }

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
        report(tag + ": " + msg);
    }

    public static void log(String tag, String method, String msg) {
        log(tag, method + ": " + msg);
    }

    public static void logw(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
        report(tag + ": " + msg);
    }

    public static void logx(Exception e) {
        logx(TAG, "", e);
    }

    public static void logx(String tag, String method, Exception e) {
        Log.e(tag, method + ": " + e.getMessage(), e);
        report(tag + ": " + method + ": " + e);
    }

    private static void report(String text) {
        LogCallback callback = sLogCallback;
        if (callback != null) {
            callback.onLog(text);
        }
    }
}
