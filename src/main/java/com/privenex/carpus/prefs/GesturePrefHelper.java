/*
 * Lazily created singleton over the "gesture" shared-preferences file, which holds the tilt
 * sensitivity, the tilt sensor name, the calibration duration and the gesture-preview flag. Each
 * setter writes and commits at once, and each getter falls back to the same value that
 * loadDefaultPrefs writes, so an unset key reads as its default.
 */
package com.privenex.carpus.prefs;

import android.content.Context;

import com.privenex.taflib.helpers.BasePrefsHelper;

public class GesturePrefHelper extends BasePrefsHelper  {
    public static String TAG = GesturePrefHelper.class.getSimpleName();

    public static String SHARED_PREFERENCES_NAME = "gesture";

    public static String KEY_PREF_TILT_SENSITIVITY = "prefTiltSensitivity";
    public static String KEY_PREF_TILT_SENSOR = "prefTiltSensor";
    public static String KEY_PREF_CALIBRATION_DURATION = "prefCalibrationDuration";
    public static String KEY_PREF_ENABLE_GESTURE_PREVIEW = "prefEnableGesturePreview";
    private static GesturePrefHelper sInstance;
    /**
     * Created on the first call; later calls ignore their context argument and return that first
     * instance, and synchronization stops two threads from creating two instances.
     */
    public static synchronized GesturePrefHelper i(Context context) {
        if (sInstance == null) {
            sInstance = new GesturePrefHelper(context);
        }
        return sInstance;
    }

    public GesturePrefHelper(Context context) {
        super(context);
    }

    @Override
    protected String getSharedPreferencesName() {
        return SHARED_PREFERENCES_NAME;
    }

    /**
     * Each setter commits on its own, so a reset performs four separate commits.
     */
    public void loadDefaultPrefs() {
        setTiltSensitivity(90);
        setCalibrationDuration(400);
        setEnableGesturePreview(true);
        setTiltSensor("accel");
    }


    public boolean getEnableGesturePreview() {
        return getBoolean(KEY_PREF_ENABLE_GESTURE_PREVIEW , true);
    }

    public void setEnableGesturePreview(boolean state) {
        putBoolean(KEY_PREF_ENABLE_GESTURE_PREVIEW, state);
        commit();
    }

    public int getCalibrationDuration() {
        return getInt(KEY_PREF_CALIBRATION_DURATION, 400);
    }

    public void setCalibrationDuration(int duration) {
        putInt(KEY_PREF_CALIBRATION_DURATION, duration);
        commit();
    }



    public String getTiltSensor() {
        return getString(KEY_PREF_TILT_SENSOR, "accel");
    }

    public void setTiltSensor(String name) {
        putString(KEY_PREF_TILT_SENSOR, name);
        commit();
    }

    public int getTiltSensitivity() {
        return getInt(KEY_PREF_TILT_SENSITIVITY, 90);
    }

    /**
     * Stored as a whole number out of 100; GestureSettingsFragment shows it as "90.0/100" for the
     * default.
     */
    public void setTiltSensitivity(int percent) {
        putInt(KEY_PREF_TILT_SENSITIVITY, percent);
        commit();
    }

}
