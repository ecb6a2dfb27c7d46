/*
 * Stores activation settings in the "activation" preferences file through one lazily created
 * instance: hotspot enabling, auto-show of the widget, proximity activation, and a separate
 * hotspot position and size for portrait and landscape. Positions are saved as Point2 text and
 * returned as android Point, and sizes are saved as Size text. Fallbacks for positions and sizes
 * come from DefaultPrefs. Every setter commits immediately.
 */
package com.privenex.carpus.prefs;

import android.content.Context;
import android.graphics.Point;

import com.privenex.taflib.helpers.BasePrefsHelper;
import com.privenex.taflib.types.Point2;
import com.privenex.taflib.types.Size;

public class ActivationPrefHelper extends BasePrefsHelper {

    private static ActivationPrefHelper sInstance;
    public static String TAG = ActivationPrefHelper.class.getSimpleName();
    public static String SHARED_PREFERENCES_NAME = "activation";

    public static String KEY_PREF_ENABLE_HOTSPOT = "prefEnableHotspot";
    public static String KEY_PREF_SELECT_PORTRAIT_HOTSPOT = "prefSelectPortraitHotspot";
    public static String KEY_PREF_SELECT_LANDSCAPE_HOTSPOT = "prefSelectLandscapeHotspot";
    public static String KEY_PREF_HOTSPOT_PORTRAIT_POS = "prefHotspotPortraitPos";
    public static String KEY_PREF_HOTSPOT_PORTRAIT_SIZE = "prefHotspotPortraitSize";
    public static String KEY_PREF_HOTSPOT_LANDSCAPE_POS = "prefHotspotLandscapePos";
    public static String KEY_PREF_HOTSPOT_LANDSCAPE_SIZE = "prefHotspotLandscapeSize";
    public static String KEY_PREF_AUTO_SHOW_WIDGET = "prefAutoShowWidget";
    public static String KEY_PREF_ENABLE_PROXIMITY_ACTIVATION = "prefEnableProximityActivation";


    /**
     * Builds the instance on the first call only, and later Context arguments are ignored.
     */
    public static synchronized ActivationPrefHelper i(Context context) {
        if(sInstance==null) sInstance = new ActivationPrefHelper(context);
        return sInstance;
    }

    public ActivationPrefHelper(Context context){
        super(context);
    }

    @Override
    protected String getSharedPreferencesName(){
        return ActivationPrefHelper.SHARED_PREFERENCES_NAME;
    }

    /**
     * Resets only the three boolean settings, each with its own commit. Stored hotspot positions
     * and sizes are left as they are.
     */
    public void loadDefaultPrefs(){
        setAutoShowWidget(true);
        setEnableHotspot(false);
        setEnableProximityActivation(false);
    }


    public boolean getEnableProximityActivation(){
        return getBoolean(KEY_PREF_ENABLE_PROXIMITY_ACTIVATION, false);
    }

    public void setEnableProximityActivation(boolean value){
        putBoolean(KEY_PREF_ENABLE_PROXIMITY_ACTIVATION, value);
        commit();
    }



    public boolean getAutoShowWidget(){
        return getBoolean(KEY_PREF_AUTO_SHOW_WIDGET, true);
    }

    public void setAutoShowWidget(boolean value){
        putBoolean(KEY_PREF_AUTO_SHOW_WIDGET, value);
        commit();
    }

    public boolean getEnableHotspot(){
        // Reads through the inherited mSharedPrefs rather than getBoolean, and gives false when
        // the key was never set.
        return mSharedPrefs.getBoolean(KEY_PREF_ENABLE_HOTSPOT, false);
    }

    public void setEnableHotspot(boolean value){
        mPrefsEditor.putBoolean(KEY_PREF_ENABLE_HOTSPOT, value);
        mPrefsEditor.commit();
    }



    public  Point getHotspotPortraitPos(){
        // The default is turned into the same Point2 text form the setter writes, so one parse
        // path serves both a stored value and a missing one.
        String valueStr = new Point2(DefaultPrefs.HOTSPOT_PORTRAIT_POS).toString();
        String point2Str= mSharedPrefs.getString(KEY_PREF_HOTSPOT_PORTRAIT_POS, valueStr);
        Point2 p2 = Point2.fromString(point2Str);
        // Copies the parsed coordinates into a new android Point for callers.
        return new Point(p2.x, p2.y);
    }

    public  void setHotspotPortraitPos(Point value){
        // Wraps the Point in a Point2 to get the text form that getHotspotPortraitPos parses back.
        String pointStr = new Point2(value).toString();
        mPrefsEditor.putString(KEY_PREF_HOTSPOT_PORTRAIT_POS, pointStr);
        mPrefsEditor.commit();
    }

    public Size getHotspotPortraitSize(){
        // A missing key falls back to the text of DefaultPrefs.HOTSPOT_PORTRAIT_SIZE, 100 by 100,
        // which Size.fromString then parses.
        String sizeStr = mSharedPrefs.getString(KEY_PREF_HOTSPOT_PORTRAIT_SIZE,
                DefaultPrefs.HOTSPOT_PORTRAIT_SIZE.toString());
        return Size.fromString(sizeStr);
    }

    public  void setHotspotPortraitSize(Size value){
        // value must not be null, since toString is called on it.
        String sizeStr = value.toString();
        mPrefsEditor.putString(KEY_PREF_HOTSPOT_PORTRAIT_SIZE, sizeStr);
        mPrefsEditor.commit();
    }




    public  Point getHotspotLandscapePos(){
        // Same scheme as the portrait position, with DefaultPrefs.HOTSPOT_LANDSCAPE_POS, (0,0), as
        // the fallback.
        String valueStr = new Point2(DefaultPrefs.HOTSPOT_LANDSCAPE_POS).toString();
        String point2Str= mSharedPrefs.getString(KEY_PREF_HOTSPOT_LANDSCAPE_POS, valueStr);
        Point2 p2 = Point2.fromString(point2Str);
        return new Point(p2.x, p2.y);
    }

    public  void setHotspotLandscapePos(Point value){
        String pointStr = new Point2(value).toString();
        mPrefsEditor.putString(KEY_PREF_HOTSPOT_LANDSCAPE_POS, pointStr);
        mPrefsEditor.commit();
    }

    /**
     * Landscape size falls back to DefaultPrefs.HOTSPOT_LANDSCAPE_SIZE, 100 by 100.
     */
    public Size getHotspotLandscapeSize(){
        String sizeStr = mSharedPrefs.getString(KEY_PREF_HOTSPOT_LANDSCAPE_SIZE,
                DefaultPrefs.HOTSPOT_LANDSCAPE_SIZE.toString());
        return Size.fromString(sizeStr);
    }

    public  void setHotspotLandscapeSize(Size value){
        String sizeStr = value.toString();
        mPrefsEditor.putString(KEY_PREF_HOTSPOT_LANDSCAPE_SIZE, sizeStr);
        mPrefsEditor.commit();
    }



}
