package com.privenex.carpus.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.preference.Preference;
import android.preference.SwitchPreference;

import com.privenex.carpus.App;
import com.privenex.carpus.Host;
import com.privenex.carpus.MainActivity;
import com.privenex.carpus.R;
import com.privenex.carpus.UiSteps;
import com.privenex.carpus.edit.EditGestureFragment;
import com.privenex.carpus.edit.EditGestureHelper;
import com.privenex.carpus.actions.scroll.ScrollAction;
import com.privenex.carpus.db.GestureEntity;
import com.privenex.carpus.tilt.Tilt;
import com.privenex.carpus.tilt.TiltSeq;
import com.privenex.carpus.ui.widget.WidgetOverlay;
import com.privenex.tafEventControl.actions.Action;
import com.privenex.tafEventControl.server.NativeEventorHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class EventorTest {
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The installer's part: the app's native libraries are in its native library folder.
        mApp.getApplicationInfo().nativeLibraryDir = new File("target/native").getAbsolutePath();
    }

    /**
     * Stops a server that the test left running, as the user's switch would, so its eventor ends.
     */
    @After
    public void tearDown() throws Exception {
        if (App.getServerManager().isStarted()) {
            App.getServerManager().stopAsync(null);
            assertTrue(Host.waitFor(() -> !App.getServerManager().isStarted()));
        }
    }

    private String log() throws Exception {
        File log = new File(NativeEventorHelper.getServerLogPath(mApp));
        return log.exists() ? new String(Files.readAllBytes(log.toPath())) : "";
    }

    private boolean logged(String line) throws Exception {
        return Host.waitFor(() -> log().contains(line));
    }

    private void store(String actionId, int speed, boolean acceleration, Tilt tilt) {
        Action action = App.getActionManager().findAction(actionId);
        action.setParam(ScrollAction.PARAM_SPEED, speed);
        action.setParam(ScrollAction.PARAM_ENABLE_ACCELERATION, acceleration);
        TiltSeq seq = new TiltSeq();
        seq.addTilt(tilt);
        GestureEntity gesture = new GestureEntity();
        gesture.setActionId(actionId);
        gesture.setActionParams(action.paramsToString());
        gesture.setTiltSeq(seq.toString());
        gesture.setEnabled(true);
        App.getGestureDB().add(gesture);
    }

    private void runGesture(Tilt tilt) throws Exception {
        if (tilt == Tilt.LEFT) {
            App.getServerManager().tiltLeftAsync(null);
        } else {
            App.getServerManager().tiltBackwardAsync(null);
        }
        assertTrue(Host.waitFor(() -> Host.server().isActivated()));
        App.getServerManager().deactivateAsync(null);
        assertTrue(Host.waitFor(() -> !Host.server().isActivated()));
    }

    @Test
    public void theServerInstallsRunsAndRemovesTheEventor() throws Exception {
        Host.startServer();
        assertTrue(logged("ready\n"));
        assertTrue(logged("action 10 "));
        assertTrue(NativeEventorHelper.isServerInstalled(mApp));

        App.getServerManager().stopAsync(null);
        assertTrue(logged("action 11 "));
        assertTrue(Host.waitFor(() -> !App.getServerManager().isStarted()));
        assertFalse(NativeEventorHelper.isServerInstalled(mApp));
        assertFalse(new File(NativeEventorHelper.getServerWorkDir(mApp), "eventor.pid").exists());
    }

    @Test
    public void scrollGesturesSendTheirCodesWithTheDialogsSpeed() throws Exception {
        store("scrollUp", 80, true, Tilt.LEFT);
        store("scrollToLeftmost", 65, false, Tilt.BACKWARD);
        Host.startServer();
        assertTrue(logged("action 10 "));

        runGesture(Tilt.LEFT);
        assertTrue(logged("action 3 speed 80 acceleration 1 screen 320x470\n"));
        assertTrue(Host.waitFor(() -> Host.windowView(R.id.drag_handle) == null));
        runGesture(Tilt.BACKWARD);
        assertTrue(logged("action 8 speed 80 acceleration 1 screen 320x470\n"));

        WidgetOverlay.i().hideOnUi();
        assertTrue(Host.waitFor(() -> !WidgetOverlay.i().isShowing()));
        runGesture(Tilt.LEFT);
        assertTrue(Host.waitFor(() -> log().split("action 3 ").length == 3));
        Thread.sleep(300);
        Host.deliver();
    }

    @Test
    public void theEditorShowsRootForAScrollGestureAndLetsItBeEnabled() throws Exception {
        store("scrollDown", 65, false, Tilt.LEFT);
        GestureEntity stored = App.getGestureDB().getAll().get(3);
        stored.setEnabled(false);
        App.getGestureDB().update(stored);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        EditGestureFragment editor = UiSteps.openGesture(activity, 3);
        Preference root = editor.findPreference(EditGestureHelper.KEY_ROOT);
        assertEquals(activity.getString(R.string.uiEditGesture_rooted_title), root.getTitle().toString());

        ((SwitchPreference) editor.findPreference(EditGestureHelper.KEY_ENABLE_GESTURE)).setChecked(true);
        shadowOf(activity).clickMenuItem(R.id.action_accept);
        UiSteps.settle();
        assertTrue(App.getGestureDB().getAll().get(3).getEnabled());
    }
}
