/*
 * Base for the stepwise scroll actions. It holds their speed and acceleration parameters with
 * defaults and marks them as needing root. It also offers a dialog that edits both parameters and
 * writes them back to the action when OK is pressed.
 */
package com.privenex.carpus.actions.scroll;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;

import com.privenex.carpus.R;
import com.privenex.tafEventControl.actions.Action;
import com.privenex.tafEventControl.actions.BaseActionManager;
import com.privenex.tafEventControl.utils.PersistingDialogFragment;
import com.privenex.taflib.helpers.ViewHelper;
import com.privenex.tafshell.helpers.RootHelper;

public class ScrollAction extends Action {
 
    /**
     * Parameter keys shared by the subclasses' run methods and the dialog. Reads and writes have
     * to use these same strings.
     */
    public static String PARAM_SPEED = "paramSpeed";
    public static String PARAM_ENABLE_ACCELERATION = "paramEnableAcceleration";

    public ScrollAction(BaseActionManager manager, String id, String title, int icon) {
        super(manager, id, title, icon);
        init();
    }

    private void init() {
    }

    @Override
    public void resetParams() {
        setParam(PARAM_SPEED, 65);
        setParam(PARAM_ENABLE_ACCELERATION, false);
    }

    public void run() {
        if ( ! RootHelper.isRooted())
            return;

    }

    @Override
    public boolean requiresRoot() {
        return true;
    }

    

    /**
     * Opens a new dialog bound to this action each time. Nothing is stored until the user
     * confirms.
     */
    public void showSettingsUi() {
        UiDialog dialog = UiDialog.getInstance(this);
        dialog.show( getFragmentManager(), null);
    }

    public static class UiDialog extends PersistingDialogFragment {
        Action mAction;

        public static UiDialog getInstance(ScrollAction action) {
            UiDialog dialog = new UiDialog();
            dialog.setAction(action);
            return dialog;
        }

        public void setAction(Action action){
            mAction = action;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Activity context = getActivity();
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View layout = inflater.inflate(R.layout.gaction_ui_scroll, null, false);
            ViewHelper.fixViewGroupRtl(context, layout);

            final SeekBar speedView = (SeekBar) layout.findViewById(R.id.speed);
            final CheckBox enableAccelView = (CheckBox) layout.findViewById(R.id.enable_acceleration);

            // The controls start from the stored values. SeekBar.setProgress clamps to the bar's
            // range from the layout, so a stored speed above the bar's maximum is shown as that
            // maximum and is saved as that maximum if OK is pressed.
            int speed = mAction.getIntParam(ScrollAction.PARAM_SPEED);
            boolean enableAcceleration = mAction.getBooleanParam(ScrollAction.PARAM_ENABLE_ACCELERATION);
            speedView.setProgress(speed);
            enableAccelView.setChecked(enableAcceleration);



            AlertDialog dlg =  new AlertDialog.Builder(context, mAction.getDialogTheme())
            .setTitle(mAction.getTitle())
            .setView(layout)
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                // Only OK writes both values back. Cancel has no listener, so the stored
                // parameters stay as they were.
                public void onClick(DialogInterface dialog, int whichButton) {
                    mAction.setParam(ScrollAction.PARAM_SPEED, speedView.getProgress());
                    mAction.setParam(ScrollAction.PARAM_ENABLE_ACCELERATION, enableAccelView.isChecked());
                }
            })
            .setNegativeButton(android.R.string.cancel, null)
            .create();

            

            return dlg;
        }
    }

}
