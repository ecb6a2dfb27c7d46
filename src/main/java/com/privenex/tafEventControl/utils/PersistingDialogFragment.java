package com.privenex.tafEventControl.utils;

import android.app.DialogFragment;
import android.os.Bundle;

/**
 * A dialog fragment kept across configuration changes: its subclasses get their state through
 * setters and constructors, which the framework could not restore.
 */
public class PersistingDialogFragment extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public void onDestroyView() {
        // Without this a retained dialog is dismissed when its view goes.
        if (getDialog() != null) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }
}
