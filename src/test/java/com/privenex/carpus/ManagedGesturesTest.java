package com.privenex.carpus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.ContextMenu;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.privenex.carpus.db.GestureEntity;
import com.privenex.carpus.edit.EditGestureFragment;
import com.privenex.carpus.edit.EditGestureHelper;
import com.privenex.carpus.managedGestures.ManagedGesturesAdapter;
import com.privenex.carpus.managedGestures.ManagedGesturesFragment;
import com.privenex.carpus.pro.ProConfig;
import com.privenex.carpus.tilt.Tilt;
import com.privenex.carpus.tilt.TiltRecognizer;
import com.privenex.carpus.tilt.TiltSeq;
import com.privenex.tafEventControl.actions.actions.media.CameraAction;
import com.privenex.tafEventControl.actions.actions.nav.BackAction;
import com.privenex.tafEventControl.actions.actions.nav.NavHomeAction;

import com.nhaarman.listviewanimations.itemmanipulation.dragdrop.OnItemMovedListener;
import com.privenex.taflib.ui.windows.WebDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ManagedGesturesTest {

    private MainActivity launch() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.gesturesList);
        UiSteps.waitFor(() -> list.getCount() == App.getGestureDB().getAll().size());
        UiSteps.settle();
        return activity;
    }

    private static ListView list(MainActivity activity) {
        return (ListView) activity.findViewById(R.id.gesturesList);
    }

    /**
     * The row titles on screen, in order.
     */
    private static String titles(MainActivity activity) {
        ListView list = list(activity);
        list.measure(0, 0);
        list.layout(0, 0, 720, 5000);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = (TextView) list.getChildAt(i).findViewById(R.id.tv_gestureTitle);
            if (title != null) {
                titles.append(title.getText()).append(';');
            }
        }
        return titles.toString();
    }

    private static void contextMenu(MainActivity activity, int itemId, final int position) throws Exception {
        ManagedGesturesFragment fragment = (ManagedGesturesFragment) UiSteps.current(activity);
        fragment.onContextItemSelected(new RoboMenuItem(itemId) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, position, 0);
            }
        });
        UiSteps.settle();
    }

    private static GestureEntity entity(int index) {
        return App.getGestureDB().getAll().get(index);
    }

    private static GestureEntity store(String actionId, boolean enabled, Tilt... tilts) {
        TiltSeq seq = new TiltSeq();
        for (Tilt tilt : tilts) {
            seq.addTilt(tilt);
        }
        GestureEntity entity = new GestureEntity();
        entity.setActionId(actionId);
        entity.setTiltSeq(seq.toString());
        entity.setEnabled(enabled);
        App.getGestureDB().add(entity);
        return entity;
    }

    @Test
    public void editingAGestureChangesItsActionInTheList() throws Exception {
        MainActivity activity = launch();
        assertEquals("Home;Play / pause;Camera;", titles(activity));
        EditGestureFragment editor = UiSteps.openGesture(activity, 0);
        UiSteps.tapPreference(editor, EditGestureHelper.KEY_SELECT_ACTION);
        UiSteps.pickInListDialog(activity.getString(R.string.gaction_catTitle_settings));
        UiSteps.pickInListDialog(activity.getString(R.string.gaction_title_wifi));
        shadowOf(activity).clickMenuItem(R.id.action_accept);
        UiSteps.waitFor(() -> titles(activity).contains("Wi-Fi"));
        assertEquals("Wi-Fi;Play / pause;Camera;", titles(activity));
    }

    @Test
    public void enablingFromTheContextMenuPassesTheEditorsChecks() throws Exception {
        store(BackAction.ID, false, Tilt.LEFT);
        MainActivity activity = launch();
        assertEquals("Home;Play / pause;Camera;Back;", titles(activity));

        contextMenu(activity, R.id.action_toggleEnable, 3);
        assertFalse(entity(3).getEnabled());

        contextMenu(activity, R.id.action_toggleEnable, 0);
        assertFalse(entity(0).getEnabled());
        contextMenu(activity, R.id.action_toggleEnable, 0);
        assertTrue(entity(0).getEnabled());
    }

    @Test
    public void deletingWaitsOutTheUndo() throws Exception {
        MainActivity activity = launch();
        contextMenu(activity, R.id.action_remove, 0);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        list(activity).measure(0, 0);
        list(activity).layout(0, 0, 720, 5000);
        list(activity).getChildAt(0).findViewById(R.id.undo).performClick();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(3, App.getGestureDB().getAll().size());

        titles(activity);
        contextMenu(activity, R.id.action_remove, 0);
        UiSteps.waitFor(() -> App.getGestureDB().getAll().size() == 2 && titles(activity).equals("Play / pause;Camera;"));
        assertEquals(2, App.getGestureDB().getAll().size());
        assertEquals("Play / pause;Camera;", titles(activity));
    }

    @Test
    public void freeVersionRefusesAnEighthGestureAndTheStoreAnswersUnpaid() throws Exception {
        for (int i = 3; i < ProConfig.RESTRICTION_MAX_GESTURES; i++) {
            store(NavHomeAction.ID, false, Tilt.LEFT);
        }
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        UiSteps.settle();
        controller.get().findViewById(R.id.fab).performClick();
        UiSteps.settle();
        MainActivity activity = controller.recreate().get();
        UiSteps.settle();
        shadowOf(activity).clickMenuItem(R.id.action_accept);
        UiSteps.settle();
        AlertDialog proDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(proDialog.isShowing());
        Context owner = proDialog.getContext();
        while (!(owner instanceof Activity)) {
            owner = ((ContextWrapper) owner).getBaseContext();
        }
        assertEquals(activity, owner);
        proDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        UiSteps.settle();
        assertFalse(App.isPro());
        assertEquals(ProConfig.RESTRICTION_MAX_GESTURES, App.getGestureDB().getAll().size());
        assertTrue(UiSteps.current(activity) instanceof EditGestureFragment);
    }

    @Test
    public void draggingAGestureUpGivesItPrecedenceOnItsSequence() throws Exception {
        store(NavHomeAction.ID, true, Tilt.LEFT);
        store(CameraAction.ID, true, Tilt.LEFT);
        MainActivity activity = launch();
        TiltSeq left = new TiltSeq();
        left.addTilt(Tilt.LEFT);
        assertEquals(NavHomeAction.ID, firstRecognized(left));

        ManagedGesturesFragment fragment = (ManagedGesturesFragment) UiSteps.current(activity);
        ManagedGesturesAdapter adapter = (ManagedGesturesAdapter) field(fragment, "mAdapter");
        adapter.swapItems(4, 3);
        ((OnItemMovedListener) field(fragment, "mOnItemMovedListener")).onItemMoved(4, 3);
        assertEquals(CameraAction.ID, firstRecognized(left));
        assertEquals("Home;Play / pause;Camera;Camera;Home;", titles(activity));
    }

    private static String firstRecognized(TiltSeq seq) {
        return ((TiltRecognizer.Result) new TiltRecognizer().recognize(seq).get(0)).action().getId();
    }

    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void aboutScreenOffersItsLinksAndAnUnpaidUpgrade() throws Exception {
        MainActivity activity = launch();
        shadowOf(activity).clickMenuItem(R.id.action_about);
        UiSteps.settle();
        assertEquals("v1.0", ((TextView) activity.findViewById(R.id.tv_version)).getText().toString());
        assertEquals(activity.getString(R.string.uiAbout_windowTitle), activity.getSupportActionBar().getTitle());

        activity.findViewById(R.id.rate).performClick();
        assertEquals("market://details?id=com.privenex.carpus", shadowOf(activity.getApplication()).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.contact_us).performClick();
        Intent chooser = shadowOf(activity.getApplication()).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(App.VENDOR_EMAIL, mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        activity.findViewById(R.id.social_twitter).performClick();
        assertEquals("http://twitter.com/exampleapps", shadowOf(activity.getApplication()).getNextStartedActivity().getDataString());

        activity.findViewById(R.id.show_legal_notices).performClick();
        UiSteps.settle();
        WebDialog notices = (WebDialog) activity.getFragmentManager().findFragmentByTag(WebDialog.class.getSimpleName());
        assertEquals("file:///android_asset/licenses.html", shadowOf(UiSteps.find(notices.getDialog().getWindow().getDecorView(), WebView.class)).getLastLoadedUrl());
        notices.dismiss();

        activity.findViewById(R.id.upgrade).performClick();
        assertFalse(App.isPro());
        activity.onBackPressed();
        UiSteps.settle();
        assertEquals(activity.getString(R.string.app_name_free), activity.getSupportActionBar().getTitle());
    }

    @Test
    public void tutorialShowsOnTheFirstLaunchOnly() throws Exception {
        launch();
        AlertDialog tutorial = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(tutorial.isShowing());
        tutorial.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowDialog.reset();
        launch();
        assertEquals(null, ShadowDialog.getLatestDialog());
    }
}
