package com.privenex.tafEventControl.utils;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.privenex.tafEventControl.R;
import com.privenex.tafEventControl.server.BaseServer;

public class NotifyUtil {

    /**
     * The server's ongoing notification: a tap opens activityClass, and its buttons send
     * serviceClass the show-widget, settings and hide-notification actions.
     */
    public static Notification buildNotification(Context context, int smallIcon, String title,
                                                 Class activityClass, Class serviceClass,
                                                 int priority, int color) {
        Intent open = new Intent(context, activityClass);
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return new NotificationCompat.Builder(context)
                .setSmallIcon(smallIcon)
                .setContentTitle(title)
                .setOngoing(true)
                .setPriority(priority)
                .setColor(color)
                .setContentIntent(PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_IMMUTABLE))
                .addAction(0, context.getString(R.string.notif_action_showWidget),
                        serviceIntent(context, serviceClass, BaseServer.ACTION_SHOW_WIDGET, 1))
                .addAction(0, context.getString(R.string.notif_action_settings),
                        serviceIntent(context, serviceClass, BaseServer.ACTION_SETTINGS, 2))
                .addAction(0, context.getString(R.string.notif_action_hide),
                        serviceIntent(context, serviceClass, BaseServer.ACTION_CANCEL_NOTIFICATION, 3))
                .build();
    }

    private static PendingIntent serviceIntent(Context context, Class serviceClass, String action, int requestCode) {
        Intent intent = new Intent(context, serviceClass).setAction(action);
        return PendingIntent.getService(context, requestCode, intent, PendingIntent.FLAG_IMMUTABLE);
    }
}
