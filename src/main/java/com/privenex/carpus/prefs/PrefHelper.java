/*
 * Lazily created singleton over a preferences file named after this class, holding app-level
 * state: first-run flags, the stored version code, an upgrade flag and per-id action-consumed
 * flags. loadDefaultPrefs is the full reset. It writes the current version code and clears the
 * upgrade flag, then calls loadDefaultPrefs on the five group helpers obtained from App. The
 * version, upgrade and first-run setters commit right away.
 */
package com.privenex.carpus.prefs;

import android.content.Context;

import com.privenex.carpus.App;
import com.privenex.taflib.helpers.AppHelper;
import com.privenex.taflib.helpers.BasePrefsHelper;

public class PrefHelper extends BasePrefsHelper {
    public static String TAG = PrefHelper.class.getSimpleName();

    /**
     * The file name is the class's simple name, so renaming the class switches to a different,
     * empty preferences file.
     */
    public static String SHARED_PREFERENCES_NAME = PrefHelper.TAG;

    public static String KEY_PREF_FIRST_TIME = "prefFirstTime";

    public static String KEY_PREF_APP_UPGRADED = "prefAppUpgraded";
    public static String KEY_PREF_UI_FIRST_TIME = "prefUiFirstTime";
    public static String KEY_PREF_VERSION_CODE = "prefVersionCode";



    public static String KEY_PREF_ACTION_CONSUMED = "prefActionConsumed";


    private static PrefHelper sInstance;
    /**
     * The first call fixes the instance; the context passed on later calls is ignored.
     */
    public static synchronized PrefHelper i(Context context) {
        if (sInstance == null) {
            sInstance = new PrefHelper(context);
        }
        return sInstance;
    }

    public PrefHelper(Context context) {
        super(context);
    }

    @Override
    protected String getSharedPreferencesName() {
        return SHARED_PREFERENCES_NAME;
    }

    /**
     * The first-run flags and action-consumed flags are not touched here, so a reset does not
     * repeat first-run behaviour.
     */
    public void loadDefaultPrefs() {

        // Stores the running version code, so later comparisons against it start from the current
        // version.
        setVersionCode(AppHelper.getVersionCode(mContext));
        setIsAppUpgraded(false);

        App.getGeneralPrefHelper().loadDefaultPrefs();
        App.getActivationPrefHelper().loadDefaultPrefs();
        App.getActionsPrefHelper().loadDefaultPrefs();
        App.getGesturePrefHelper().loadDefaultPrefs();
        App.getWidgetPrefHelper().loadDefaultPrefs();


    }


    /**
     * Each action id has its own flag, read with KEY_PREF_ACTION_CONSUMED as the second argument
     * and false when never stored.
     */
    public boolean getActionConsumed(int id ) {
        return getBoolean( "" + id, KEY_PREF_ACTION_CONSUMED, false);
    }

    public void setActionConsumed(int id, boolean state) {
        putBoolean( "" + id, KEY_PREF_ACTION_CONSUMED, state);
    }

    public int getVersionCode() {
        // Returns 0 when no version code has been stored yet.
        return mSharedPrefs.getInt(KEY_PREF_VERSION_CODE,0);
    }

    public void setVersionCode(int value) {
        mPrefsEditor.putInt(KEY_PREF_VERSION_CODE, value);
        mPrefsEditor.commit();
    }

    public boolean getIsAppUpgraded() {
        return mSharedPrefs.getBoolean(KEY_PREF_APP_UPGRADED, false);
    }

    public void setIsAppUpgraded(boolean state) {
        mPrefsEditor.putBoolean(KEY_PREF_APP_UPGRADED, state);
        mPrefsEditor.commit();
    }

    public boolean getFirstTime() {
        // Defaults to true, so a fresh install counts as first run until setFirstTime(false) is
        // called.
        return mSharedPrefs.getBoolean(KEY_PREF_FIRST_TIME, true);
    }

    public void setFirstTime(boolean firstTime) {
        mPrefsEditor.putBoolean(KEY_PREF_FIRST_TIME, firstTime);
        mPrefsEditor.commit();
    }

    /**
     * True until the main screen has shown its tutorial once.
     */
    public boolean getUiFirstTime() {
        return mSharedPrefs.getBoolean(KEY_PREF_UI_FIRST_TIME, true);
    }

    public void setUiFirstTime(boolean firstTime) {
        mPrefsEditor.putBoolean(KEY_PREF_UI_FIRST_TIME, firstTime);
        mPrefsEditor.commit();
    }


}
