/*
 * Shows the gesture settings screen, bound to the gesture preferences file, and keeps the tilt
 * sensitivity and tilt sensor summaries current. onCreate inflates the screen and fills both
 * summaries. When the device has no sensor fusion, it then removes the sensor choice and stores
 * "accel". The change listener is added in onResume and removed in onPause, and every change is
 * forwarded to onPrefChanged.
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
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.SensorsHelper;
import com.privenex.taflib.helpers.ViewHelper;

import java.util.ArrayList;

public class GestureSettingsFragment extends PreferenceFragment
		implements SharedPreferences.OnSharedPreferenceChangeListener, 
		Preference.OnPreferenceChangeListener,
		Preference.OnPreferenceClickListener		
{
	public static String TAG = GestureSettingsFragment.class.getSimpleName();
	private ArrayList<String> mAutoSummaryPrefs;
	private Context mContext;



	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mContext = getActivity().getApplicationContext();
		AppHelper.setLocale(mContext,App.getGeneralPrefHelper().getLanguage());
		
		// Must precede addPreferencesFromResource so the inflated preferences use the gesture
		// file.
		getPreferenceManager().setSharedPreferencesName(GesturePrefHelper.SHARED_PREFERENCES_NAME);
		addPreferencesFromResource(R.xml.pref_gesture);

        mAutoSummaryPrefs = new ArrayList<String>();
        mAutoSummaryPrefs.add(GesturePrefHelper.KEY_PREF_TILT_SENSITIVITY);
        mAutoSummaryPrefs.add(GesturePrefHelper.KEY_PREF_TILT_SENSOR);

        // Fills the summaries once at start, since the listener reports only later edits.
        for(String prefName : mAutoSummaryPrefs) {
        	onPrefChanged(prefName);
        }
        
        Preference tiltSensorPref = getPreferenceScreen()
                .findPreference(GesturePrefHelper.KEY_PREF_TILT_SENSOR);

        // Without fusion, the sensor entry is removed and the stored value is forced to "accel",
        // so the stored choice matches the only sensor left.
        if (!SensorsHelper.isFusionAvailable(getActivity())) {
            getPreferenceScreen().removePreference(tiltSensorPref);

            // This write happens before onResume registers the listener, so it does not reach
            // onSharedPreferenceChanged.
            App.getGesturePrefHelper().setTiltSensor("accel");
        }

	}

	@Override
	public void onResume()
	{
		super.onResume();
		App.getGesturePrefHelper().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

	}

	@Override
	public void onPause()
	{
		super.onPause();
		App.getGesturePrefHelper().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);

	}
	
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		
		
		return false;
	}
	
	
	/**
	 * Listed keys get a summary built through ActionsPrefHelper's updatePreferenceSummary; tilt
	 * sensitivity is then given its own text.
	 */
	public void onPrefChanged(String key) {

		LogHelper.log("onPrefChanged : " + key);

			
			if(mAutoSummaryPrefs.contains(key)){
				Preference pref = findPreference(key);
				App.getActionsPrefHelper().updatePreferenceSummary(mContext, pref , key);
			} 

			// Runs after the generic update, so this text replaces it; the int is cast to float
			// before concatenation, so a stored 90 shows "90.0/100".
			if (key.equals(GesturePrefHelper.KEY_PREF_TILT_SENSITIVITY)) {
                Preference pref = findPreference(key);
                pref.setSummary((float) App.getGesturePrefHelper().getTiltSensitivity() + "/100");

            }
			
	}
	
	@Override
	public boolean onPreferenceClick(Preference preference) {
		return false;
	}
	

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
	                                      String key) {
	    onPrefChanged(key);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ViewHelper.fixViewGroupRtl(mContext, getView());
	}
	

	
}
