package com.privenex.carpus.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.privenex.carpus.App;
import com.privenex.carpus.Host;
import com.privenex.carpus.db.GestureEntity;
import com.privenex.carpus.tilt.Tilt;
import com.privenex.carpus.tilt.TiltSeq;
import com.privenex.carpus.ui.GesturePreviewOverlay;
import com.privenex.tafEventControl.actions.actions.nav.NavHomeAction;
import com.privenex.tafEventControl.actions.actions.settings.SettingsAction;
import com.privenex.tafEventControl.R;
import com.privenex.tafEventControl.ui.hotspot.HotspotOverlay;
import com.privenex.tafEventControl.ui.Feedback.ActionFeedbackOverlay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    /**
     * Runs the home gesture from the widget's pad and waits for the feedback that follows, if any.
     */
    private static void runHomeGesture(boolean feedbackExpected) throws Exception {
        App.getServerManager().tiltForwardAsync(null);
        assertTrue(Host.waitFor(() -> Host.server().isActivated()));
        App.getServerManager().deactivateAsync(null);
        assertTrue(Host.waitFor(() -> !Host.server().isActivated()));
        if (feedbackExpected) {
            assertTrue(Host.waitFor(() -> Host.windowView(R.id.spacer) != null || Host.windowView(R.id.title) != null
                    || Host.windowView(R.id.icon) != null));
        } else {
            Thread.sleep(300);
            Host.deliver();
        }
    }

    private static boolean shown(int id) {
        return Host.windowView(id) != null;
    }

    @Test
    public void feedbackFollowsItsSettings() throws Exception {
        Host.startServer();
        runHomeGesture(true);
        assertTrue(shown(R.id.title) && shown(R.id.icon));
        TextView title = (TextView) Host.windowView(R.id.title);
        assertEquals("Home", title.getText().toString());
        assertTrue(Color.red(title.getCurrentTextColor()) > 128);
        ActionFeedbackOverlay.i().hide();

        App.getActionsPrefHelper().setActionFeedbackType("text");
        App.getActionsPrefHelper().setActionFeedbackTheme("light");
        runHomeGesture(true);
        assertTrue(shown(R.id.title));
        assertFalse(shown(R.id.icon));
        assertTrue(Color.red(((TextView) Host.windowView(R.id.title)).getCurrentTextColor()) < 128);
        ActionFeedbackOverlay.i().hide();

        App.getActionsPrefHelper().setActionFeedbackType("icon");
        runHomeGesture(true);
        assertTrue(shown(R.id.icon));
        assertFalse(shown(R.id.title));
        ActionFeedbackOverlay.i().hide();

        App.getActionsPrefHelper().setEnableActionFeedback(false);
        runHomeGesture(false);
        assertFalse(shown(R.id.icon) || shown(R.id.title));
    }

    @Test
    public void gesturePreviewFollowsItsSetting() throws Exception {
        App.getActivationPrefHelper().setEnableHotspot(true);
        App.getGesturePrefHelper().setEnableGesturePreview(false);
        Host.startServer();
        View hotspot = null;
        for (View window : Host.windows()) {
            hotspot = window instanceof HotspotOverlay ? window : hotspot;
        }
        Host.touch(hotspot, MotionEvent.ACTION_DOWN);
        assertTrue(Host.waitFor(() -> Host.server().isActivated()));
        assertFalse(GesturePreviewOverlay.i().isShowing());
        Host.touch(hotspot, MotionEvent.ACTION_UP);
        assertTrue(Host.waitFor(() -> !Host.server().isActivated()));

        App.getGesturePrefHelper().setEnableGesturePreview(true);
        Host.touch(hotspot, MotionEvent.ACTION_DOWN);
        assertTrue(Host.waitFor(() -> Host.server().isActivated() && GesturePreviewOverlay.i().isShowing()));
    }

    @Test
    public void gesturePreviewDrawsOnceLaidOutAndDropsUpdatesWhileHidden() throws Exception {
        TiltSeq seq = new TiltSeq();
        seq.addTilt(Tilt.LEFT);
        GesturePreviewOverlay preview = GesturePreviewOverlay.i();
        preview.show();
        preview.updatePreview(seq);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        ImageView view = (ImageView) Host.windowView(com.privenex.carpus.R.id.preview);
        assertNotNull(((BitmapDrawable) view.getDrawable()).getBitmap());

        preview.hide();
        preview.updatePreviewOnUi(seq);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertFalse(preview.isShowing());
    }

    @Test
    public void parallelActionsRunEveryMatchingGesture() throws Exception {
        for (String id : new String[]{NavHomeAction.ID, SettingsAction.ID}) {
            GestureEntity gesture = new GestureEntity();
            gesture.setActionId(id);
            gesture.setTiltSeq(Tilt.LEFT.toString());
            gesture.setEnabled(true);
            App.getGestureDB().add(gesture);
        }
        Host.startServer();
        for (boolean parallel : new boolean[]{false, true}) {
            App.getActionsPrefHelper().setEnableParallelActions(parallel);
            App.getServerManager().tiltLeftAsync(null);
            assertTrue(Host.waitFor(() -> Host.server().isActivated()));
            App.getServerManager().deactivateAsync(null);
            assertTrue(Host.waitFor(() -> !Host.server().isActivated()));
            Thread.sleep(300);
            int started = 0;
            while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
                started++;
            }
            assertEquals(parallel ? 2 : 1, started);
        }
    }
}
