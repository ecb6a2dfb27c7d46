/*
 * Defines an action that opens one stored web address in whatever app handles it, plus a dialog
 * for editing the address. The address is kept under PARAM_URL. resetParams clears it to an empty
 * string, the dialog's OK button stores the field text and calls notifyParamsChanged, and run
 * reads it, adds a scheme if needed and starts an ACTION_VIEW intent. areParamsSet counts the
 * action as configured only when the address is non-empty, and getParamTitle shows the address as
 * stored.
 */
package com.privenex.tafEventControl.actions.actions.general;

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

public class OpenUrlAction extends Action {

    public static String ID = "openUrl";


    /**
     * Param key for the address as the user typed it.
     */
    public static String PARAM_URL = "paramUrl";

    public OpenUrlAction(BaseActionManager actionManager) {
        super(actionManager,
                ID,
                ResHelper.getResString(actionManager.getContext(), R.string.gaction_title_openUrl),
                R.attr.ic_gaction_open_url);
        init();
    }

    private void init(){

    }

    @Override
    public void resetParams() {
        // The empty string makes areParamsSet false and run a no-op until an address is entered.
        setParam(PARAM_URL, "");
    }

    @Override
    public void run() {

        String url = getParam(PARAM_URL);
        LogHelper.log("url : " + url);

        // Null or empty addresses make run do nothing.
        if(url != null && !url.isEmpty()) {
            if(!url.startsWith("http://") && !url.startsWith("https://")) {
                url = "http://" + url;
            }

            // The prefixed value exists only in this local variable. The stored param keeps the
            // original text, so getParamTitle shows it unchanged.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Required because the activity is started from mContext, not from an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
    }

    @Override
    public Action getInstance() {
        return createCopy();
    }


    @Override
    public void showSettingsUi() {
        UiDialog frag = UiDialog.getInstance(this);
        frag.show(getFragmentManager(), null);
    }

    @Override
    public boolean hasParamTitle() {
        return true;
    }

    @Override
    public String getParamTitle() {
        return getParam(PARAM_URL);
    }


    @Override
    public boolean areParamsSet() {
        // True only for a non-empty address. The text is not checked for being a valid URL.
        return !getParam(PARAM_URL).isEmpty();
    }


    /**
     * Dialog fragment that edits PARAM_URL of the action given to getInstance. mAction is assigned
     * only via setAction.
     */
    public static class UiDialog extends PersistingDialogFragment {
        Action mAction;
        public static OpenUrlAction.UiDialog getInstance(final OpenUrlAction action) {
            OpenUrlAction.UiDialog frag = new OpenUrlAction.UiDialog();
            frag.setAction(action);
            return frag;
        }

        public void setAction(Action action) {
            mAction = action;
        }

        public  Dialog onCreateDialog(Bundle savedInstanceState) {
            final Activity activity = getActivity();

            LayoutInflater factory = getActivity().getLayoutInflater();

            final View view = factory.inflate(R.layout.gaction_ui_open_url,
                    null, false);
            final EditText urlView = (EditText) view
                    .findViewById(R.id.url);
            // Shows the stored address, without any prefix run may add.
            urlView.setText(mAction.getParam(PARAM_URL));

            AlertDialog dialog = new AlertDialog.Builder(activity, mAction.getDialogTheme())
                    .setTitle(R.string.gaction_title_openUrl)
                    .setView(view)

                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {

                                    // Stored as typed. Scheme handling happens later in run, not
                                    // here.
                                    String url = urlView.getText().toString();

                                    mAction.setParam(PARAM_URL, url);
                                    // Fired after the param is written, so observers see the new
                                    // address.
                                    mAction.notifyParamsChanged();
                                }
                            })
                    .setNegativeButton(android.R.string.cancel, null)
                    .create();

            return dialog;
        }
    }

}
