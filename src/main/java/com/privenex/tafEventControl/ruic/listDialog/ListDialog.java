/*
 * Base dialog fragment that shows a titled list loaded asynchronously and leaves what to load, how
 * rows look and what a selection means to subclasses. onCreateDialog builds an alert dialog from a
 * custom title with a back button and a list view. onActivityCreated asks the subclass for its
 * adapter. onStart launches LoadListTask the first time, showing a spinner until the items arrive
 * and are added to the adapter. onStop cancels a load that is still running; the loaded flag is
 * set only on success, so the next onStart loads again.
 */
package com.privenex.tafEventControl.ruic.listDialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.privenex.tafEventControl.R;
import com.privenex.tafEventControl.utils.PersistingDialogFragment;
import com.privenex.taflib.helpers.LogHelper;

import java.lang.ref.WeakReference;
import java.util.List;

public abstract class ListDialog extends PersistingDialogFragment {
    public ListDialog(String title) {
        mTitle = title;
        init();
    }

    void init() {
       
        // Defaults are to close after a selection, hide the back button and use theme 0, which
        // lets AlertDialog.Builder use the context's default alert dialog theme.
        mDismissOnSelection = true;
        mShowBackButton = false;

        mTheme = 0;

    }

    public void setDismissOnSelection(boolean enabled) {
        mDismissOnSelection = enabled;
    }

    public void setShowBackButton(boolean enabled) {
        mShowBackButton = enabled;
        // Before createTitleView runs, the button does not exist yet, so only the flag is stored
        // and it is applied when the title view is created.
        if (mBackButton != null)
            mBackButton.setVisibility( (mShowBackButton)? View.VISIBLE: View.GONE);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        
    }

    public void setTheme(int theme) {
        mTheme = theme;
    }

    @Override
    public void onActivityCreated(Bundle arg0) {
        super.onActivityCreated(arg0);
        getDialog().setTitle(mTitle);
        // Built once per fragment instance, so that onStart can attach it and the load task can
        // fill it.
        if (mListAdapter == null) {
            mListAdapter = buildAdapter();
        }
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), mTheme);

        builder.setCustomTitle(createTitleView());
        builder.setView(createView());

        // The listener is empty because AlertDialog already dismisses the dialog when one of its
        // buttons is clicked.
        builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                
            }
        });

        return builder.create();
    }

    @Override
    public void onStart() {
        
        super.onStart();
        // mListView comes from createView during onCreateDialog and mListAdapter from
        // onActivityCreated, and both of these run before onStart in the fragment lifecycle.
        if (!mListLoaded) {
            mListView.setEmptyView(mProgressBar);

            mLoadListTask = new  LoadListTask(this);
            mLoadListTask.execute();
        } 
        else{
            mListView.setAdapter(mListAdapter);
        }
    }

    @Override
    public void onStop() {
        
        if (mLoadListTask != null) {
            // cancel(false) lets a loadItems call that is already running finish, but AsyncTask
            // then calls onCancelled instead of onPostExecute, so its results are not added to a
            // stopped dialog.
            mLoadListTask.cancel(false);
            mLoadListTask = null;
        }
        super.onStop();
    }

    /**
     * Holds the dialog weakly so that a pending load does not keep the fragment alive. loadItems
     * runs on the background thread, and the adapter is filled on the main thread.
     */
    private static class LoadListTask extends AsyncTask<Void, Void, List> {

        WeakReference mOuterPtr;

        public LoadListTask(ListDialog outer) {

            mOuterPtr = new WeakReference(outer);
        }

        @Override
        protected void onPreExecute() {
            ListDialog outer = (ListDialog) mOuterPtr.get();

            outer.mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected List doInBackground(Void... params) {

            ListDialog outer = (ListDialog) mOuterPtr.get();
            LogHelper.log("LoadListTask doInBackground outer : " + outer);

            List loadedList = null;

            if (outer != null) {
                loadedList = outer.loadItems();
            }
            return loadedList;
        }

        @Override
        protected void onPostExecute(final List list) {
            ListDialog outer = (ListDialog) mOuterPtr.get();

            if (outer == null)
                return;

            LogHelper.log("LoadListTask onPostExecute result : " + (list != null ? list.size() : null));

            // Marked as loaded before the items are added, so a later onStart reattaches the
            // adapter instead of reloading. A null list still counts as loaded and shows an empty
            // list.
            outer.mListLoaded = true;
            if (list != null) {

                for (Object item : list)
                    outer.mListAdapter.add(item);

            }

            // hide the spinner
            outer.mProgressBar.setVisibility(View.GONE);

            // refresh the list
            outer.mListView.setEmptyView(outer.mEmptyView);
            // The adapter is attached only now, so the spinner stays the visible empty view for
            // the whole load.
            outer.mListView.setAdapter(outer.mListAdapter);

            outer.mLoadListTask = null;

        }

        @Override
        protected void onCancelled(final List result) {

            ListDialog outer = (ListDialog) mOuterPtr.get();

            if (outer == null)
                return;

            // The loaded flag stays false, so the next onStart starts a fresh load.
            outer.mProgressBar.setVisibility(View.GONE);
            outer.mLoadListTask = null;

        }

    }

    public View createTitleView() {

        View customTitle = getActivity().getLayoutInflater().inflate(R.layout.bean_list_dialog_custom_title, null);

        mBackButton = (ImageButton)customTitle.findViewById(R.id.ib_backButton);
        TextView titleTv = (TextView) customTitle.findViewById(R.id.tv_title);
        titleTv.setText(mTitle);

        // Applies a back button flag that may have been set before the title view existed.
        if (mShowBackButton)
            mBackButton.setVisibility(View.VISIBLE);
        else
            mBackButton.setVisibility(View.GONE);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackButtonClicked();
            }
        });

        return customTitle;
    }

   
    

    public View createView() {

        View view = getActivity().getLayoutInflater().inflate(R.layout.bean_list_dialog, null);

        mListView = (ListView)view.findViewById(R.id.lv_list);
        mListView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                
                Object item = mListAdapter.getItem(position);
                if (item != null){
                    onItemSelected(item);
                }

                // Runs after onItemSelected, so a subclass can act on the item before the dialog
                // closes.
                if (mDismissOnSelection)
                    dismiss();

            }

      
        });


        mProgressBar = (ProgressBar)view. findViewById(R.id.pb_spinner);


        return view;
    }


    

    @Override
    public void onCancel(final DialogInterface dialog) {
        
        // Subclasses override onCanceled to react when the dialog is cancelled without a choice;
        // it runs before the superclass handles the cancel.
        onCanceled();

        super.onCancel(dialog);
    }
    protected void onCanceled() {

    }

    /**
     * Returns whether the back press was consumed; the base class consumes none, so the dialog's
     * default back handling applies.
     */
    protected boolean onBackButtonClicked() {
        return false;
    }
    protected abstract ArrayAdapter buildAdapter();
    protected abstract List loadItems();
    protected abstract void onItemSelected(Object item);

    
    private final String mTitle;

    private ListView mListView;
    private ArrayAdapter mListAdapter;
    private LoadListTask mLoadListTask;
    private boolean mDismissOnSelection;
    private boolean mShowBackButton;
    private View mEmptyView;
    private ProgressBar mProgressBar;
    private ImageButton mBackButton;


    /**
     * Set only by a completed load; it decides in onStart between loading the items and
     * reattaching the adapter.
     */
    private boolean mListLoaded;
    private int mTheme;


}
