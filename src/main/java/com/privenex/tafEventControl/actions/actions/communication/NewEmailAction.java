/*
 * Defines an action that, when run, offers a chooser of apps able to compose an email to one
 * stored address, plus a dialog that edits that address. The address lives in the action's params
 * under PARAM_ADDRESS. resetParams seeds it with an empty string, the dialog's OK button writes
 * the edited text back and calls notifyParamsChanged, and run reads it to build the intent.
 * getParamTitle shows the same value as the action's subtitle, and getInstance hands out a copy
 * via createCopy.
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
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.ResHelper;

public class NewEmailAction extends Action{

    /**
     * Identifier handed to the base Action constructor along with the localized title and icon
     * attribute.
     */
    public static String ID = "newEmail";

    /**
     * Param key under which the target email address is stored.
     */
    public static String PARAM_ADDRESS = "paramAddress";


    public NewEmailAction(BaseActionManager actionManager) {
        super(actionManager,
                ID,
                ResHelper.getResString(actionManager.getContext(), R.string.gaction_title_newEmail),
                R.attr.ic_gaction_new_email);
        init();
    }

    private void init(){

    }

    @Override
    public void resetParams() {
        // Starts the address as an empty string rather than leaving it unset, so run, the dialog
        // and getParamTitle read a plain string after a reset.
        setParam(PARAM_ADDRESS, "");
    }

    @Override
    public void run() {
        String address = getParam(PARAM_ADDRESS);

        // Any exception while building or starting the chooser, for example when no app can handle
        // it, is logged and swallowed, so run returns normally.
        try {
            // ACTION_SENDTO with a mailto: data URI limits matches to email apps. The address also
            // goes into EXTRA_EMAIL as a one-element array, and with address a@b the data becomes
            // mailto:a@b.
            final Intent emailIntent = new Intent( Intent.ACTION_SENDTO);
            emailIntent .setType("message/rfc822");
            emailIntent .putExtra(Intent.EXTRA_EMAIL, new String[]{address});
            emailIntent .setData(Uri.parse("mailto:"+address));
            // The chooser wraps the intent, so the user picks the mail app at each run. Its title
            // comes from a string resource.
            Intent chooser = Intent.createChooser(emailIntent , mContext.getResources().getString(R.string.gactionUi_newEmail_chooser));
            // Starting an activity from a Context that is not an Activity requires
            // FLAG_ACTIVITY_NEW_TASK. The flag goes on the chooser because that is the intent
            // actually started.
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            mContext.startActivity(chooser);
        }  catch (Exception e) {
            LogHelper.logx(e);
        }
    }

    @Override
    public Action getInstance() {
        return createCopy();
    }

    @Override
    public void showSettingsUi() {
        // Binds the editor to this very instance, so confirmed edits land directly in this
        // object's params.
        NewEmailAction.UiDialog frag = NewEmailAction.UiDialog.getInstance(this);
        frag.show(getFragmentManager(), null);
    }

    @Override
    public boolean hasParamTitle() {
        return true;
    }

    @Override
    public String getParamTitle() {
        return getParam(PARAM_ADDRESS);
    }


    /**
     * Dialog fragment that edits PARAM_ADDRESS of the action passed to getInstance. mAction is set
     * only through setAction, so the fragment has to be created via getInstance before
     * onCreateDialog reads it.
     */
    public static class UiDialog extends PersistingDialogFragment {
        Action mAction;
        public static NewEmailAction.UiDialog getInstance(final NewEmailAction action) {
            NewEmailAction.UiDialog frag = new NewEmailAction.UiDialog();
            frag.setAction(action);
            return frag;
        }

        public void setAction(Action action) {
            mAction = action;
        }

        public  Dialog onCreateDialog(Bundle savedInstanceState) {
            final Activity activity = getActivity();

            LayoutInflater factory = getActivity().getLayoutInflater();

            final View view = factory.inflate(R.layout.gaction_ui_new_email,
                    null, false);
            final EditText addressView = (EditText) view
                    .findViewById(R.id.address);
            // Pre-fills the field with the current address, so pressing OK without editing keeps
            // it.
            addressView.setText(mAction.getParam(PARAM_ADDRESS));


            // Uses the action's dialog theme. Cancel has a null listener, so it only dismisses and
            // leaves the param as it was.
            AlertDialog dialog = new AlertDialog.Builder(activity, mAction.getDialogTheme())
                    .setTitle(R.string.gaction_title_newEmail)
                    .setView(view)

                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {

                                    // The text is stored as typed, with no trimming or checks. An
                                    // empty field stores an empty address.
                                    String address = addressView.getText().toString();

                                    mAction.setParam(PARAM_ADDRESS, address);
                                    // Signals the change after the param is written, so anything
                                    // observing the action reads the new value.
                                    mAction.notifyParamsChanged();
                                }
                            })
                    .setNegativeButton(android.R.string.cancel, null)
                    .create();

            return dialog;
        }
    }
}
