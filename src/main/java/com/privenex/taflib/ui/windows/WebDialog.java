package com.privenex.taflib.ui.windows;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;

import com.privenex.taflib.R;

/**
 * A dialog with a title and a web view of a page, with a close button. Its arguments keep what it
 * shows across re-creation.
 */
public class WebDialog extends DialogFragment {
    public static final int SRC_TYPE_ASSET = 0;
    private static final String ARG_TITLE = "title";
    private static final String ARG_SRC = "src";
    private static final String ARG_SRC_TYPE = "srcType";

    public WebDialog() {
    }

    public WebDialog(Context context, String title, String src, int srcType) {
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_SRC, src);
        args.putInt(ARG_SRC_TYPE, srcType);
        setArguments(args);
    }

    public void show(FragmentManager fragmentManager) {
        show(fragmentManager, WebDialog.class.getSimpleName());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        String src = args.getString(ARG_SRC);
        WebView webView = new WebView(getActivity());
        webView.loadUrl(args.getInt(ARG_SRC_TYPE) == SRC_TYPE_ASSET ? "file:///android_asset/" + src : src);
        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getString(ARG_TITLE))
                .setView(webView)
                .setNegativeButton(R.string.close, null)
                .create();
    }
}
