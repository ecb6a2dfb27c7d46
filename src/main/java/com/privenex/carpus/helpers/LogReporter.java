/*
 * Collects log text in one static string: each added line gets a "> " prefix and a newline, and
 * getLogCallback routes LogHelper output into the same string.
 */
package com.privenex.carpus.helpers;

import com.privenex.taflib.helpers.LogHelper;

public class LogReporter {

    public static String sLogData = "";

    public static LogHelper.LogCallback getLogCallback(){
        return new LogHelper.LogCallback() {
            @Override
            public void onLog(String text) {
                addLogVal(text);
            }
        };
    }

    public static void addLogVal(String val){
        sLogData+="> "+ val+"\n";
    }

}
