package com.privenex.tafEventControl.actions.actions.settings;

import android.content.Context;
import android.net.wifi.WifiManager;
import com.privenex.tafEventControl.R;
import com.privenex.tafEventControl.actions.Action;
import com.privenex.tafEventControl.actions.BaseActionManager;
import com.privenex.taflib.helpers.ResHelper;

/**
 * Turns Wi-Fi on or off.
 */
public class WifiAction extends Action {
    public static String ID = "wifi";

    public WifiAction(BaseActionManager manager) {
        super(manager, ID,
                ResHelper.getResString(manager.getContext(), R.string.gaction_title_wifi),
                R.attr.ic_gaction_wifi);
    }

    @Override
    public void run() {
        WifiManager wifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(!wifiManager.isWifiEnabled());
    }
}
