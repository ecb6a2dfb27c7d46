/*
 * Drawable helpers for alpha and tinting, plus choosing the activity theme from the general
 * preferences. Tints go through DrawableCompat.wrap, and the callers must use the returned
 * wrapper.
 */
package com.privenex.carpus.utils;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;

import com.privenex.carpus.App;
import com.privenex.carpus.R;
import com.privenex.taflib.helpers.ThemeHelper;

public class AppUtil {

    /**
     * Maps alpha 0..1 onto 0..255 by truncation: 0.5 gives 127. It changes d in place and returns
     * the same object.
     */
    public static Drawable setAlpha(Drawable d, float alpha){
        d.setAlpha((int)(255*alpha));
        return d;
    }

    /**
     * The tint is set on the wrapper, not on d, so the return value is what carries the color.
     */
    public static Drawable tint(Drawable d, int color) {
        Drawable wrapDrawable = DrawableCompat.wrap(d);
        DrawableCompat.setTint(wrapDrawable, color);
        return wrapDrawable;
    }
    /**
     * Loads the drawable by resource id, then tints it with the theme's colorAccent through the
     * overload below.
     */
    public static Drawable tintSettingIcon(Activity activity,int resId) {
        Drawable d = ContextCompat.getDrawable(activity, resId);
        return tintSettingIcon(activity,d);
    }
    public static Drawable tintSettingIcon(Activity activity, Drawable d) {
        int color = ThemeHelper.getColor(activity, R.attr.colorAccent);
        Drawable wrapDrawable = DrawableCompat.wrap(d);
        DrawableCompat.setTint(wrapDrawable, color);
        return wrapDrawable;
    }
    /**
     * Same as tintSettingIcon, but the color comes from the theme's iconTint attribute.
     */
    public static Drawable tintActionIcon(Activity activity, Drawable d) {
        int color = ThemeHelper.getColor(activity, R.attr.iconTint);
        Drawable wrapDrawable = DrawableCompat.wrap(d);
        DrawableCompat.setTint(wrapDrawable, color);
        return wrapDrawable;
    }
    /**
     * Only "dark" and "light" are recognized; any other value leaves the activity's theme
     * unchanged. setTheme only affects views inflated afterwards, so call this before setting
     * content.
     */
    public static void applyTheme(Activity activity){
        String theme = App.getGeneralPrefHelper().getTheme();
        if ( theme.equals("dark")){
            activity.setTheme(R.style.AppTheme_Dark);
        }else if ( theme.equals("light")){
            activity.setTheme(R.style.AppTheme_Light);
        }
    }
}
