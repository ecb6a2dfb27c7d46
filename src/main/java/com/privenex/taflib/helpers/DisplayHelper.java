package com.privenex.taflib.helpers;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.privenex.taflib.types.Size;

public class DisplayHelper {

    private static Display getDisplay(Context context) {
        return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }

    /**
     * The usable size, without the navigation bar.
     */
    public static Size getScreenSize(Context context) {
        Point size = new Point();
        getDisplay(context).getSize(size);
        return new Size(size.x, size.y);
    }

    /**
     * The full physical size in the current rotation.
     */
    public static Size getScreenRawSize(Context context) {
        Point size = new Point();
        getDisplay(context).getRealSize(size);
        return new Size(size.x, size.y);
    }

    /**
     * The raw size in the device's natural orientation.
     */
    public static Size getScreenNativeSize(Context context) {
        Size size = getScreenRawSize(context);
        int rotation = getDisplay(context).getRotation();
        if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
            return new Size(size.height, size.width);
        }
        return size;
    }

    public static float getDensity(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.density;
    }

    public static float dpToPx(Context context, float dp) {
        return dp * getDensity(context);
    }

    /**
     * The rotation angle relative to the device's natural orientation.
     */
    public static int getRelativeScreenOrientationAngle(Context context) {
        return getDisplay(context).getRotation() * 90;
    }

    /**
     * The rotation angle relative to portrait.
     */
    public static int getScreenOrientationAngle(Context context) {
        Size nativeSize = getScreenNativeSize(context);
        int angle = getRelativeScreenOrientationAngle(context);
        return nativeSize.width > nativeSize.height ? (angle + 270) % 360 : angle;
    }

    /**
     * The ActivityInfo.SCREEN_ORIENTATION_* value that locks the current orientation.
     */
    public static int getScreenOrientation(Context context) {
        switch (getScreenOrientationAngle(context)) {
            case 90:
                return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            case 180:
                return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
            case 270:
                return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
            default:
                return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
    }

    public static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isScreenOn(Context context) {
        return ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isInteractive();
    }

    public static boolean isScreenLocked(Context context) {
        return ((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).inKeyguardRestrictedInputMode();
    }
}
