/*
 * Holds the application context statically and offers shortcuts to DisplayHelper's screen sizes
 * and to debug and beta flags. init stores the context once, and isDebug and isBeta depend on it,
 * so init should run before those are used.
 */
package com.privenex.taflib.helpers;

import android.content.Context;

public class Gtaf {
    private static String TAG = Gtaf.class.getSimpleName();
    private static Context sContext;
    private static boolean sIsBeta = false;


    public static void init(Context context){
        // Only the first call with a non-null context takes effect. Storing the application
        // context instead of the given one avoids keeping an activity reachable.
        if(sContext == null &&  context != null){
            sContext = context.getApplicationContext();
        }
    }

    public static Context getContext(){
        return sContext;
    }

    public static int getScreenHeight(Context context){
        return DisplayHelper.getScreenSize(context).height;
    }
    public static  int getScreenWidth(Context context){
        return DisplayHelper.getScreenSize(context).width;
    }
    public static  int getScreenRawHeight(Context context){
        return DisplayHelper.getScreenRawSize(context).height;
    }
    public static  int getScreenRawWidth(Context context){
        return DisplayHelper.getScreenRawSize(context).width;
    }

    public static  int getScreenNativeHeight(Context context){
        return DisplayHelper.getScreenNativeSize(context).height;
    }
    public static  int getScreenNativeWidth(Context context){
        return DisplayHelper.getScreenNativeSize(context).width;
    }

    public static boolean isDebug(){
        return AppHelper.isDebug(sContext);
    }

    public static void setBeta(boolean beta){
        sIsBeta = beta;
    }

    /**
     * Beta is only reported in debug builds, so setBeta(true) still yields false when isDebug is
     * false.
     */
    public static boolean isBeta(){
        return isDebug() && sIsBeta;
    }

}
