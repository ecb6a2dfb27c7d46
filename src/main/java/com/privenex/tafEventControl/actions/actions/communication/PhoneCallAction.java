/*
 * Defines an action that places a phone call straight away to one stored number, with a dialog for
 * editing that number. The number lives under PARAM_NUMBER. resetParams clears it to an empty
 * string, the dialog's OK button saves the field text and calls notifyParamsChanged, and run reads
 * it. areParamsSet reports the action as configured only once the number is non-empty, and run
 * itself does nothing for a null or empty number.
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

public class PhoneCallAction extends Action {

    public static String ID = "phoneCall";


    /**
     * Param key for the number to call.
     */
    public static String PARAM_NUMBER = "paramNumber";

    public PhoneCallAction(BaseActionManager actionManager) {
        super(actionManager,
                ID,
                ResHelper.getResString(actionManager.getContext(), R.string.gaction_title_call),
                R.attr.ic_gaction_call);
        init();
    }

    private void init(){

    }

    @Override
    public void resetParams() {
        // After a reset the empty string makes areParamsSet return false and makes run skip the
        // call.
        setParam(PARAM_NUMBER, "");
    }

    @Override
    public void run() {
        String number = getParam(PARAM_NUMBER);
        // Null or empty numbers make run a no-op instead of starting a call with a bare tel: URI.
        if(number != null && !number.isEmpty()) {
            // ACTION_CALL dials at once, without the confirmation step that ACTION_DIAL gives, and
            // on Android it needs the CALL_PHONE permission. For 5551234 the URI is tel:5551234.
            // Exceptions from startActivity are not caught here.
            Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+number));
            // Required because the activity is started from mContext, not from an Activity.
            callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(callIntent);
        }
    }

    @Override
    public Action getInstance() {
        return createCopy();
    }


    @Override
    public void showSettingsUi() {
        PhoneCallAction.UiDialog frag = PhoneCallAction.UiDialog.getInstance(this);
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


    @Override
    public boolean areParamsSet() {
        // True only for a non-empty number: "" after resetParams gives false, and "112" gives
        // true.
        return !getParam(PARAM_NUMBER).isEmpty();
    }


    /**
     * Dialog fragment that edits PARAM_NUMBER of the action passed to getInstance. mAction is set
     * only by setAction, so getInstance is the way to build it.
     */
    public static class UiDialog extends PersistingDialogFragment {
        Action mAction;
        public static PhoneCallAction.UiDialog getInstance(final PhoneCallAction action) {
            PhoneCallAction.UiDialog frag = new PhoneCallAction.UiDialog();
            frag.setAction(action);
            return frag;
        }

        public void setAction(Action action) {
            mAction = action;
        }

        public  Dialog onCreateDialog(Bundle savedInstanceState) {
            final Activity activity = getActivity();

            LayoutInflater factory = getActivity().getLayoutInflater();

            final View view = factory.inflate(R.layout.gaction_ui_call,
                    null, false);
            final EditText numberView = (EditText) view
                    .findViewById(R.id.number);
            // Pre-fills the current number, so OK without changes keeps it.
            numberView.setText(mAction.getParam(PARAM_NUMBER));

            // Uses the action's dialog theme. Cancel has no listener and leaves the number
            // untouched.
            AlertDialog dialog = new AlertDialog.Builder(activity, mAction.getDialogTheme())
                    .setTitle(R.string.gaction_title_call)
                    .setView(view)

                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {

                                    // Saved as typed. Clearing the field makes areParamsSet false
                                    // afterwards.
                                    String number = numberView.getText().toString();

                                    mAction.setParam(PARAM_NUMBER, number);
                                    // Fired after the new number is stored, so observers read the
                                    // updated value.
                                    mAction.notifyParamsChanged();
                                }
                            })
                    .setNegativeButton(android.R.string.cancel, null)
                    .create();

            return dialog;
        }
    }

}
