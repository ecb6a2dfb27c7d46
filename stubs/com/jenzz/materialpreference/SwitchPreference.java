/*
 * Stand-in for com.jenzz.materialpreference.SwitchPreference (material-preference, not served by a
 * registry): the platform switch preference with the inflater's constructors.
 */
package com.jenzz.materialpreference;

import android.content.Context;
import android.util.AttributeSet;

public class SwitchPreference extends android.preference.SwitchPreference {

    public SwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
