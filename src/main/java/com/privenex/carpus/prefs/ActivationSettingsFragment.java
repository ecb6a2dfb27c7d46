/*
 * Shows the activation settings screen over the "activation" preferences file and lets the user
 * pick the hotspot rectangle for each orientation. Clicking a select entry first checks the
 * current orientation. It then loads the saved position and size for that orientation, registers
 * the matching listener on a HotspotOverlay and starts the overlay in edit mode. When the overlay
 * reports a change, the listener unregisters itself and saves the new position and size through
 * ActivationPrefHelper. Change events are handled only between onResume and onPause.
 */
package com.privenex.carpus.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.privenex.carpus.App;
import com.privenex.carpus.R;
import com.privenex.tafEventControl.ui.hotspot.HotspotOverlay;
import com.privenex.taflib.helpers.AppHelper;
import com.privenex.taflib.helpers.DisplayHelper;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.MsgHelper;
import com.privenex.taflib.helpers.ViewHelper;
import com.privenex.taflib.types.Size;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class ActivationSettingsFragment extends PreferenceFragment implements
        Preference.OnPreferenceChangeListener,
        SharedPreferences.OnSharedPreferenceChangeListener,
        Preference.OnPreferenceClickListener {

    public static String TAG = ActivationSettingsFragment.class.getSimpleName();

    
    /**
     * Application context rather than the Activity, used for toasts, orientation checks and the
     * overlay.
     */
    Context mContext;

    private ArrayList<String> mAutoSummaryPrefs;
    /**
     * One overlay is shared by both select entries, and both listeners reach it through the
     * fragment.
     */
    HotspotOverlay mHotspot;
    private HotspotPortraitListenerImpl mHotspotPortraitListener;

    private HotspotLandscapeListenerImpl mHotspotLandscapeListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getActivity().getApplicationContext();
        AppHelper.setLocale(mContext, App.getGeneralPrefHelper().getLanguage());

        // Must come before addPreferencesFromResource, so the inflated entries bind to the
        // "activation" file.
        getPreferenceManager().setSharedPreferencesName(ActivationPrefHelper.SHARED_PREFERENCES_NAME);
        addPreferencesFromResource(R.xml.pref_activation);
        init();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ViewHelper.fixViewGroupRtl(mContext, getView());
    }


    /**
     * Creates the overlay and both listeners once, and routes clicks on the two select entries to
     * onPreferenceClick.
     */
    void init(){
        mHotspot = new HotspotOverlay(mContext);
        mHotspotPortraitListener = new HotspotPortraitListenerImpl(this);
        mHotspotLandscapeListener = new HotspotLandscapeListenerImpl(this);
        findPreference(ActivationPrefHelper.KEY_PREF_SELECT_PORTRAIT_HOTSPOT).setOnPreferenceClickListener(this);
        findPreference(ActivationPrefHelper.KEY_PREF_SELECT_LANDSCAPE_HOTSPOT).setOnPreferenceClickListener(this);
        mAutoSummaryPrefs =  new ArrayList<String>();

        for(String key : mAutoSummaryPrefs) {
            onPrefChanged(key);
        }
    }



    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so onPrefChanged runs from change events only
        // while the fragment is resumed.
        App.getActivationPrefHelper().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

    }

    @Override
    public void onPause() {
        super.onPause();
        App.getActivationPrefHelper().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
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
        LogHelper.log("onPrefChanged : " + key);
        if(mAutoSummaryPrefs.contains(key)){

            Preference preference = findPreference(key);
            App.getActivationPrefHelper().updatePreferenceSummary(mContext, preference, key);
        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Only the two select entries are given this listener in init, so the key is one of those
        // two.
        String key = preference.getKey();
        boolean handled = false;
        if(key.equals(ActivationPrefHelper.KEY_PREF_SELECT_PORTRAIT_HOTSPOT)){
            handled = true;
            // The portrait hotspot can be edited only while the device is in portrait. In
            // landscape the user gets a toast and nothing is started, though the click still
            // counts as handled.
            if(DisplayHelper.isLandscape(mContext)){
                MsgHelper.toastSlow(mContext, R.string.msg_pref_turnToPortraitMsg);

            }else{
                Point position = App.getActivationPrefHelper().getHotspotPortraitPos();
                Size size = App.getActivationPrefHelper().getHotspotPortraitSize();

                // The listener goes on before start so the change from this editing session is
                // caught, and it removes itself on the first change.
                mHotspot.addListener(mHotspotPortraitListener);
                // Starts editing from the saved rectangle, or from the DefaultPrefs values, (0,0)
                // and 100 by 100, when nothing is saved.
                mHotspot.start(HotspotOverlay.MODE_EDIT,
                        position.x, position.y,
                        size.width,size.height);
            }
        }else  if(key.equals(ActivationPrefHelper.KEY_PREF_SELECT_LANDSCAPE_HOTSPOT)){
            handled = true;
            // Mirrors the portrait branch: landscape editing needs landscape orientation.
            if(DisplayHelper.isPortrait(mContext)){
                MsgHelper.toastSlow(mContext, R.string.msg_pref_turnToLandscapeMsg);
            }else{
                Point position = App.getActivationPrefHelper().getHotspotLandscapePos();
                Size size = App.getActivationPrefHelper().getHotspotLandscapeSize();

                mHotspot.addListener(mHotspotLandscapeListener);
                mHotspot.start(HotspotOverlay.MODE_EDIT,
                        position.x, position.y,
                        size.width,size.height);


            }

        }
        // Returns false for any other key, leaving the click to default handling.
        return handled;
    }

    /*
    ---------------------------------------------------------------------------
    Hotspot Portrait listener
    ---------------------------------------------------------------------------
    */
    private  static  class HotspotPortraitListenerImpl extends HotspotOverlay.HotspotListener{

          /**
           * Held weakly, so a pending listener on the overlay does not keep the fragment from
           * being collected.
           */
          WeakReference outerPtr;

        public HotspotPortraitListenerImpl(ActivationSettingsFragment outer){
            outerPtr = new  WeakReference(outer);
        }

        @Override
        public void onHotspotChanged(Point position, Size size) {
            ActivationSettingsFragment outer =
                    (ActivationSettingsFragment)outerPtr.get();
            // If the fragment is gone, the result is dropped and nothing is saved.
            if(outer != null) {
                // Removed first, so later overlay changes do not overwrite the saved portrait
                // values.
                outer.mHotspot.removeListener(this);
                App.getActivationPrefHelper().setHotspotPortraitPos(position);
                App.getActivationPrefHelper().setHotspotPortraitSize(size);
            }
        }

    }

    private  static  class HotspotLandscapeListenerImpl extends HotspotOverlay.HotspotListener{

        WeakReference outerPtr;

        public HotspotLandscapeListenerImpl(ActivationSettingsFragment outer){
            outerPtr = new  WeakReference(outer);
        }

        @Override
        public void onHotspotChanged(Point position, Size size) {
            ActivationSettingsFragment outer =
                    (ActivationSettingsFragment)outerPtr.get();
            if(outer != null) {
                // Same as the portrait listener, but saves to the landscape keys.
                outer.mHotspot.removeListener(this);
                App.getActivationPrefHelper().setHotspotLandscapePos(position);
                App.getActivationPrefHelper().setHotspotLandscapeSize(size);
            }
        }

    }

}
