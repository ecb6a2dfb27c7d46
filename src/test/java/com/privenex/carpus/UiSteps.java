package com.privenex.carpus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.DialogInterface;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.privenex.carpus.edit.EditGestureFragment;
import com.privenex.carpus.prefs.SettingsActivity;
import com.privenex.tafEventControl.R;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * What a user does on the screens, step by step: taps, list picks, waits for the screen to settle.
 */
public class UiSteps {

    /**
     * Lets the app's threads and the main looper run, for about a second of its clock.
     */
    public static void settle() throws Exception {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    public static boolean waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            if (condition.call()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }

    public static Fragment current(android.app.Activity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * Opens the editor on that row of the gesture list, once the list shows every stored gesture.
     */
    public static EditGestureFragment openGesture(android.app.Activity activity, int row) throws Exception {
        ListView list = (ListView) activity.findViewById(R.id.gesturesList);
        waitFor(() -> list.getCount() == App.getGestureDB().getAll().size());
        shadowOf(list).performItemClick(row);
        settle();
        return (EditGestureFragment) current(activity);
    }

    /**
     * Taps the preference of that key on the screen.
     */
    public static void tapPreference(PreferenceFragment fragment, String key) throws Exception {
        Preference preference = fragment.findPreference(key);
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
        settle();
    }

    /**
     * The settings screen in the activity's container: the headers list, or the screen a header
     * opened.
     */
    public static Fragment settingsScreen(SettingsActivity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.pref_container);
    }

    /**
     * The settings headers, laid out so that their rows exist.
     */
    public static ListView settingsHeaders(SettingsActivity activity) {
        ListView list = (ListView) settingsScreen(activity).getView().findViewById(android.R.id.list);
        list.measure(0, 0);
        list.layout(0, 0, 720, 2000);
        return list;
    }

    /**
     * Taps the settings header at that position and returns the screen it opens.
     */
    public static PreferenceFragment openSettings(SettingsActivity activity, int header) throws Exception {
        settle();
        shadowOf(settingsHeaders(activity)).performItemClick(header);
        settle();
        return (PreferenceFragment) settingsScreen(activity);
    }

    /**
     * Presses OK on the dialog shown last.
     */
    public static void confirm() throws Exception {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /**
     * Picks the row with that text in the list dialog on screen, once its list shows it.
     */
    public static void pickInListDialog(final String text) throws Exception {
        final ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_list);
        final int[] position = {-1};
        waitFor(() -> (position[0] = rowOf(list, text)) >= 0);
        if (position[0] < 0) {
            throw new AssertionError("No row " + text);
        }
        shadowOf(list).performItemClick(position[0]);
        settle();
    }

    private static int rowOf(ListView list, String text) {
        if (list.getAdapter() == null) {
            return -1;
        }
        list.measure(0, 0);
        list.layout(0, 0, 500, 5000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View title = list.getChildAt(i).findViewById(R.id.tv_title);
            if (title != null && text.contentEquals(((android.widget.TextView) title).getText())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The first view of that class in the tree.
     */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
