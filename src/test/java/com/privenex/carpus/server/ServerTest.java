package com.privenex.carpus.server;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.support.v7.widget.SwitchCompat;

import com.privenex.carpus.App;
import com.privenex.carpus.Host;
import com.privenex.carpus.MainActivity;
import com.privenex.carpus.R;
import com.privenex.carpus.prefs.SettingsActivity;
import com.privenex.taflib.helpers.AsyncHelper;
import com.privenex.taflib.interfaces.CallbackListener;
import com.privenex.carpus.ui.widget.WidgetOverlay;
import com.privenex.tafEventControl.actions.actions.nav.NavHomeAction;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServerTest {

    @Before
    public void setUp() {
        Host.reset();
    }

    @Test
    public void startSwitchStartsAndStopsTheServer() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final SwitchCompat startSwitch = (SwitchCompat) activity.findViewById(R.id.sc_start);

        startSwitch.setChecked(true);
        assertTrue(Host.waitFor(() -> App.getServerManager().isStarted() && WidgetOverlay.i().isShowing()));
        assertTrue(startSwitch.isChecked());

        startSwitch.setChecked(false);
        assertTrue(Host.waitFor(() -> !App.getServerManager().isStarted() && !WidgetOverlay.i().isShowing()));
        assertFalse(startSwitch.isChecked());

        startSwitch.setChecked(true);
        assertTrue(Host.waitFor(() -> App.getServerManager().isStarted()));
        assertNotNull(App.getActionManager().findAction(NavHomeAction.ID));
    }

    @Test
    public void persistentNotificationOpensTheAppAndItsButtonsReachTheServer() throws Exception {
        App.getGeneralPrefHelper().setNotificationPriority("high");
        Host.startServer();
        Notification notification = shadowOf(Host.server()).getLastForegroundNotification();
        assertEquals(Notification.PRIORITY_HIGH, notification.priority);
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());

        WidgetOverlay.i().hideOnUi();
        assertTrue(Host.waitFor(() -> !WidgetOverlay.i().isShowing()));
        notification.actions[0].actionIntent.send();
        assertTrue(Host.waitFor(() -> WidgetOverlay.i().isShowing()));
        notification.actions[1].actionIntent.send();
        assertEquals(SettingsActivity.class.getName(), Host.nextStartedActivity().getComponent().getClassName());
        notification.actions[2].actionIntent.send();
        assertTrue(Host.waitFor(() -> shadowOf(Host.server()).isForegroundStopped()));
    }

    @Test
    public void bootLoadsTheServerWhichStartsWhenAutostartIsOn() throws Exception {
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        App.getGeneralPrefHelper().setAutostartServerOnBoot(false);
        RuntimeEnvironment.getApplication().sendBroadcast(boot);
        assertTrue(Host.waitFor(() -> Host.server() != null));
        Thread.sleep(200);
        Host.deliver();
        assertFalse(App.getServerManager().isStarted());

        App.getGeneralPrefHelper().setAutostartServerOnBoot(true);
        RuntimeEnvironment.getApplication().sendBroadcast(boot);
        assertTrue(Host.waitFor(() -> App.getServerManager().isStarted()));
    }

    @Test
    public void deactivateAndCancelRepliesReachTheirCallbacks() throws Exception {
        Host.startServer();
        final Boolean[] replies = new Boolean[2];
        CallbackListener deactivated = new CallbackListener() {
            @Override
            public void onFinish(boolean isOk, Object data) {
                replies[0] = isOk;
            }
        };
        CallbackListener canceled = new CallbackListener() {
            @Override
            public void onFinish(boolean isOk, Object data) {
                replies[1] = isOk;
            }
        };
        long start = System.currentTimeMillis();
        App.getServerManager().activateAsync(null);
        assertTrue(Host.waitFor(() -> Host.server().isActivated()));
        App.getServerManager().deactivateAsync(deactivated);
        assertTrue(Host.waitFor(() -> replies[0] != null));
        App.getServerManager().activateAsync(null);
        assertTrue(Host.waitFor(() -> Host.server().isActivated()));
        App.getServerManager().cancelActivationAsync(canceled);
        assertTrue(Host.waitFor(() -> replies[1] != null));
        assertTrue(replies[0] && replies[1]);
        assertTrue(System.currentTimeMillis() - start < AsyncHelper.TIMEOUT_SLOW);
    }
}
