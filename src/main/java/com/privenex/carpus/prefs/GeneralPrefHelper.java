/*
 * Stores general settings in the "general" preferences file through one lazily created instance:
 * language, theme, notification priority, persistent notification and boot autostart.
 * loadDefaultPrefs writes a full set of defaults, with the language chosen by getDefaultLanguage.
 * Every setter commits immediately.
 */
package com.privenex.carpus.prefs;

import android.content.Context;

import com.privenex.carpus.R;
import com.privenex.taflib.helpers.AppHelper;
import com.privenex.taflib.helpers.BasePrefsHelper;

import java.util.Arrays;
import java.util.List;

public class GeneralPrefHelper extends BasePrefsHelper {

    private static GeneralPrefHelper sInstance;
    public static String TAG = GeneralPrefHelper.class.getSimpleName();
    public static String SHARED_PREFERENCES_NAME = "general";
    public static String KEY_PREF_LANGUAGE = "prefLanguage";
    public static String KEY_PREF_AUTOSTART_SERVER_ONBOOT = "prefAutostartServerOnBoot";
    public static String KEY_PREF_THEME = "prefTheme";
    public static String KEY_PREF_PERSISTENT_NOTIFICATION = "prefPersistentNotification";
    public static String KEY_PREF_NOTIFICATION_PRIORITY = "prefNotificationPriority";
    public static String KEY_PREF_RESET_SETTINGS = "prefResetSettings";
    public static String KEY_PREF_RESTORE = "prefRestore";
    public static String KEY_PREF_BACKUP = "prefBackup";




    /**
     * Builds the instance on the first call only, and the Context of later calls is ignored.
     */
    public static synchronized GeneralPrefHelper i(Context context) {
        if(sInstance==null) sInstance = new GeneralPrefHelper(context);
        return sInstance;
    }

    public GeneralPrefHelper(Context context){
        super(context);
    }

    @Override
    protected String getSharedPreferencesName(){
        return GeneralPrefHelper.SHARED_PREFERENCES_NAME;
    }

    /**
     * Makes five setter calls and so five separate commits, overwriting any existing values.
     */
    public void loadDefaultPrefs(){
        setLanguage(getDefaultLanguage());
        setPersistentNotification(true);
        setAutostartServerOnBoot(true);
        setNotificationPriority("low");
        setTheme("light");
    }


    public String getDefaultLanguage(){
        // Takes the language reported by AppHelper and keeps it only if it appears in
        // R.array.prefLanguageValues. For example, a language missing from that array yields "en".
        String lang = AppHelper.getLanguage();
        // Raw List, so contains compares the language with equals against the array's strings.
        List availableLanguages = Arrays.asList(mContext.getResources().getStringArray(R.array.prefLanguageValues));
        if(!availableLanguages.contains(lang)) lang = "en";
        return lang;
    }




    public   String getTheme(){

        return getString(KEY_PREF_THEME, "light");
    }

    public   void setTheme(String value){
        putString(KEY_PREF_THEME, value);
        commit();
    }


    public   String getNotificationPriority(){
        
        return getString(KEY_PREF_NOTIFICATION_PRIORITY, "low");
    }

    public   void setNotificationPriority(String value){
        putString(KEY_PREF_NOTIFICATION_PRIORITY, value);
        commit();
    }


    public boolean getAutostartServerOnBoot(){
        
        // Reads through the inherited mSharedPrefs rather than getBoolean. It gives true when the
        // key was never set, the same value loadDefaultPrefs writes.
        return mSharedPrefs.getBoolean(KEY_PREF_AUTOSTART_SERVER_ONBOOT, true);
    }

    public void setAutostartServerOnBoot(boolean value){
        mPrefsEditor.putBoolean(KEY_PREF_AUTOSTART_SERVER_ONBOOT, value);
        mPrefsEditor.commit();
    }



    public  boolean getPersistentNotification(){
        return getBoolean(KEY_PREF_PERSISTENT_NOTIFICATION, true);
    }



    public  void setPersistentNotification(boolean value){
        putBoolean(KEY_PREF_PERSISTENT_NOTIFICATION, value);
        commit();
    }


    public  String getLanguage(){
        
        // The fallback is AppHelper's language without the list check that getDefaultLanguage
        // applies. So before defaults are loaded, this may return a language that is not in the
        // list.
        return getString(KEY_PREF_LANGUAGE, AppHelper.getLanguage());
    }

    public  void setLanguage(String value){
        putString(KEY_PREF_LANGUAGE, value);
        commit();
    }


}
