package com.privenex.taflib.ruic.pref.preferenceActivity;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One header of MyPreferenceActivity: the fragment it opens, with its title and icon.
 */
public class HeaderInfo {
    final String mKey;
    final Class mFragmentClass;
    final String mTitle;
    final Drawable mIcon;

    public HeaderInfo(Context context, String key, Class fragmentClass, String title, Drawable icon) {
        mKey = key;
        mFragmentClass = fragmentClass;
        mTitle = title;
        mIcon = icon;
    }
}
