package com.privenex.tafEventControl;

import android.app.Application;
import android.content.Context;

import com.privenex.tafEventControl.actions.util.AnchorOverlay;
import com.privenex.tafEventControl.services.MainAccessibilityService;
import com.privenex.taflib.helpers.Gtaf;

/**
 * The library's application: it keeps the application context for the classes that have no other.
 */
public class EventControlApp extends Application {
    private static Context sContext;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
        Gtaf.init(this);
    }

    public static Context getContext() {
        return sContext;
    }

    public static AnchorOverlay getAnchorOverlay() {
        return AnchorOverlay.i(getContext());
    }

    /**
     * Null while the service is not connected.
     */
    public static MainAccessibilityService getAccessibilityService() {
        return MainAccessibilityService.i();
    }
}
