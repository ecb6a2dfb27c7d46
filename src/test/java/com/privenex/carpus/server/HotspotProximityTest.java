package com.privenex.carpus.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.privenex.carpus.App;
import com.privenex.carpus.Host;
import com.privenex.carpus.jni.JavaProxy;
import com.privenex.carpus.ui.GesturePreviewOverlay;
import com.privenex.tafEventControl.ui.hotspot.HotspotOverlay;
import com.privenex.taflib.types.Size;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Constructor;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HotspotProximityTest {
    private final Application mApp = RuntimeEnvironment.getApplication();

    private boolean homeStarted() throws Exception {
        Intent started = Host.nextStartedActivity();
        return started != null && started.hasCategory(Intent.CATEGORY_HOME);
    }

    @Test
    public void theHotspotSitsAtTheSavedRectAndHoldingItRunsTheGesture() throws Exception {
        App.getActivationPrefHelper().setEnableHotspot(true);
        App.getActivationPrefHelper().setHotspotPortraitPos(new Point(30, 200));
        App.getActivationPrefHelper().setHotspotPortraitSize(new Size(120, 90));
        Host.startServer();
        HotspotOverlay hotspot = null;
        for (View window : Host.windows()) {
            hotspot = window instanceof HotspotOverlay ? (HotspotOverlay) window : hotspot;
        }
        WindowManager.LayoutParams rect = (WindowManager.LayoutParams) hotspot.getLayoutParams();
        assertEquals(30, rect.x);
        assertEquals(200, rect.y);
        assertEquals(120, rect.width);
        assertEquals(90, rect.height);

        Host.touch(hotspot, MotionEvent.ACTION_DOWN);
        assertTrue(Host.waitFor(() -> Host.server().isActivated() && GesturePreviewOverlay.i().isShowing()));
        Thread.sleep(App.getGesturePrefHelper().getCalibrationDuration() + 100);
        JavaProxy.getInstance().onTiltForward();
        Thread.sleep(100);
        Host.touch(hotspot, MotionEvent.ACTION_UP);
        assertTrue(homeStarted());

        App.getActivationPrefHelper().setHotspotPortraitPos(new Point(60, 300));
        HotspotOverlay moved = hotspot;
        assertTrue(Host.waitFor(() -> ((WindowManager.LayoutParams) moved.getLayoutParams()).y == 300));
        assertEquals(60, ((WindowManager.LayoutParams) moved.getLayoutParams()).x);
    }

    private static void proximity(Sensor sensor, float distance) throws Exception {
        SensorManager manager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Constructor<SensorEvent> constructor = SensorEvent.class.getDeclaredConstructor(int.class);
        constructor.setAccessible(true);
        SensorEvent event = constructor.newInstance(1);
        event.sensor = sensor;
        event.values[0] = distance;
        shadowOf(manager).sendSensorEventToListeners(event);
    }

    private static void waitMs(long ms) throws Exception {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
        Thread.sleep(100);
        Host.deliver();
    }

    @Test
    public void coveringTheProximitySensorActivatesAndUncoveringRunsTheGesture() throws Exception {
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        shadowOf(sensor).setMaximumRange(5f);
        SensorManager manager = (SensorManager) mApp.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(manager).addSensor(sensor);
        App.getActivationPrefHelper().setEnableProximityActivation(true);
        Host.startServer();

        proximity(sensor, 0.5f);
        waitMs(300);
        assertFalse(Host.server().isActivated());
        waitMs(500);
        assertTrue(Host.waitFor(() -> Host.server().isActivated()));
        Thread.sleep(App.getGesturePrefHelper().getCalibrationDuration() + 100);
        JavaProxy.getInstance().onTiltForward();
        Thread.sleep(100);
        proximity(sensor, 5f);
        assertTrue(homeStarted());

        Thread.sleep(5100);
        proximity(sensor, 0.5f);
        waitMs(800);
        assertTrue(Host.waitFor(() -> Host.server().isActivated()));
        waitMs(5100);
        assertTrue(Host.waitFor(() -> !Host.server().isActivated()));
        proximity(sensor, 5f);
        Thread.sleep(200);
        Host.deliver();
        assertNull(shadowOf(mApp).getNextStartedActivity());
    }
}
