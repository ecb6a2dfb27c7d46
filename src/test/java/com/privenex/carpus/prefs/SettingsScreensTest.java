package com.privenex.carpus.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.privenex.carpus.App;
import com.privenex.carpus.Host;
import com.privenex.carpus.R;
import com.privenex.carpus.UiSteps;
import com.privenex.carpus.perAppSettings.installedApps.InstalledAppsActivity;
import com.privenex.tafEventControl.ui.hotspot.HotspotOverlay;
import com.privenex.tafEventControl.ui.hotspot.RectSelectorView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    private static SettingsActivity settings() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    @Test
    public void hotspotIsPlacedInItsOrientationOnly() throws Exception {
        SettingsActivity activity = settings();
        PreferenceFragment activation = UiSteps.openSettings(activity, 1);
        UiSteps.tapPreference(activation, ActivationPrefHelper.KEY_PREF_SELECT_LANDSCAPE_HOTSPOT);
        assertEquals(activity.getString(R.string.msg_pref_turnToLandscapeMsg), ShadowToast.getTextOfLatestToast());

        UiSteps.tapPreference(activation, ActivationPrefHelper.KEY_PREF_SELECT_PORTRAIT_HOTSPOT);
        HotspotOverlay editor = null;
        for (View window : Host.windows()) {
            editor = window instanceof HotspotOverlay ? (HotspotOverlay) window : editor;
        }
        RectSelectorView selector = (RectSelectorView) editor.getChildAt(0);
        assertEquals(100, selector.getLayoutParams().width);
        selector.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
        selector.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 90, 170, 0));
        selector.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 90, 170, 0));
        selector.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_DOWN, 90, 50, 0));
        selector.dispatchTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_MOVE, 140, 50, 0));
        selector.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 140, 50, 0));
        UiSteps.settle();
        editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        UiSteps.settle();
        assertEquals(40, App.getActivationPrefHelper().getHotspotPortraitPos().x);
        assertEquals(120, App.getActivationPrefHelper().getHotspotPortraitPos().y);
        assertEquals(150, App.getActivationPrefHelper().getHotspotPortraitSize().width);
        assertEquals(100, App.getActivationPrefHelper().getHotspotPortraitSize().height);
        assertFalse(editor.isStarted());
    }

    @Test
    public void widgetColoursChosenInThePickerReachTheRunningWidget() throws Exception {
        Host.startServer();
        SettingsActivity activity = settings();
        PreferenceFragment widget = UiSteps.openSettings(activity, 2);
        UiSteps.tapPreference(widget, WidgetPrefHelper.KEY_PREF_WIDGET_BACKGROUND_COLOR);
        ColorPicker picker = (ColorPicker) ShadowDialog.getLatestDialog().findViewById(com.privenex.tafEventControl.R.id.color_picker);
        picker.setColor(Color.BLUE);
        UiSteps.confirm();
        assertEquals(Color.BLUE, App.getWidgetPrefHelper().getWidgetBackgroundColor());
        assertTrue(Host.waitFor(() -> ((ColorDrawable) Host.windowView(R.id.control_bg_view).getBackground()).getColor() == Color.BLUE));
        widget.getPreferenceScreen().onItemClick(null, null, 0, 0);
        UiSteps.settle();
        ((SeekBar) UiSteps.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), SeekBar.class)).setProgress(40);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Host.waitFor(() -> Host.windowView(R.id.control_bg_view).getAlpha() == 0.4f));

        activity.onBackPressed();
        UiSteps.settle();
        PreferenceFragment gesture = UiSteps.openSettings(activity, 4);
        assertNull(gesture.findPreference(GesturePrefHelper.KEY_PREF_TILT_SENSOR));
        assertEquals("accel", App.getGesturePrefHelper().getTiltSensor());
        gesture.getPreferenceScreen().onItemClick(null, null, 0, 0);
        UiSteps.settle();
        ((SeekBar) UiSteps.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), SeekBar.class)).setProgress(40);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        UiSteps.settle();
        assertEquals(40, App.getGesturePrefHelper().getTiltSensitivity());
        assertEquals("40.0/100", gesture.findPreference(GesturePrefHelper.KEY_PREF_TILT_SENSITIVITY).getSummary().toString());

        activity.onBackPressed();
        UiSteps.settle();
        PreferenceFragment actions = UiSteps.openSettings(activity, 3);
        ((ListPreference) actions.findPreference(ActionsPrefHelper.KEY_PREF_ACTION_FEEDBACK_TYPE)).setValue("icon");
        UiSteps.settle();
        assertEquals("icon", App.getActionsPrefHelper().getActionFeedbackType());
        assertEquals("Icon", actions.findPreference(ActionsPrefHelper.KEY_PREF_ACTION_FEEDBACK_TYPE).getSummary().toString());
    }

    @Test
    public void languageChangeRestartsTheScreenInIt() throws Exception {
        SettingsActivity activity = settings();
        PreferenceFragment general = UiSteps.openSettings(activity, 0);
        ((ListPreference) general.findPreference(GeneralPrefHelper.KEY_PREF_LANGUAGE)).setValue("fr");
        UiSteps.settle();
        assertEquals("fr", activity.getResources().getConfiguration().locale.getLanguage());
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), restart.getComponent().getClassName());
    }

    private static void install(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void installedAppsPickerFiltersAndReturnsTheSelection() throws Exception {
        install("com.example.alpha", "Alpha");
        install("com.example.beta", "Beta");
        install("com.example.gamma", "Gamma");
        Intent start = new Intent(RuntimeEnvironment.getApplication(), InstalledAppsActivity.class)
                .putStringArrayListExtra("keyExcludedPackages", new ArrayList<>(Arrays.asList("com.example.gamma")));
        ActivityController<InstalledAppsActivity> controller = Robolectric.buildActivity(InstalledAppsActivity.class, start).setup();
        InstalledAppsActivity activity = controller.get();
        android.support.v4.app.ListFragment picker = (android.support.v4.app.ListFragment)
                activity.getSupportFragmentManager().findFragmentById(R.id.pref_container);
        UiSteps.waitFor(() -> picker.getListAdapter() != null && picker.getListAdapter().getCount() >= 2);
        assertTrue(titlesOf(picker).contains("Alpha;") && titlesOf(picker).contains("Beta;"));
        assertFalse(titlesOf(picker).contains("Gamma"));

        SearchView search = UiSteps.find(activity.getWindow().getDecorView(), SearchView.class);
        search.setQuery("Bet", false);
        UiSteps.waitFor(() -> picker.getListAdapter().getCount() == 1);
        assertEquals("Beta;", titlesOf(picker));
        shadowOf(picker.getListView()).performItemClick(0);
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(Arrays.asList("com.example.beta"), shadowOf(activity).getResultIntent().getStringArrayListExtra("keySelectedApps"));

        install("com.example.gamma.lite", "Gamma Lite");
        start = new Intent(RuntimeEnvironment.getApplication(), InstalledAppsActivity.class)
                .putStringArrayListExtra("keyExcludedParentPackages", new ArrayList<>(Arrays.asList("com.example.gamma")));
        InstalledAppsActivity parentExcluded = Robolectric.buildActivity(InstalledAppsActivity.class, start).setup().get();
        android.support.v4.app.ListFragment parentPicker = (android.support.v4.app.ListFragment)
                parentExcluded.getSupportFragmentManager().findFragmentById(R.id.pref_container);
        UiSteps.waitFor(() -> parentPicker.getListAdapter() != null && titlesOf(parentPicker).contains("Beta;"));
        assertFalse(titlesOf(parentPicker).contains("Gamma"));
    }

    private static String titlesOf(android.support.v4.app.ListFragment picker) {
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < picker.getListAdapter().getCount(); i++) {
            titles.append(picker.getListAdapter().getItem(i).toString()).append(';');
        }
        return titles.toString();
    }
}
