/*
 * Fallback hotspot and widget geometry and the widget icon color, held as interface constants that
 * are implicitly public, static and final.
 */
package com.privenex.carpus.prefs;

import android.graphics.Color;
import android.graphics.Point;

import com.privenex.taflib.types.Size;

public interface DefaultPrefs {


    /**
     * Point is mutable, so changing these fields changes the default for every reader.
     */
    Point HOTSPOT_PORTRAIT_POS = new Point(0,0);
    Size HOTSPOT_PORTRAIT_SIZE = new Size(100, 100);

    Point HOTSPOT_LANDSCAPE_POS = new Point(0,0);
    Size HOTSPOT_LANDSCAPE_SIZE = new Size(100, 100);

    Point WIDGET_POS = new Point(0,0);
    Size WIDGET_SIZE = new Size(100, 100);


    int WIDGET_ICON_COLOR = Color.parseColor("#FFD03E");


}
