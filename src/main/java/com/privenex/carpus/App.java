package com.privenex.carpus;

import com.privenex.carpus.actions.ActionManager;
import com.privenex.carpus.db.DbHelper;
import com.privenex.carpus.db.GestureDB;
import com.privenex.carpus.helpers.LogReporter;
import com.privenex.carpus.jni.JniProxy;
import com.privenex.carpus.prefs.ActionsPrefHelper;
import com.privenex.carpus.prefs.ActivationPrefHelper;
import com.privenex.carpus.prefs.GeneralPrefHelper;
import com.privenex.carpus.prefs.GesturePrefHelper;
import com.privenex.carpus.prefs.PrefHelper;
import com.privenex.carpus.prefs.WidgetPrefHelper;
import com.privenex.carpus.pro.ProHelper;
import com.privenex.carpus.pro.UpgradeManager;
import com.privenex.carpus.server.ServerManager;
import com.privenex.carpus.utils.UpdateUtil;
import com.privenex.tafEventControl.EventControlApp;
import com.privenex.taflib.helpers.AppHelper;
import com.privenex.taflib.helpers.BasePrefsHelper;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.MsgHelper;

public class App extends EventControlApp {
    public static final boolean FORCE_PRO = false;
    public static final String VENDOR_EMAIL = "contact@example.com";

    private static boolean sIsPro;
    private static JniProxy sJniProxy;
    private static UpgradeManager sUpgradeManager;

    @Override
    public void onCreate() {
        super.onCreate();
        LogHelper.setLogCallback(LogReporter.getLogCallback());

        int versionCode = AppHelper.getVersionCode(this);
        if (getPrefHelper().getFirstTime()) {
            getPrefHelper().loadDefaultPrefs();
            UpdateUtil.addDefaultGestures();
            getPrefHelper().setFirstTime(false);
        } else if (getPrefHelper().getVersionCode() < versionCode) {
            UpdateUtil.runUpdates(getPrefHelper().getVersionCode(), versionCode);
            getPrefHelper().setVersionCode(versionCode);
        }

        ProHelper.applyProState(getPrefHelper().getIsAppUpgraded());
        AppHelper.setLocale(this, getGeneralPrefHelper().getLanguage());
        getServerManager();
    }

    public static PrefHelper getPrefHelper() {
        return PrefHelper.i(getContext());
    }

    public static GeneralPrefHelper getGeneralPrefHelper() {
        return GeneralPrefHelper.i(getContext());
    }

    public static ActivationPrefHelper getActivationPrefHelper() {
        return ActivationPrefHelper.i(getContext());
    }

    public static ActionsPrefHelper getActionsPrefHelper() {
        return ActionsPrefHelper.i(getContext());
    }

    public static GesturePrefHelper getGesturePrefHelper() {
        return GesturePrefHelper.i(getContext());
    }

    public static WidgetPrefHelper getWidgetPrefHelper() {
        return WidgetPrefHelper.i(getContext());
    }

    /**
     * The settings files that backup and restore carry. PrefHelper's file, which holds the upgrade
     * flag, is not one of them.
     */
    public static String[] getPrefNames() {
        return new String[]{GeneralPrefHelper.SHARED_PREFERENCES_NAME,
                ActivationPrefHelper.SHARED_PREFERENCES_NAME, GesturePrefHelper.SHARED_PREFERENCES_NAME,
                WidgetPrefHelper.SHARED_PREFERENCES_NAME};
    }

    /**
     * Registers the listener with every settings group.
     */
    public static void addPrefListener(BasePrefsHelper.PrefsListener listener) {
        getGeneralPrefHelper().addPrefsListener(listener);
        getActivationPrefHelper().addPrefsListener(listener);
        getActionsPrefHelper().addPrefsListener(listener);
        getGesturePrefHelper().addPrefsListener(listener);
        getWidgetPrefHelper().addPrefsListener(listener);
    }

    public static DbHelper getDbHelper() {
        return DbHelper.i(getContext());
    }

    public static GestureDB getGestureDB() {
        return GestureDB.i(getContext());
    }

    public static ServerManager getServerManager() {
        return ServerManager.i(getContext());
    }

    /**
     * Not kept here: stopping the server releases the manager, and the next call builds a new one.
     */
    public static ActionManager getActionManager() {
        return ActionManager.i(getContext());
    }

    /**
     * Created on first use: it loads the native engine.
     */
    public static synchronized JniProxy getJniProxy() {
        if (sJniProxy == null) {
            sJniProxy = new JniProxy(getContext());
        }
        return sJniProxy;
    }

    public static synchronized UpgradeManager getUpgradeManager() {
        if (sUpgradeManager == null) {
            sUpgradeManager = new UpgradeManager();
        }
        return sUpgradeManager;
    }

    public static boolean isPro() {
        return sIsPro;
    }

    public static void setIsPro(boolean isPro) {
        sIsPro = isPro;
    }

    public static void toast(String msg) {
        MsgHelper.toast(getContext(), msg);
    }

    public static void toastSlow(String msg) {
        MsgHelper.toastSlow(getContext(), msg);
    }
}
