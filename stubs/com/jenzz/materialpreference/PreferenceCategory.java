/*
 * Stand-in for com.jenzz.materialpreference.PreferenceCategory (material-preference, not served by
 * a registry): the platform preference category with the inflater's constructor.
 */
package com.jenzz.materialpreference;

import android.content.Context;
import android.util.AttributeSet;

public class PreferenceCategory extends android.preference.PreferenceCategory {

    public PreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
