/*
 * Shows the action settings screen over the same preferences file that ActionsPrefHelper uses, and
 * keeps the summaries of the feedback type and theme entries current. Summaries are filled once in
 * onCreate. After that they are refreshed from change events, which arrive only between onResume
 * and onPause.
 */
package com.privenex.carpus.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.privenex.carpus.App;
import com.privenex.carpus.R;
import com.privenex.taflib.helpers.AppHelper;
import com.privenex.taflib.helpers.ViewHelper;

import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class ActionsSettingsFragment extends PreferenceFragment implements
        Preference.OnPreferenceChangeListener,
        SharedPreferences.OnSharedPreferenceChangeListener,
        Preference.OnPreferenceClickListener {

    public static String TAG = ActionsSettingsFragment.class.getSimpleName();

    private Context mContext;

    private ArrayList<String> mAutoSummaryPrefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getActivity().getApplicationContext();
        // Applies the stored language before the preference XML is inflated below, so strings
        // loaded during inflation follow it.
        AppHelper.setLocale(mContext, App.getGeneralPrefHelper().getLanguage());

        // Must run before addPreferencesFromResource, so the inflated preferences read and write
        // the "gesture" file rather than the default one.
        getPreferenceManager().setSharedPreferencesName(ActionsPrefHelper.SHARED_PREFERENCES_NAME);
        addPreferencesFromResource(R.xml.pref_actions);
        mAutoSummaryPrefs =  new ArrayList<String>();


         mAutoSummaryPrefs.add(ActionsPrefHelper.KEY_PREF_ACTION_FEEDBACK_TYPE);
         mAutoSummaryPrefs.add(ActionsPrefHelper.KEY_PREF_ACTION_FEEDBACK_THEME);
        

        // Fills each listed summary at start, since the change listener is not registered until
        // onResume.
        for(String key : mAutoSummaryPrefs) {
            onPrefChanged(key);
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ViewHelper.fixViewGroupRtl(mContext, getView());
    }


    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so change events reach this fragment only while
        // it is resumed.
        App.getActionsPrefHelper().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

    }

    @Override
    public void onPause() {
        super.onPause();
        App.getActionsPrefHelper().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        onPrefChanged(key);
    }


    @Override
    public boolean onPreferenceChange(Preference preference, Object o) {
        boolean handled = false;

        return handled;
    }



    
    public void onPrefChanged(String key){
        // Keys not in the list, such as the two boolean settings, get no summary update.
        if(mAutoSummaryPrefs.contains(key)){

            Preference preference = findPreference(key);
            App.getActionsPrefHelper().updatePreferenceSummary(mContext, preference, key);
        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        boolean handled = false;


        return handled;
    }

}
