/*
 * Stand-in for the store's billing service (in-app purchase of the pro version), which is not
 * rebuilt here. The store answers every purchase unpaid, so pro stays off.
 */
package com.privenex.carpus.pro;

import android.app.Activity;

public class UpgradeManager {

    public void upgrade(Activity activity) {
        ProHelper.updateProState(isPaid());
    }

    /**
     * The store's answer to the purchase.
     */
    protected boolean isPaid() {
        return false;
    }
}
