package com.privenex.taflib.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;

import com.privenex.taflib.types.WeakArrayList;

/**
 * One shared-preferences file. Its listeners, held weakly, hear each key that changes in it.
 */
public abstract class BasePrefsHelper {
    protected Context mContext;
    protected SharedPreferences mSharedPrefs;
    protected SharedPreferences.Editor mPrefsEditor;
    private final WeakArrayList<PrefsListener> mListeners = new WeakArrayList<>();

    // A field: SharedPreferences holds its listeners weakly.
    private final SharedPreferences.OnSharedPreferenceChangeListener mChangeListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                    for (PrefsListener listener : mListeners) {
                        listener.onPrefChanged(key);
                    }
                }
            };

    public static abstract class PrefsListener {
        public void onPrefChanged(String key) {
        }
    }

    public BasePrefsHelper(Context context) {
        mContext = context;
        mSharedPrefs = context.getSharedPreferences(getSharedPreferencesName(), Context.MODE_PRIVATE);
        mPrefsEditor = mSharedPrefs.edit();
        mSharedPrefs.registerOnSharedPreferenceChangeListener(mChangeListener);
    }

    protected abstract String getSharedPreferencesName();

    public SharedPreferences getSharedPreferences() {
        return mSharedPrefs;
    }

    public void addPrefsListener(PrefsListener listener) {
        mListeners.addUnique(listener);
    }

    public void removePrefsListener(PrefsListener listener) {
        mListeners.remove(listener);
    }

    protected String getString(String key, String def) {
        try {
            return mSharedPrefs.getString(key, def);
        } catch (ClassCastException e) {
            return def;
        }
    }

    protected boolean getBoolean(String key, boolean def) {
        try {
            return mSharedPrefs.getBoolean(key, def);
        } catch (ClassCastException e) {
            return def;
        }
    }

    protected int getInt(String key, int def) {
        try {
            return mSharedPrefs.getInt(key, def);
        } catch (ClassCastException e) {
            return def;
        }
    }

    protected void putString(String key, String value) {
        mPrefsEditor.putString(key, value);
    }

    protected void putBoolean(String key, boolean value) {
        mPrefsEditor.putBoolean(key, value);
    }

    protected void putInt(String key, int value) {
        mPrefsEditor.putInt(key, value);
    }

    /**
     * One flag per id under the key.
     */
    protected boolean getBoolean(String id, String key, boolean def) {
        return getBoolean(key + "_" + id, def);
    }

    protected void putBoolean(String id, String key, boolean value) {
        putBoolean(key + "_" + id, value);
        commit();
    }

    protected void commit() {
        mPrefsEditor.commit();
    }

    /**
     * Shows the stored value of a list or text preference as its summary.
     */
    public void updatePreferenceSummary(Context context, Preference preference, String key) {
        if (preference instanceof ListPreference) {
            preference.setSummary(((ListPreference) preference).getEntry());
        } else if (preference instanceof EditTextPreference) {
            preference.setSummary(((EditTextPreference) preference).getText());
        }
    }
}
