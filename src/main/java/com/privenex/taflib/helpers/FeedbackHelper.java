/*
 * Opens a chooser of apps able to send an email addressed to the given address, and logs a message
 * instead of failing when no app can handle it.
 */
package com.privenex.taflib.helpers;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.privenex.taflib.R;

public class FeedbackHelper {
    public static String TAG = FeedbackHelper.class.getSimpleName();


    public static void showSendEmailView(Context context, String email) {

        Intent emailIntent = new Intent(Intent.ACTION_SEND);

        // The message/rfc822 MIME type limits the matches to apps that handle email messages.
        emailIntent.setType("message/rfc822");

        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{
                email});

        try {
            Intent chooser = Intent.createChooser(emailIntent, ResHelper.getResString(context, R.string.chooser_email_title));
            // The new-task flag allows starting the chooser from a context that is not an
            // activity.
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(chooser);
        } catch (ActivityNotFoundException ex) {
            LogHelper.log(TAG, "showSendEmailView", "There is no email client installed.");
        }
    }
}
