package com.privenex.carpus.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.privenex.carpus.App;
import com.privenex.carpus.Host;
import com.privenex.carpus.MainActivity;
import com.privenex.carpus.R;
import com.privenex.carpus.UiSteps;
import com.privenex.carpus.tilt.Tilt;
import com.privenex.carpus.tilt.TiltSeq;
import com.privenex.carpus.db.GestureEntity;
import com.privenex.carpus.ui.widget.WidgetOverlay;
import com.privenex.tafEventControl.actions.actions.settings.SettingsAction;
import com.privenex.tafEventControl.ui.Overlayor;
import com.privenex.tafEventControl.ui.WidgetOverlayBase;
import com.privenex.taflib.helpers.Gtaf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    private final Application mApp = RuntimeEnvironment.getApplication();

    /**
     * A tap, then a pause as a user's, so that each tap's query reaches the server before the next.
     */
    private static void click(int id) throws Exception {
        Host.windowView(id).performClick();
        for (int i = 0; i < 10; i++) {
            Thread.sleep(30);
            Host.deliver();
        }
    }

    private static void drag(View handle, int fromX, int fromY, int toX, int toY) {
        handle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        handle.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, toX, toY, 0));
        handle.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    /**
     * A finger put down at one point and lifted at another, with no move between.
     */
    private static void swipe(View view, int fromX, int fromY, int toX, int toY) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    /**
     * The pinned widget's window: the last overlay window that is a bare image.
     */
    private static View pinnedView() {
        View pinned = null;
        for (View window : Host.windows()) {
            pinned = window instanceof ImageView ? window : pinned;
        }
        return pinned;
    }

    private static WindowManager.LayoutParams window(View view) {
        return (WindowManager.LayoutParams) view.getLayoutParams();
    }

    private static WindowManager.LayoutParams widgetWindow() {
        return (WindowManager.LayoutParams) Host.windowView(R.id.drag_handle).getRootView().getLayoutParams();
    }

    @Test
    public void thePadComposesTheSequenceAndTheMenuOpensTheAppAndTheSections() throws Exception {
        TiltSeq seq = new TiltSeq();
        seq.addTilt(Tilt.LEFT);
        seq.addTilt(Tilt.BACKWARD);
        GestureEntity gesture = new GestureEntity();
        gesture.setActionId(SettingsAction.ID);
        gesture.setTiltSeq(seq.toString());
        gesture.setEnabled(true);
        App.getGestureDB().add(gesture);
        Host.startServer();

        click(R.id.nav);
        click(R.id.show_pad);
        assertNotNull(Host.windowView(R.id.pad_section));
        click(R.id.tilt_left);
        click(R.id.tilt_right);
        click(R.id.pad_backspace);
        click(R.id.tilt_backward);
        assertTrue(Host.waitFor(() -> Host.server().isActivated()));
        View validate = Host.windowView(R.id.activate_overlay);
        Host.touch(validate, MotionEvent.ACTION_DOWN);
        Host.touch(validate, MotionEvent.ACTION_UP);
        assertEquals(android.provider.Settings.ACTION_SETTINGS, Host.nextStartedActivity().getAction());

        click(R.id.nav);
        App.getWidgetPrefHelper().setWidgetMenuColor(0xff00ff00);
        Host.deliver();
        assertNotNull(((ImageView) Host.windowView(R.id.nav)).getDrawable());
        click(R.id.show_preview);
        assertNull(Host.windowView(R.id.preview_section));
        click(R.id.show_pad);
        assertNull(Host.windowView(R.id.pad_section));
        click(R.id.show_app);
        assertEquals(MainActivity.class.getName(), shadowOf(mApp).getNextStartedActivity().getComponent().getClassName());
        click(R.id.hide);
        assertFalse(WidgetOverlay.i().isShowing());
    }

    @Test
    public void theWidgetIsDraggedPinnedUnpinnedAndKeepsItsPlace() throws Exception {
        Host.startServer();
        WindowManager.LayoutParams start = widgetWindow();
        int x = start.x;
        int y = start.y;
        drag(Host.windowView(R.id.drag_handle), 500, 500, 450, 400);
        assertEquals(x - 50, widgetWindow().x);
        assertEquals(y - 100, widgetWindow().y);

        drag(Host.windowView(R.id.drag_handle), 500, 500, -2000, 500);
        Host.deliver();
        assertNull(Host.windowView(R.id.drag_handle));
        WidgetOverlay.i().pinOnUi();
        Host.deliver();
        View pinned = pinnedView();
        UiSteps.settle();
        int pinnedY = window(pinned).y;
        swipe(pinned, 5, 5, 5000, 5);
        UiSteps.settle();
        View rightPinned = pinnedView();
        assertEquals(pinnedY, window(rightPinned).y);
        int rightX = window(rightPinned).x;
        swipe(rightPinned, rightX + 5, pinnedY + 5, rightX + 5, pinnedY + 400);
        Field overlayor = WidgetOverlayBase.class.getDeclaredField("mOverlayor");
        overlayor.setAccessible(true);
        ((Overlayor) overlayor.get(WidgetOverlay.i())).onScreenRotation();
        assertEquals(rightX, window(rightPinned).x);
        assertEquals(pinnedY, window(rightPinned).y);
        Host.touch(rightPinned, MotionEvent.ACTION_DOWN);
        Host.touch(rightPinned, MotionEvent.ACTION_UP);
        Host.deliver();
        assertNotNull(Host.windowView(R.id.drag_handle));

        int placedX = widgetWindow().x;
        int placedY = widgetWindow().y;
        WidgetOverlay.i().hideOnUi();
        Host.deliver();
        WidgetOverlay.i().showOnUi();
        Host.deliver();
        Host.deliver();
        assertEquals(placedX, widgetWindow().x);
        assertEquals(placedY, widgetWindow().y);

        drag(Host.windowView(R.id.drag_handle), 500, 500, 500, 500);
        WidgetOverlay.i().hideOnUi();
        Host.deliver();
        App.getWidgetPrefHelper().setWidgetPos(new Point(5000, placedY));
        WidgetOverlay.i().showOnUi();
        UiSteps.settle();
        View shown = Host.windowView(R.id.drag_handle).getRootView();
        assertEquals(Gtaf.getScreenRawWidth(mApp) - shown.getWidth(), widgetWindow().x);
        assertEquals(placedY, widgetWindow().y);
    }
}
