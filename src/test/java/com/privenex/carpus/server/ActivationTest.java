package com.privenex.carpus.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.privenex.carpus.App;
import com.privenex.carpus.Host;
import com.privenex.carpus.R;
import com.privenex.carpus.jni.JavaProxy;
import com.privenex.tafEventControl.server.BaseServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActivationTest {
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void holdingTheWidgetRecordsTheEnginesTiltsAndReleasingRunsTheGesture() throws Exception {
        Host.startServer();
        View activate = Host.windowView(R.id.activate_overlay);
        Host.touch(activate, MotionEvent.ACTION_DOWN);
        assertTrue(Host.waitFor(() -> Host.server().isActivated() && App.getJniProxy().isDetectionStarted()));
        Thread.sleep(App.getGesturePrefHelper().getCalibrationDuration() + 100);

        JavaProxy.getInstance().onTiltForward();
        ImageView preview = (ImageView) Host.windowView(R.id.preview);
        assertTrue(Host.waitFor(() -> preview.getDrawable() != null));
        Host.touch(activate, MotionEvent.ACTION_UP);
        assertTrue(Host.nextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(Host.waitFor(() -> !Host.server().isActivated()));
        assertNotNull(Host.windowView(com.privenex.tafEventControl.R.id.title));
    }

    @Test
    public void releasingOverTheCancelPanelRunsNothing() throws Exception {
        Host.startServer();
        View activate = Host.windowView(R.id.activate_overlay);
        Host.touch(activate, MotionEvent.ACTION_DOWN);
        assertTrue(Host.waitFor(() -> Host.server().isActivated()));
        App.getServerManager().tiltForwardAsync(null);
        Host.touch(activate, MotionEvent.ACTION_MOVE, Host.windowView(R.id.cancel));
        Host.touch(activate, MotionEvent.ACTION_UP);
        assertTrue(Host.waitFor(() -> !Host.server().isActivated()));
        Thread.sleep(300);
        Host.deliver();
        assertNull(shadowOf(mApp).getNextStartedActivity());
    }
}
