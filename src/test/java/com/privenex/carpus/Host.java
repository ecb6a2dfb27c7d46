package com.privenex.carpus;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.content.Context;

import com.privenex.carpus.server.MainServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

import java.util.concurrent.Callable;

/**
 * The host's part that Robolectric leaves to the test: it delivers the explicit service intents to
 * MainServer as Android would, gives the device an accelerometer, and waits for the app's threads.
 */
public class Host {
    private static ServiceController<MainServer> sServer;

    public static void addSensor(int type) {
        SensorManager manager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(manager).addSensor(ShadowSensor.newInstance(type));
    }

    public static void reset() {
        sServer = null;
        addSensor(Sensor.TYPE_ACCELEROMETER);
    }

    public static MainServer server() {
        return sServer == null ? null : sServer.get();
    }

    /**
     * Hands each started service intent to the server, creating it on the first, and destroys it
     * once it stops itself; then runs what is due on the main looper.
     */
    public static void deliver() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent intent;
        while ((intent = app.getNextStartedService()) != null) {
            if (sServer == null) {
                sServer = Robolectric.buildService(MainServer.class, intent).create();
            }
            sServer.get().onStartCommand(intent, 0, 1);
        }
        if (sServer != null && shadowOf(sServer.get()).isStoppedBySelf()) {
            sServer.destroy();
            sServer = null;
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * Delivers and waits until the condition holds, for 15 s at most.
     */
    public static boolean waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 750; i++) {
            deliver();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }
}
