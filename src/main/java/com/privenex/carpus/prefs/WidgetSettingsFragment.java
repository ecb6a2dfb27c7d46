/*
 * Shows the widget settings screen and keeps its summaries and colour swatches in step with the
 * "widget" preferences that WidgetPrefHelper manages. onCreate binds the screen to that file and
 * inflates it, and init then fills every summary once. While the fragment is resumed, it listens
 * for changes to the file and sends each changed key to onPrefChanged. The three colour
 * preferences open a ColorPickerDialog tagged with their key. When a colour is picked,
 * onColorSelected saves it through the helper; the committed change comes back through the
 * listener and refreshes the swatch.
 */
package com.privenex.carpus.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.View;

import com.privenex.carpus.App;
import com.privenex.carpus.R;
import com.privenex.tafEventControl.utils.ColorPickerDialog;
import com.privenex.taflib.helpers.AppHelper;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.MsgHelper;
import com.privenex.taflib.helpers.ViewHelper;
import com.privenex.taflib.ruic.pref.ColorPreference;

import java.util.ArrayList;

public class WidgetSettingsFragment extends PreferenceFragment  implements SharedPreferences.OnSharedPreferenceChangeListener,
Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener
,ColorPickerDialog.OnColorSelectedListener {
    public static String TAG = WidgetSettingsFragment.class.getSimpleName();

    /**
     * Colour rows found in init. The XML must declare these keys as ColorPreference, or the casts
     * fail.
     */
    ColorPreference mWidgetBgPref;
    ColorPreference mWidgetIconColorPref;
    ColorPreference mWidgetMenuColorPref;
    /**
     * Keys whose summaries WidgetPrefHelper.updatePreferenceSummary fills in. Keys not listed
     * here, such as the pad and preview flags, are only logged by onPrefChanged.
     */
    private ArrayList<String> mAutoSummaryPrefs;
    Context mContext;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the application context for toasts, summaries and RTL fixing, not the activity
        // itself.
        mContext = getActivity().getApplicationContext();
        String language = App.getGeneralPrefHelper().getLanguage();
        // Applies the saved language before the XML is inflated, so that strings loaded during
        // inflation use it.
        AppHelper.setLocale(mContext, language);

        // Must come before addPreferencesFromResource so that the inflated preferences read and
        // write the "widget" file rather than the default one.
        getPreferenceManager().setSharedPreferencesName(WidgetPrefHelper.SHARED_PREFERENCES_NAME);
        addPreferencesFromResource(R.xml.pref_widget);

        init();
    }

    void init()
    {
        mWidgetBgPref =(ColorPreference) findPreference(WidgetPrefHelper.KEY_PREF_WIDGET_BACKGROUND_COLOR);
        mWidgetIconColorPref =(ColorPreference) findPreference(WidgetPrefHelper.KEY_PREF_WIDGET_ICON_COLOR);
        mWidgetMenuColorPref =(ColorPreference) findPreference(WidgetPrefHelper.KEY_PREF_WIDGET_MENU_COLOR);

        mWidgetBgPref.setOnPreferenceClickListener(this);
        mWidgetIconColorPref.setOnPreferenceClickListener(this);
        mWidgetMenuColorPref.setOnPreferenceClickListener(this);

        mAutoSummaryPrefs = new ArrayList<String>();
        mAutoSummaryPrefs.add(WidgetPrefHelper.KEY_PREF_WIDGET_TRANSPARENCY);
        mAutoSummaryPrefs.add(WidgetPrefHelper.KEY_PREF_SHOW_WIDGET_BY_SHAKE);
        mAutoSummaryPrefs.add(WidgetPrefHelper.KEY_PREF_WIDGET_BACKGROUND_COLOR);
        mAutoSummaryPrefs.add(WidgetPrefHelper.KEY_PREF_WIDGET_ICON_COLOR);
        mAutoSummaryPrefs.add(WidgetPrefHelper.KEY_PREF_WIDGET_MENU_COLOR);
        mAutoSummaryPrefs.add(WidgetPrefHelper.KEY_PREF_PINNED_WIDGET_TRANSPARENCY);


        // Nothing has changed yet, so each listed key is pushed through onPrefChanged to show its
        // current value from the start.
        for(String prefKey: mAutoSummaryPrefs){
            onPrefChanged(prefKey);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Registered only while the fragment is visible and removed in onPause, so changes made
        // meanwhile are picked up when init runs again in onCreate.
        App.getWidgetPrefHelper().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }
    @Override
    public void onPause()
    {
        super.onPause();
        App.getWidgetPrefHelper().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }
    @Override
    public boolean onPreferenceChange(Preference preference, Object value) {
        // Returning false means any change offered through this callback is refused and not
        // stored.
        return false;
    }

    public void onPrefChanged(String key)
    {
        LogHelper.log("onPrefChanged : " + key);
        // Runs before the branches below, so for the two transparency keys the generic summary is
        // replaced by the "/100" text further down.
        if (mAutoSummaryPrefs.contains(key)) {
            Preference pref = findPreference(key);
            App.getWidgetPrefHelper().updatePreferenceSummary(mContext,pref,key);
        }

        if (key.equals(WidgetPrefHelper.KEY_PREF_WIDGET_BACKGROUND_COLOR))
            mWidgetBgPref.setColor(App.getWidgetPrefHelper().getWidgetBackgroundColor());
        else if (key.equals(WidgetPrefHelper.KEY_PREF_WIDGET_ICON_COLOR))
            mWidgetIconColorPref.setColor(App.getWidgetPrefHelper().getWidgetIconColor());
        else  if (key.equals(WidgetPrefHelper.KEY_PREF_WIDGET_MENU_COLOR))
            mWidgetMenuColorPref.setColor(App.getWidgetPrefHelper().getWidgetMenuColor());
        else if (key.equals(WidgetPrefHelper.KEY_PREF_WIDGET_TRANSPARENCY)) {
            // The float cast makes the summary read "70.0/100" for a stored 70.
            findPreference(key).setSummary(((float) App.getWidgetPrefHelper().getWidgetTransparency()) + "/100");
        }
        else if (key.equals(WidgetPrefHelper.KEY_PREF_PINNED_WIDGET_TRANSPARENCY)) {
            findPreference(key).setSummary(((float) App.getWidgetPrefHelper().getPinnedWidgetTransparency()) + "/100");
        }
    }
    @Override
    public boolean onPreferenceClick(Preference preference)
    {
        String key = preference.getKey();

        // Each dialog gets the preference key as its fragment tag. onColorSelected gets that tag
        // back and uses it to pick which setter to call. The current colour is passed to the
        // dialog as its starting value.
        if (key.equals(WidgetPrefHelper.KEY_PREF_WIDGET_BACKGROUND_COLOR))
        {
            ColorPickerDialog dialog = new ColorPickerDialog();
            dialog.setOnColorSelectedListener(this);
            dialog.setDefaultColor(App.getWidgetPrefHelper().getWidgetBackgroundColor());
            dialog.show(getFragmentManager(),WidgetPrefHelper.KEY_PREF_WIDGET_BACKGROUND_COLOR);
        }
        else if (key.equals(WidgetPrefHelper.KEY_PREF_WIDGET_ICON_COLOR))
        {
            ColorPickerDialog dialog = new ColorPickerDialog();
            dialog.setOnColorSelectedListener(this);
            dialog.setDefaultColor(App.getWidgetPrefHelper().getWidgetIconColor());
            dialog.show(getFragmentManager(),WidgetPrefHelper.KEY_PREF_WIDGET_ICON_COLOR);
        }
        else if (key.equals(WidgetPrefHelper.KEY_PREF_WIDGET_MENU_COLOR))
        {
            ColorPickerDialog dialog = new ColorPickerDialog();
            dialog.setOnColorSelectedListener(this);
            dialog.setDefaultColor(App.getWidgetPrefHelper().getWidgetMenuColor());
            dialog.show(getFragmentManager(),WidgetPrefHelper.KEY_PREF_WIDGET_MENU_COLOR);
        }

        // Returning false leaves the click unmarked as handled.
        return false;
    }
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        onPrefChanged(key);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = getView();
        // The view exists only from this point on, so the RTL layout fix is applied here rather
        // than in onCreate.
        ViewHelper.fixViewGroupRtl(mContext,view);
    }
    @Override
    public void onColorSelected(String tag, int color)
    {
        // Shows the raw int colour, so opaque colours with the top bit set appear as negative
        // numbers.
        MsgHelper.toast(mContext,"color selected : "  + color);
        // The setters commit, which fires onSharedPreferenceChanged while the fragment is
        // registered; that refreshes the matching swatch and summary. An unknown tag is ignored.
        if (tag.equals(WidgetPrefHelper.KEY_PREF_WIDGET_BACKGROUND_COLOR))
            App.getWidgetPrefHelper().setWidgetBackgroundColor(color);
        else if (tag.equals(WidgetPrefHelper.KEY_PREF_WIDGET_ICON_COLOR))
            App.getWidgetPrefHelper().setWidgetIconColor(color);
        else  if (tag.equals(WidgetPrefHelper.KEY_PREF_WIDGET_MENU_COLOR))
            App.getWidgetPrefHelper().setWidgetMenuColor(color);
    }

}
