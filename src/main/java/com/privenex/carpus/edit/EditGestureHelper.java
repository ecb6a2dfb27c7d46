/*
 * Reads settings for the gesture editing screen through BasePrefsHelper, which gets its store name
 * from getSharedPreferencesName, here the class's simple name. The KEY_ constants name the stored
 * entries, but only the title and the enable flag have typed getters here; getTitle passes "Title"
 * and getEnableGesture passes false as the defaults.
 */
package com.privenex.carpus.edit;

import android.content.Context;

import com.privenex.taflib.helpers.BasePrefsHelper;

public class EditGestureHelper extends BasePrefsHelper{
    public static String TAG = EditGestureHelper.class.getSimpleName();
    /**
     * Equals TAG, so renaming the class changes which store is read.
     */
    public static String SHARED_PREFERENCES_NAME = TAG;

    public static String KEY_ENABLE_GESTURE= "editGesture_enableGesture";
    public static String KEY_CREATE_GESTURE= "editGesture_createGesture";
    public static String KEY_SELECT_ACTION= "editGesture_selectAction";
    public static String KEY_TITLE= "editGesture_title";
    public static String KEY_ENABLE_ACCESSIBILITY= "editGesture_enableAccessibility";
    public static String KEY_CAT_ACTION= "editGesture_catAction";
    public static String KEY_CAT_GESTURE= "editGesture_catGesture";
    public static String KEY_ROOT= "editGesture_root";
    public static String KEY_SIMILAR_GESTURES= "editGesture_similarGestures";

    protected EditGestureHelper(Context context) {
        super(context);
    }

    @Override
    protected String getSharedPreferencesName() {
        return SHARED_PREFERENCES_NAME;
    }



    public String getTitle(){
        return getString(KEY_TITLE, "Title");
    }

    public boolean getEnableGesture(){
        return getBoolean(KEY_ENABLE_GESTURE, false);
    }
}
