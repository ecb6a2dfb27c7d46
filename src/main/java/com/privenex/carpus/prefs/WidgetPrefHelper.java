/*
 * Stores the floating widget's settings (position, size key, two transparencies, three colours,
 * pad and preview flags) in the shared-preferences file named "widget", reached through the single
 * instance from i(Context). Each getter reads one key with a fallback default, and each setter
 * writes that key and commits at once, so every set is saved on its own. loadDefaultPrefs writes a
 * full starting set through those setters. The position is the one value kept as text: a Point is
 * converted through Point2 to a string and parsed back on read.
 */
package com.privenex.carpus.prefs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;

import com.privenex.taflib.helpers.BasePrefsHelper;
import com.privenex.taflib.helpers.DisplayHelper;
import com.privenex.taflib.types.Point2;
import com.privenex.taflib.types.Size;

public class WidgetPrefHelper extends BasePrefsHelper
{
    /**
     * Log tag; the other public statics are the preference file name and the keys that
     * WidgetSettingsFragment also uses to look up its preferences.
     */
    public static String TAG = WidgetPrefHelper.class.getSimpleName();
    public static String SHARED_PREFERENCES_NAME="widget";

    public static String KEY_PREF_WIDGET_POS="prefWidgetPos";
    public static String KEY_PREF_WIDGET_SIZE="prefWidgetSize";
    public static String KEY_PREF_WIDGET_TRANSPARENCY="prefWidgetTransparency";
    public static String KEY_PREF_PINNED_WIDGET_TRANSPARENCY="prefPinnedWidgetTransparency";
    public static String KEY_PREF_SHOW_WIDGET_BY_SHAKE="prefShowWidgetByShake";
    public static String KEY_PREF_WIDGET_BACKGROUND_COLOR="prefWidgetBackgroundColor";
    public static String KEY_PREF_WIDGET_ICON_COLOR="prefWidgetIconColor";
    public static String KEY_PREF_WIDGET_MENU_COLOR="prefWidgetMenuColor";

    public static String KEY_PREF_SHOW_PAD="prefShowPad";
    public static String KEY_PREF_SHOW_PREVIEW="prefShowPreview";

    private static WidgetPrefHelper sInstance = null;

    /**
     * Returns one shared instance, created on the first call with that call's Context; later calls
     * ignore their argument. Synchronized so two first calls cannot build two instances.
     */
    public synchronized static WidgetPrefHelper  i(Context context)
    { 
        if ( sInstance == null )
            sInstance = new WidgetPrefHelper(context);
        
        return sInstance;
    }

    /**
     * Gives the preference file name; the settings fragment points its PreferenceManager at the
     * same name so both work on one file.
     */
    protected String getSharedPreferencesName()
    {
        return SHARED_PREFERENCES_NAME;
    }



    public WidgetPrefHelper(Context context)
    {
       super(context);

       
    }
    
    /**
     * Writes every default through the committing setters, so each value is saved in its own
     * commit.
     */
    public void loadDefaultPrefs()
    {
        setWidgetTransparency(70);
        setPinnedWidgetTransparency(30);

        Size screenSize = DisplayHelper.getScreenRawSize(mContext);
        // Starts the widget at the right screen edge, two thirds down; for a 1080x1920 raw size
        // this is (1080, 1920*2/3 = 1280), with integer division.
        setWidgetPos( new Point(screenSize.width,screenSize.height*2/3));
        setWidgetBackgroundColor(Color.BLACK);
        setWidgetIconColor(DefaultPrefs.WIDGET_ICON_COLOR);
        setWidgetMenuColor(Color.WHITE);
        setShowPad(false);
        setShowPreview(true);

    }


    public boolean getShowPad()
    {
        return getBoolean(KEY_PREF_SHOW_PAD,false);
    }
    public void setShowPad(boolean value)
    {
        putBoolean(KEY_PREF_SHOW_PAD, value);
        commit();
    }
    public boolean getShowPreview()
    {
        return getBoolean(KEY_PREF_SHOW_PREVIEW,true);
    }
    public void setShowPreview(boolean value)
    {
        putBoolean(KEY_PREF_SHOW_PREVIEW, value);
        commit();
    }

    public int getWidgetMenuColor()
    {
        return getInt(KEY_PREF_WIDGET_MENU_COLOR,Color.WHITE);
    }
    public void setWidgetMenuColor(int value)
    {
        putInt(KEY_PREF_WIDGET_MENU_COLOR, value);
        commit();
    }

    public int getPinnedWidgetTransparency()
    {
        // Falls back to 30, the same value loadDefaultPrefs writes.
        return getInt(KEY_PREF_PINNED_WIDGET_TRANSPARENCY,30);
    }
    public void setPinnedWidgetTransparency(int value)
    {
        putInt(KEY_PREF_PINNED_WIDGET_TRANSPARENCY, value);
        commit();
    }

    public int getWidgetIconColor()
    {
        return getInt(KEY_PREF_WIDGET_ICON_COLOR,DefaultPrefs.WIDGET_ICON_COLOR);
    }
    public void setWidgetIconColor(int value)
    {
        putInt(KEY_PREF_WIDGET_ICON_COLOR, value);
        commit();
    }

    public int getWidgetBackgroundColor()
    {
        return getInt(KEY_PREF_WIDGET_BACKGROUND_COLOR,Color.BLACK);
    }
    public void setWidgetBackgroundColor(int value)
    {
        putInt(KEY_PREF_WIDGET_BACKGROUND_COLOR, value);
        commit();
    }


    public int getWidgetTransparency()
    {
        // Falls back to 70, the same value loadDefaultPrefs writes.
        return getInt(KEY_PREF_WIDGET_TRANSPARENCY,70);
    }

    public void setWidgetTransparency(int value)
    {
        putInt(KEY_PREF_WIDGET_TRANSPARENCY, value);
        commit();
    }


    /**
     * With no stored value, this falls back to DefaultPrefs.WIDGET_POS, not to the screen-based
     * point that loadDefaultPrefs writes.
     */
    public Point getWidgetPos()
    {   
        String pointDefault = new Point2(DefaultPrefs.WIDGET_POS).toString();
        String info = mSharedPrefs.getString(KEY_PREF_WIDGET_POS, pointDefault);
        // Reading works only if the stored text is in the format that Point2.toString produces in
        // setWidgetPos.
        Point2 point = Point2.fromString(info);
        return new Point(point.x, point.y);    
    }

    public void setWidgetPos(Point pos)
    {   
        String info = new Point2(pos).toString();
        
        // Writes through the inherited editor directly rather than the putString/commit helpers,
        // but still commits at once.
        mPrefsEditor.putString(KEY_PREF_WIDGET_POS, info);
        mPrefsEditor.commit();   
    }

}
