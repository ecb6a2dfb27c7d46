package com.privenex.taflib.helpers;

import android.content.Context;
import android.telephony.TelephonyManager;

public class PhoneHelper {

    /**
     * Ringing or off-hook counts as a call.
     */
    public static boolean isCallActive(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return manager.getCallState() != TelephonyManager.CALL_STATE_IDLE;
    }
}
