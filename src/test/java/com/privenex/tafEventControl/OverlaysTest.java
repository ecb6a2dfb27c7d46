package com.privenex.tafEventControl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.graphics.Rect;
import android.view.KeyEvent;

import com.privenex.carpus.App;
import com.privenex.carpus.Host;
import com.privenex.tafEventControl.actions.util.AnchorOverlay;
import com.privenex.tafEventControl.services.MainAccessibilityService;
import com.privenex.tafEventControl.ui.CancelOverlay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class OverlaysTest {

    @Test
    public void fullScreenTogglesAndBackGoesThroughAccessibility() throws Exception {
        MainAccessibilityService service = Robolectric.setupService(MainAccessibilityService.class);
        service.onServiceConnected();
        App.getActionManager().findAction("fullscreen").run();
        ShadowLooper.idleMainLooper();
        Host.startServer();
        AnchorOverlay anchor = EventControlApp.getAnchorOverlay();
        assertTrue(Host.windows().contains(anchor));

        App.getActionManager().findAction("fullscreen").run();
        ShadowLooper.idleMainLooper();
        assertTrue(anchor.isFullscreen());

        anchor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(anchor.isFullscreen());
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(Arrays.asList(AccessibilityService.GLOBAL_ACTION_BACK), shadowOf(service).getGlobalActionsPerformed());
        assertTrue(anchor.isFullscreen());

        App.getActionManager().findAction("fullscreen").run();
        ShadowLooper.idleMainLooper();
        assertFalse(anchor.isFullscreen());
    }

    @Test
    public void cancelOverlayShowsItsTargetAndReportsHovering() throws Exception {
        CancelOverlay overlay = new CancelOverlay(RuntimeEnvironment.getApplication());
        overlay.show();
        ShadowLooper.idleMainLooper();
        assertTrue(overlay.isShowing());
        Rect bounds = overlay.getBounds();
        assertTrue(bounds.width() > 0 && bounds.height() > 0);
        overlay.enableHoverState(true);
        assertTrue(overlay.isHoveringStateEnabled());
        overlay.hide();
        ShadowLooper.idleMainLooper();
        assertFalse(overlay.isShowing());
    }
}
