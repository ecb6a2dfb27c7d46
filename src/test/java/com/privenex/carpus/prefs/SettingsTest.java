package com.privenex.carpus.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.privenex.carpus.App;
import com.privenex.carpus.MainActivity;
import com.privenex.carpus.R;
import com.privenex.carpus.UiSteps;
import com.privenex.carpus.db.GestureEntity;
import com.privenex.carpus.tilt.Tilt;
import com.privenex.carpus.tilt.TiltSeq;
import com.privenex.tafEventControl.actions.actions.nav.NavHomeAction;
import com.privenex.tafEventControl.events.PrefsUpdatedEvent;
import com.privenex.taflib.helpers.ThemeHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void headersOpenTheirScreensAndAChangeIsPostedOnLeaving() throws Exception {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity activity = controller.get();
        UiSteps.settle();
        ListView list = UiSteps.settingsHeaders(activity);
        String[] titles = {"General", "Activation", "Widget", "Actions", "Gesture"};
        Class<?>[] screens = {GeneralSettingsFragment.class, ActivationSettingsFragment.class,
                WidgetSettingsFragment.class, ActionsSettingsFragment.class, GestureSettingsFragment.class};
        assertEquals(5, list.getCount());
        for (int i = 0; i < 5; i++) {
            assertEquals(titles[i], ((TextView) UiSteps.settingsHeaders(activity).getChildAt(i).findViewById(R.id.title)).getText().toString());
            assertNotNull(((android.widget.ImageView) UiSteps.settingsHeaders(activity).getChildAt(i).findViewById(R.id.icon)).getDrawable());
            assertTrue(screens[i].isInstance(UiSteps.openSettings(activity, i)));
            activity.onBackPressed();
            UiSteps.settle();
            assertEquals(5, UiSteps.settingsHeaders(activity).getCount());
        }

        PreferenceFragment general = UiSteps.openSettings(activity, 0);
        ((ListPreference) general.findPreference(GeneralPrefHelper.KEY_PREF_THEME)).setValue("dark");
        UiSteps.settle();
        controller.pause();
        assertNotNull(EventBus.getDefault().getStickyEvent(PrefsUpdatedEvent.class));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        UiSteps.settle();
        assertEquals(null, EventBus.getDefault().getStickyEvent(PrefsUpdatedEvent.class));
        assertEquals(0xFF212121, ThemeHelper.getColor(main, R.attr.colorPrimary));
    }

    @Test
    public void resetBackupAndRestoreBringTheGesturesAndSettingsBack() throws Exception {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        UiSteps.settle();
        PreferenceFragment general = UiSteps.openSettings(activity, 0);

        UiSteps.tapPreference(general, GeneralPrefHelper.KEY_PREF_RESTORE);
        assertEquals(activity.getString(R.string.msg_error_backupDataNotFound), ShadowToast.getTextOfLatestToast());

        App.getWidgetPrefHelper().setWidgetTransparency(20);
        UiSteps.tapPreference(general, GeneralPrefHelper.KEY_PREF_BACKUP);
        UiSteps.waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("Backup saved in"));
        assertEquals(activity.getString(R.string.msg_success_backupCompleted, BackupUtil_getBackupPath(activity)),
                ShadowToast.getTextOfLatestToast());

        UiSteps.tapPreference(general, GeneralPrefHelper.KEY_PREF_RESET_SETTINGS);
        UiSteps.confirm();
        assertEquals(70, App.getWidgetPrefHelper().getWidgetTransparency());
        TiltSeq seq = new TiltSeq();
        seq.addTilt(Tilt.LEFT);
        GestureEntity extra = new GestureEntity();
        extra.setActionId(NavHomeAction.ID);
        extra.setTiltSeq(seq.toString());
        App.getGestureDB().add(extra);
        assertEquals(4, App.getGestureDB().getAll().size());

        UiSteps.tapPreference(general, GeneralPrefHelper.KEY_PREF_RESTORE);
        UiSteps.confirm();
        UiSteps.waitFor(() -> activity.getString(R.string.msg_success_restoreCompleted).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(activity.getString(R.string.msg_success_restoreCompleted), ShadowToast.getTextOfLatestToast());
        assertEquals(3, App.getGestureDB().getAll().size());
        assertEquals(20, App.getWidgetPrefHelper().getWidgetTransparency());
    }

    private static String BackupUtil_getBackupPath(SettingsActivity activity) {
        return com.privenex.carpus.backup.BackupUtil.getBackupPath(activity.getApplicationContext());
    }
}
