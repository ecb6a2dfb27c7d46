package com.privenex.carpus.server;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.SwitchCompat;

import com.privenex.carpus.App;
import com.privenex.carpus.Host;
import com.privenex.carpus.MainActivity;
import com.privenex.carpus.R;
import com.privenex.carpus.ui.widget.WidgetOverlay;
import com.privenex.tafEventControl.actions.actions.nav.NavHomeAction;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
}
