package com.privenex.carpus.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.preference.EditTextPreference;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.privenex.carpus.App;
import com.privenex.carpus.MainActivity;
import com.privenex.carpus.R;
import com.privenex.carpus.UiSteps;
import com.privenex.carpus.db.GestureEntity;
import com.privenex.carpus.tilt.Tilt;
import com.privenex.carpus.tilt.TiltSeq;
import com.privenex.tafEventControl.actions.Action;
import com.privenex.tafEventControl.actions.actions.media.CameraAction;
import com.privenex.tafEventControl.actions.actions.nav.NavHomeAction;
import com.privenex.tafEventControl.actions.actions.general.OpenUrlAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {

    private MainActivity launch() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        UiSteps.settle();
        return activity;
    }

    @Test
    public void newGestureIsRecordedGivenAnActionWithItsSettingsAndSaved() throws Exception {
        MainActivity activity = launch();
        activity.findViewById(R.id.fab).performClick();
        UiSteps.settle();
        EditGestureFragment editor = (EditGestureFragment) UiSteps.current(activity);

        UiSteps.tapPreference(editor, EditGestureHelper.KEY_CREATE_GESTURE);
        CreateGestureFragment creator = (CreateGestureFragment) UiSteps.current(activity);
        activity.findViewById(R.id.ib_tiltForward).performClick();
        activity.findViewById(R.id.ib_TiltLeft).performClick();
        activity.findViewById(R.id.ib_tiltRight).performClick();
        activity.findViewById(R.id.ib_removeLast).performClick();
        shadowOf(activity).clickMenuItem(R.id.action_accept);
        UiSteps.settle();
        assertTrue(UiSteps.current(activity) instanceof EditGestureFragment);

        UiSteps.tapPreference(editor, EditGestureHelper.KEY_SELECT_ACTION);
        UiSteps.pickInListDialog(activity.getString(R.string.gaction_catTitle_general));
        UiSteps.pickInListDialog(activity.getString(R.string.gaction_title_openUrl));
        AlertDialog urlDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) urlDialog.findViewById(R.id.url)).setText("example.org");
        urlDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        UiSteps.settle();

        shadowOf(activity).clickMenuItem(R.id.action_accept);
        UiSteps.waitFor(() -> App.getGestureDB().getAll().size() == 4);
        List<GestureEntity> all = App.getGestureDB().getAll();
        assertEquals(4, all.size());
        GestureEntity saved = all.get(3);
        TiltSeq expected = new TiltSeq();
        expected.addTilt(Tilt.FORWARD);
        expected.addTilt(Tilt.LEFT);
        assertEquals(expected.toString(), saved.getTiltSeq());
        assertEquals(OpenUrlAction.ID, saved.getActionId());
        Action reloaded = App.getActionManager().findAction(OpenUrlAction.ID);
        reloaded.paramsFromString(saved.getActionParams());
        assertEquals("example.org", reloaded.getParam(OpenUrlAction.PARAM_URL));
        assertFalse(UiSteps.current(activity) instanceof EditGestureFragment);
    }

    @Test
    public void aGestureWithAnUnknownActionOpensWithoutOne() throws Exception {
        GestureEntity gesture = new GestureEntity();
        gesture.setActionId("removedAction");
        gesture.setTiltSeq(Tilt.LEFT.toString());
        App.getGestureDB().add(gesture);
        EditGestureFragment editor = UiSteps.openGesture(launch(), 3);
        assertEquals(null, editor.mAction);
    }

    private static String storedTitle(String actionId) {
        for (GestureEntity entity : App.getGestureDB().getAll()) {
            if (actionId.equals(entity.getActionId())) {
                return entity.getTitle();
            }
        }
        return null;
    }

    private static EditTextPreference titleField(EditGestureFragment editor) {
        return (EditTextPreference) editor.findPreference(EditGestureHelper.KEY_TITLE);
    }

    @Test
    public void eachGestureShowsAndKeepsItsOwnTitle() throws Exception {
        MainActivity activity = launch();
        EditGestureFragment editor = UiSteps.openGesture(activity, 2);
        titleField(editor).setText("Photo shortcut");
        shadowOf(activity).clickMenuItem(R.id.action_accept);
        UiSteps.waitFor(() -> "Photo shortcut".equals(storedTitle(CameraAction.ID)));

        editor = UiSteps.openGesture(activity, 0);
        assertEquals("", titleField(editor).getText());
        shadowOf(activity).clickMenuItem(R.id.action_accept);
        UiSteps.settle();
        assertEquals("", storedTitle(NavHomeAction.ID));
        assertEquals("Photo shortcut", storedTitle(CameraAction.ID));

        editor = UiSteps.openGesture(activity, 2);
        assertEquals("Photo shortcut", titleField(editor).getText());
        activity.onBackPressed();
        UiSteps.settle();
        activity.findViewById(R.id.fab).performClick();
        UiSteps.settle();
        assertEquals("Title", new EditGestureHelper(activity).getTitle());
    }
}
