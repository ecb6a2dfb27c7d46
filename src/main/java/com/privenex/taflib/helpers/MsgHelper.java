package com.privenex.taflib.helpers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toasts are posted to the main looper: callers run on plain worker threads too.
 */
public class MsgHelper {

    public static void toast(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT);
    }

    public static void toast(Context context, int resId) {
        toast(context, ResHelper.getResString(context, resId));
    }

    public static void toastSlow(Context context, String msg) {
        show(context, msg, Toast.LENGTH_LONG);
    }

    public static void toastSlow(Context context, int resId) {
        toastSlow(context, ResHelper.getResString(context, resId));
    }

    private static void show(final Context context, final String msg, final int duration) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, duration).show();
            }
        });
    }
}
