package com.privenex.taflib.helpers;

import android.content.Context;

import com.privenex.taflib.R;

/**
 * Opens the system accessibility settings with a hint to switch this app's service on or off.
 */
public class AccessibilityHelper {

    public static void openAccessibilitySettingsForEnable(Context context) {
        IntentHelper.openAccessibilitySettings(context);
        MsgHelper.toastSlow(context, context.getString(R.string.msg_accessibility_enable_hint, AppHelper.getAppName(context)));
    }

    public static void openAccessibilitySettingsForDisable(Context context) {
        IntentHelper.openAccessibilitySettings(context);
        MsgHelper.toastSlow(context, context.getString(R.string.msg_accessibility_disable_hint, AppHelper.getAppName(context)));
    }
}
