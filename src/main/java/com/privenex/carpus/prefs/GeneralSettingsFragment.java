/*
 * Shows the general settings screen, which is bound to the shared-preferences file named by
 * GeneralPrefHelper, and keeps the summaries of language, notification priority and theme in step
 * with their stored values. onCreate fills the screen and wires the reset, backup and restore
 * entries to onPreferenceClick. onResume and onPause add and remove the change listener, so
 * onSharedPreferenceChanged runs only while the screen is in front. A language change reapplies
 * the locale and restarts the activity, a theme change asks the host activity to restart, and
 * every change then passes through onPrefChanged to refresh its summary. Reset and restore each
 * ask for confirmation in a themed dialog first.
 */
package com.privenex.carpus.prefs;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v7.app.AlertDialog;

import com.privenex.carpus.App;
import com.privenex.carpus.R;
import com.privenex.carpus.backup.BackupUtil;
import com.privenex.carpus.ui.widget.WidgetOverlay;
import com.privenex.taflib.helpers.AppHelper;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.MsgHelper;
import com.privenex.taflib.helpers.ThemeHelper;
import com.privenex.taflib.helpers.ViewHelper;
import com.privenex.taflib.ruic.pref.preferenceActivity.MyPreferenceActivity;

import java.util.ArrayList;

public class GeneralSettingsFragment extends PreferenceFragment
		implements SharedPreferences.OnSharedPreferenceChangeListener, 
		Preference.OnPreferenceChangeListener,
		Preference.OnPreferenceClickListener		
{
	public static String TAG = GeneralSettingsFragment.class.getSimpleName();

	private ArrayList<String> mAutoSummaryPrefs;
	private Context mContext;



	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The application context is kept for string lookups and helper calls; it must be set
		// before the summary loop below, because onPrefChanged passes it on.
		mContext = getActivity().getApplicationContext();
		AppHelper.setLocale(mContext,App.getGeneralPrefHelper().getLanguage());
		
		// Must come before addPreferencesFromResource, so the inflated preferences read and write
		// the general file rather than the default one.
		getPreferenceManager().setSharedPreferencesName(GeneralPrefHelper.SHARED_PREFERENCES_NAME);
		addPreferencesFromResource(R.xml.pref_general);
        // findPreference returns null when the key is absent from pref_general, and these calls
        // would then throw.
        findPreference(GeneralPrefHelper.KEY_PREF_RESET_SETTINGS).setOnPreferenceClickListener(this);
        findPreference(GeneralPrefHelper.KEY_PREF_BACKUP).setOnPreferenceClickListener(this);
        findPreference(GeneralPrefHelper.KEY_PREF_RESTORE).setOnPreferenceClickListener(this);

		
        
      
		// Only keys in this list get their summary refreshed by onPrefChanged.
		mAutoSummaryPrefs = new ArrayList<String>();
        mAutoSummaryPrefs.add(GeneralPrefHelper.KEY_PREF_LANGUAGE);
		mAutoSummaryPrefs.add(GeneralPrefHelper.KEY_PREF_NOTIFICATION_PRIORITY);
        mAutoSummaryPrefs.add(GeneralPrefHelper.KEY_PREF_THEME);

        // Fills the summaries once at start, since the change listener reports only later edits.
        for(String prefName : mAutoSummaryPrefs) {
        	onPrefChanged(prefName);
        }
       
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		App.getGeneralPrefHelper().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

	}

	@Override
	public void onPause()
	{
		super.onPause();
		App.getGeneralPrefHelper().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);

	}
	
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		
		
		return false;
	}
	
	
	/**
	 * Only keys in mAutoSummaryPrefs get their summary rebuilt by GeneralPrefHelper; any other key
	 * is just logged.
	 */
	public void onPrefChanged(String key) {
		LogHelper.log("onPrefChanged : " + key);

			
			if(mAutoSummaryPrefs.contains(key)){
				LogHelper.log("mAutoSummaryPrefs.contains : " + key);

				Preference pref = findPreference(key);
				App.getGeneralPrefHelper().updatePreferenceSummary(mContext, pref , key);
			} 
			
	}
	
	@Override
	public boolean onPreferenceClick(Preference preference) {
		// Dispatches on the key; returning false also lets the framework's default click handling
		// run.
		String key = preference.getKey();
		
		if (key.equals(GeneralPrefHelper.KEY_PREF_RESET_SETTINGS)) {
			resetSettings();
		} else if (key.equals(GeneralPrefHelper.KEY_PREF_BACKUP)) {
			backup();
		} else if (key.equals(GeneralPrefHelper.KEY_PREF_RESTORE)) {
			restore();
		}
		
		return false;
	}


	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
	                                      String key) {

		LogHelper.log("onSharedPreferenceChanged : "  + key);
		
		if (key.equals(GeneralPrefHelper.KEY_PREF_LANGUAGE)) {
			AppHelper.setLocale(mContext,App.getGeneralPrefHelper().getLanguage());
			// The restart comes after setLocale, so the new activity is built with the new
			// locale's strings.
			AppHelper.restartClearActivityOutside(getActivity());
			
		} else if (key.equals(GeneralPrefHelper.KEY_PREF_THEME)) {
			((MyPreferenceActivity)getActivity()).requestRestart();

			
		} 
		
		// Runs for every key, including language and theme, after their restart has been
		// requested.
		onPrefChanged(key);
		
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Needs the fragment's view, which exists only after onCreateView, so this cannot happen
		// in onCreate.
		ViewHelper.fixViewGroupRtl(mContext, getView());

	}
	
	
	private void resetSettings() {
		// Resolves the dialog style from the current theme's customDialog attribute.
		int customStyle = ThemeHelper.getResourceId(getActivity(), R.attr.customDialog);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), customStyle);
		builder.setTitle(mContext.getString(R.string.pref_resetSettings_title));
		builder.setMessage(mContext.getString(R.string.pref_resetSettings_confirmMsg));
	    
	    
	    builder.setPositiveButton(R.string.yes,new DialogInterface.OnClickListener()
			{
		        public void onClick(DialogInterface dialog, int id)
		        {
		        	// Resets through the root PrefHelper, which resets every preference group, not
		        	// just the general one.
		        	App.getPrefHelper().loadDefaultPrefs();

		        	 MsgHelper.toastSlow(
							mContext, R.string.pref_resetSettings_successMsg);
		        	
				} 
			});
		     			 
		 // A null listener means "No" only dismisses the dialog.
		 builder.setNegativeButton(R.string.no, null);
		 builder.show();
	}

	private void backup() {
		BackupUtil.backup(mContext,getActivity().getFragmentManager());
	}

	private void restore() {
		
		// Without a backup, only an error toast is shown and no dialog opens.
		if (!BackupUtil.checkBackupAvailable(mContext)) {
			MsgHelper.toastSlow(mContext, R.string.msg_error_backupDataNotFound);
		}
		else {
			int customStyle = ThemeHelper.getResourceId(getActivity(), R.attr.customDialog);

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), customStyle);
			builder.setTitle(mContext.getString(R.string.pref_restore_title));
			builder.setMessage(mContext.getString(R.string.msg_info_confirmRestore));
		    
		    
		    builder.setPositiveButton(R.string.yes,new DialogInterface.OnClickListener()
				{
			        public void onClick(DialogInterface dialog, int id)
			        {

						// The overlay widget is hidden before the restore starts.
						WidgetOverlay.i().hide();
                         BackupUtil.restore(mContext,getActivity().getFragmentManager());
	
					} 
				});
			     			 
			 builder.setNegativeButton(R.string.no, null);
			 builder.show();
		}
		

	}
	
}
