/*
 * Defines an action that opens a messaging app addressed to one stored phone number, and a dialog
 * that edits that number. The number is kept under PARAM_NUMBER in the action's params.
 * resetParams sets it to an empty string, the dialog's OK button writes the field text back and
 * calls notifyParamsChanged, and run reads it into an sms: URI. getParamTitle shows the same
 * number as the action's subtitle.
 */
package com.privenex.tafEventControl.actions.actions.communication;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.privenex.tafEventControl.R;
import com.privenex.tafEventControl.actions.Action;
import com.privenex.tafEventControl.actions.BaseActionManager;
import com.privenex.tafEventControl.utils.PersistingDialogFragment;
import com.privenex.taflib.helpers.ResHelper;

public class NewSmsAction extends Action{

    public static String ID = "newSms";

    /**
     * Param key for the recipient phone number.
     */
    public static String PARAM_NUMBER = "paramNumber";


    public NewSmsAction(BaseActionManager actionManager) {
        super(actionManager,
                ID,
                ResHelper.getResString(actionManager.getContext(), R.string.gaction_title_newSms),
                R.attr.ic_gaction_new_sms);
        init();
    }

    private void init(){

    }

    @Override
    public void resetParams() {
        // Clears the number to an empty string rather than leaving it unset.
        setParam(PARAM_NUMBER, "");
    }

    @Override
    public void run() {
        String number = getParam(PARAM_NUMBER);
        // ACTION_VIEW on an sms: URI opens a messaging app with the recipient filled in. For
        // 5551234 the URI is sms:5551234, since the number is concatenated as typed. Exceptions
        // from startActivity are not caught here.
        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
        sendIntent.setData(Uri.parse("sms:"+number));
        // Needed because the activity is started from mContext rather than from an Activity.
        sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(sendIntent);
    }

    @Override
    public Action getInstance() {
        return createCopy();
    }


    @Override
    public void showSettingsUi() {
        // Binds the editor to this instance, so confirmed edits change this object's number.
        NewSmsAction.UiDialog frag = NewSmsAction.UiDialog.getInstance(this);
        frag.show(getFragmentManager(), null);
    }

    @Override
    public boolean hasParamTitle() {
        return true;
    }

    @Override
    public String getParamTitle() {
        return getParam(PARAM_NUMBER);
    }


    /**
     * Dialog fragment that edits PARAM_NUMBER of the action given to getInstance. mAction is set
     * only through setAction, so getInstance must be used to build it.
     */
    public static class UiDialog extends PersistingDialogFragment {
        Action mAction;
        public static NewSmsAction.UiDialog getInstance(final NewSmsAction action) {
            NewSmsAction.UiDialog frag = new NewSmsAction.UiDialog();
            frag.setAction(action);
            return frag;
        }

        public void setAction(Action action) {
            mAction = action;
        }

        public  Dialog onCreateDialog(Bundle savedInstanceState) {
            final Activity activity = getActivity();

            LayoutInflater factory = getActivity().getLayoutInflater();

            final View view = factory.inflate(R.layout.gaction_ui_new_sms,
                    null, false);
            final EditText numberView = (EditText) view
                    .findViewById(R.id.number);
            // Shows the current number, so OK without edits keeps it.
            numberView.setText(mAction.getParam(PARAM_NUMBER));


            // Themed like the action's other dialogs. Cancel only dismisses and stores nothing.
            AlertDialog dialog = new AlertDialog.Builder(activity, mAction.getDialogTheme())
                    .setTitle(R.string.gaction_title_newSms)
                    .setView(view)

                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {

                                    // Stored exactly as typed, with no trimming or format check.
                                    String number = numberView.getText().toString();

                                    mAction.setParam(PARAM_NUMBER, number);
                                    // Called after the param is written, so observers see the new
                                    // number.
                                    mAction.notifyParamsChanged();
                                }
                            })
                    .setNegativeButton(android.R.string.cancel, null)
                    .create();

            return dialog;
        }
    }

}
