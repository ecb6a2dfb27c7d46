package com.privenex.carpus.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.privenex.carpus.App;
import com.privenex.carpus.MainActivity;
import com.privenex.carpus.R;
import com.privenex.carpus.UiSteps;
import com.privenex.carpus.db.GestureEntity;
import com.privenex.tafEventControl.actions.Action;
import com.privenex.tafEventControl.actions.actions.apps.LaunchAppAction;
import com.privenex.tafEventControl.actions.actions.general.ShortcutAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActionDialogsTest {

    /**
     * Opens the editor of the first gesture and picks the action in its category.
     */
    private MainActivity pick(int category, int action) throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        UiSteps.tapPreference(UiSteps.openGesture(activity, 0), EditGestureHelper.KEY_SELECT_ACTION);
        UiSteps.pickInListDialog(activity.getString(category));
        UiSteps.pickInListDialog(activity.getString(action));
        return activity;
    }

    private static GestureEntity first() {
        return App.getGestureDB().getOne(1);
    }

    private static String param(GestureEntity gesture, String key) {
        Action action = App.getActionManager().findAction(gesture.getActionId());
        action.paramsFromString(gesture.getActionParams());
        return action.getParam(key);
    }

    private static void accept(MainActivity activity) throws Exception {
        shadowOf(activity).clickMenuItem(R.id.action_accept);
        UiSteps.settle();
    }

    private void enterAndSave(int category, int action, int field, String text, String key) throws Exception {
        MainActivity activity = pick(category, action);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(field)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        UiSteps.settle();
        accept(activity);
        UiSteps.waitFor(() -> text.equals(param(first(), key)));
        assertEquals(text, param(first(), key));
    }

    @Test
    public void aTextDialogKeepsWhatWasEntered() throws Exception {
        enterAndSave(R.string.gaction_catTitle_communication, R.string.gaction_title_call,
                com.privenex.tafEventControl.R.id.number, "5551234", "paramNumber");
    }

    @Test
    public void aTextDialogSurvivesARotation() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        UiSteps.tapPreference(UiSteps.openGesture(controller.get(), 0), EditGestureHelper.KEY_SELECT_ACTION);
        UiSteps.pickInListDialog(controller.get().getString(R.string.gaction_catTitle_general));
        UiSteps.pickInListDialog(controller.get().getString(R.string.gaction_title_openUrl));
        MainActivity activity = controller.recreate().get();
        UiSteps.settle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(com.privenex.tafEventControl.R.id.url)).setText("example.org");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        UiSteps.settle();
        accept(activity);
        UiSteps.waitFor(() -> "example.org".equals(param(first(), "paramUrl")));
        assertEquals("example.org", param(first(), "paramUrl"));
    }

    @Test
    public void anEmptyTextDialogIsRefused() throws Exception {
        MainActivity activity = pick(R.string.gaction_catTitle_general, R.string.gaction_title_openUrl);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        accept(activity);
        assertEquals(activity.getString(R.string.msg_warning_actionParamsNotSet), ShadowToast.getTextOfLatestToast());
        assertEquals("home", first().getActionId());
    }

    @Test
    public void launchAppPicksFromTheInstalledApps() throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.music";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "com.example.music";
        info.applicationInfo.nonLocalizedLabel = "Music";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        MainActivity activity = pick(R.string.gaction_catTitle_apps, R.string.gaction_title_launchApp);
        UiSteps.pickInListDialog("Music");
        UiSteps.tapPreference((EditGestureFragment) UiSteps.current(activity), EditGestureHelper.KEY_SELECT_ACTION);
        UiSteps.pickInListDialog(activity.getString(R.string.gaction_catTitle_apps));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        UiSteps.settle();
        accept(activity);
        UiSteps.waitFor(() -> "com.example.music".equals(param(first(), LaunchAppAction.PARAM_PACKAGE)));
        assertEquals("com.example.music", param(first(), LaunchAppAction.PARAM_PACKAGE));
    }

    @Test
    public void shortcutTakesTheCreatorsResult() throws Exception {
        ResolveInfo creator = new ResolveInfo();
        creator.activityInfo = new ActivityInfo();
        creator.activityInfo.packageName = RuntimeEnvironment.getApplication().getPackageName();
        creator.activityInfo.name = "com.example.DirectDial";
        creator.activityInfo.applicationInfo = RuntimeEnvironment.getApplication().getApplicationInfo();
        creator.nonLocalizedLabel = "Direct dial";
        creator.icon = R.mipmap.ic_launcher;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_CREATE_SHORTCUT), creator);
        MainActivity activity = pick(R.string.gaction_catTitle_general, R.string.gaction_title_shortcut);
        UiSteps.pickInListDialog("Direct dial");
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_SHORTCUT, request.getAction());
        Intent result = new Intent()
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_CALL, Uri.parse("tel:5550000")))
                .putExtra(Intent.EXTRA_SHORTCUT_NAME, "Call home");
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result);
        UiSteps.settle();
        accept(activity);
        UiSteps.waitFor(() -> "Call home".equals(param(first(), ShortcutAction.PARAM_NAME)));
        assertEquals("Call home", param(first(), ShortcutAction.PARAM_NAME));
        Action shortcut = App.getActionManager().findAction(ShortcutAction.ID);
        shortcut.paramsFromString(first().getActionParams());
        shortcut.run();
        assertEquals("tel:5550000", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    @Test
    public void theActionListGoesBackToItsCategories() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        UiSteps.settle();
        activity.findViewById(R.id.fab).performClick();
        UiSteps.settle();
        UiSteps.tapPreference((EditGestureFragment) UiSteps.current(activity), EditGestureHelper.KEY_SELECT_ACTION);
        UiSteps.pickInListDialog(activity.getString(R.string.gaction_catTitle_media));
        ShadowDialog.getLatestDialog().findViewById(com.privenex.tafEventControl.R.id.ib_backButton).performClick();
        UiSteps.settle();
        UiSteps.pickInListDialog(activity.getString(R.string.gaction_catTitle_nav));
        UiSteps.pickInListDialog(activity.getString(R.string.gaction_title_home));
        assertTrue(((android.preference.Preference) ((EditGestureFragment) UiSteps.current(activity))
                .findPreference(EditGestureHelper.KEY_SELECT_ACTION)).getTitle().toString().contains("Home"));
    }
}
