package com.privenex.taflib.helpers;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

public class SensorsHelper {

    private static boolean hasSensor(Context context, int type) {
        SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        return manager.getDefaultSensor(type) != null;
    }

    public static boolean isAccelerometerSensorAvailable(Context context) {
        return hasSensor(context, Sensor.TYPE_ACCELEROMETER);
    }

    /**
     * Sensor fusion needs the accelerometer and the gyroscope.
     */
    public static boolean isFusionAvailable(Context context) {
        return isAccelerometerSensorAvailable(context) && hasSensor(context, Sensor.TYPE_GYROSCOPE);
    }
}
