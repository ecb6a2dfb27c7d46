package com.privenex.taflib.ruic.pref;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;

import com.privenex.taflib.R;

/**
 * Shows a colour swatch. It stores nothing itself: its owner writes the colour and handles clicks.
 */
public class ColorPreference extends Preference {
    private int mColor;

    public ColorPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWidgetLayoutResource(R.layout.pref_color_swatch);
    }

    public void setColor(int color) {
        mColor = color;
        notifyChanged();
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        view.findViewById(R.id.color_swatch).setBackgroundColor(mColor);
    }
}
