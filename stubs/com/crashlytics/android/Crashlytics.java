/*
 * Stand-in for com.crashlytics.android.Crashlytics, a crash-report service that is not rebuilt
 * here: log() sends nothing.
 */
package com.crashlytics.android;

public class Crashlytics {

    public static void log(String msg) {
    }
}
