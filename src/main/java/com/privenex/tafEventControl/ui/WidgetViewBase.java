/*
 * Base FrameLayout for widget views whose styling and drag-handle hooks do nothing. Subclasses
 * override them; the overlayor argument is ignored here, and setBackgroundColor ignores the
 * colour.
 */
package com.privenex.tafEventControl.ui;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.List;

public class WidgetViewBase extends FrameLayout {
    private static String TAG = WidgetViewBase.class.getSimpleName();

    public WidgetViewBase(Context context, Overlayor overlayor) {
        super(context);

    }

    public void updateAlpha(float alpha){}
    public void setMenuColor(int color){}
    @Override
    public void setBackgroundColor(int color){}
    public void setIconColor(int color){}
    /**
     * The base view has no drag handles and returns null, not an empty list.
     */
    public List getDragHandles() {return null;}
}
