package com.privenex.carpus;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.privenex.carpus.server.MainServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

import java.util.List;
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

    /**
     * Ends the server that an earlier test left running, whose threads would otherwise go on.
     */
    public static void reset() {
        if (sServer != null) {
            try {
                sServer.destroy();
            } catch (RuntimeException e) {
                // it belonged to the earlier test's application
            }
        }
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

    /**
     * The view of that id in the overlay windows on screen, or null.
     */
    public static View windowView(int id) {
        for (View root : windows()) {
            View view = root.findViewById(id);
            if (view != null && view.isShown()) {
                return view;
            }
        }
        return null;
    }

    public static List<View> windows() {
        WindowManager manager = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(manager)).getViews();
    }

    /**
     * Starts the server as the main screen's switch does, and waits until it runs.
     */
    public static void startServer() throws Exception {
        reset();
        App.getServerManager().startAsync(null);
        if (!waitFor(() -> App.getServerManager().isStarted())) {
            throw new AssertionError("server not started");
        }
    }

    /**
     * A touch on the view, at a point inside the target view (itself when it is the same).
     */
    public static void touch(View view, int action, View target) {
        int[] location = new int[2];
        target.getLocationOnScreen(location);
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, location[0] + 1, location[1] + 1, 0));
    }

    public static void touch(View view, int action) {
        touch(view, action, view);
    }

    /**
     * The next activity the app starts, waited for; null when none comes.
     */
    public static Intent nextStartedActivity() throws Exception {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return started[0];
    }
}
