/*
 * Drives a drill-down list dialog over a tree of entries built by a caller-supplied factory. The
 * base class's load task builds the root list through loadItems, and this class keeps it in
 * mRootEntries. Selecting an entry that has children swaps the adapter's data for those children
 * and records the entry as the current parent. Selecting a leaf informs each selection listener
 * and then dismisses the dialog. The title back button and the hardware back key both go up one
 * level through onBackButtonClicked until the root is reached.
 */
package com.privenex.tafEventControl.ruic.listDialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatDialog;
import android.view.KeyEvent;
import android.widget.ArrayAdapter;

import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.types.WeakArrayList;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@SuppressLint("ValidFragment")
public class DefaultListDialog extends ListDialog {
	public static String TAG = DefaultListDialog.class.getSimpleName();
	private List mRootEntries;

	static String KEY_ARG_FACTORY = "factory";
	
	/**
	 * Supplies the root entries and the two icons for each entry. buildEntries is called from the
	 * base class's background load task and the icon methods from the adapter's icon tasks, so all
	 * of them run off the main thread.
	 */
	public interface EntryFactory {

		public List buildEntries();

		public Drawable buildIcon(Entry entry);

		public Drawable buildEndIcon(Entry entry);
	}
	
  
  public interface ActivityListener {
      public void onActivityResult(int requestCode, int resultCode,  Intent data);
  }
    public interface ItemSelectionListener {
        public void onItemSelected(Entry item);
    }
	
  
	private DefaultListAdapter mAdapter = null;
	private int mCustomLayoutId = -1;

	private WeakReference mEntryFactoryPtr;

  private WeakArrayList mItemSelectionListeners;
  private WeakArrayList mActivityListeners;

  private Entry mCurrentParentEntry;

	public DefaultListDialog(String title, EntryFactory factory, int customLayoutId) {
		super(title);

		mCustomLayoutId  = customLayoutId;
    // Only a weak reference is kept. If the factory is collected, loadItems yields an empty list
    // and rows get no icons.
    mEntryFactoryPtr = new WeakReference(factory);

    mItemSelectionListeners = new WeakArrayList();
    mActivityListeners = new WeakArrayList();
    // The dismiss decision is made here for each selection, because the base class's automatic
    // dismiss would also close the dialog when an entry with children is opened.
    setDismissOnSelection(false);
    setShowBackButton(false);
	}


	
	public DefaultListDialog(String title, EntryFactory factory) {
		this(title,factory,-1);
	}

	protected boolean onBackPressed() {
        boolean processed = onBackButtonClicked();
        LogHelper.log("onBackPressed : " +processed);

        return processed;
    }
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
	}



	@Override
	@NonNull
	public Dialog onCreateDialog(Bundle savedInstanceState) {
	    AppCompatDialog dialog = (AppCompatDialog) super.onCreateDialog(savedInstanceState);

        // Hardware back first moves up one level, once per press, on the key's release. At the
        // top level it returns false, so the dialog's default back handling applies.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {

                boolean handled = false;
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    handled = onBackPressed();
                }

                return handled;
            }
        });
	    return dialog;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		LogHelper.log(TAG, "onDismiss"  );

        // Dropped so that a dismissed dialog does not keep the root entries alive; loadItems
        // rebuilds them on the next load.
        mRootEntries = null;
        super.onDismiss(dialog);
	}
	@Override
    protected boolean onBackButtonClicked() {
	    boolean processed = false;
	    // Example: after opening A and then its child B, the current parent is B. The first back
	    // shows A's children and makes A current. The second back finds that A has no parent, so
	    // it restores the root list and hides the button. A third back returns false.
	    if (mCurrentParentEntry != null) {
            Entry parentEntry = mCurrentParentEntry.getParent();
            mAdapter.clear();

            if (parentEntry != null) {
                mAdapter.setData(parentEntry.getRootEntries());

            }else{
                setShowBackButton(false);
                mAdapter.setData(mRootEntries);
            }

            mCurrentParentEntry = parentEntry;

            processed = true;
            mAdapter.notifyDataSetChanged();

        }
	    return processed;
	}
	
	@Override
	protected ArrayAdapter buildAdapter() {

	    // Called from the base class's onActivityCreated, so mAdapter exists before any selection
	    // or back navigation uses it.
	    mAdapter = new DefaultListAdapter(getActivity(), mCustomLayoutId);
	    mAdapter.setEntryFactory(mEntryFactoryPtr);
		return mAdapter;
	}

	@Override
	protected List loadItems() {
		LogHelper.log(TAG,"loadItems"  );
		
		List items = new ArrayList();
		if (mEntryFactoryPtr != null) {
		    EntryFactory entryFactory = (EntryFactory) mEntryFactoryPtr.get();
		    // A missing factory leaves the empty list in place, so the dialog shows no items
		    // rather than failing.
		    if (entryFactory != null)
                items = entryFactory.buildEntries();
        }

		// Kept so that back navigation can return to the top level without rebuilding the entries.
		mRootEntries = items;
		return items;
	}

    @Override
    protected void onItemSelected(Object item) {
        onItemSelected((Entry) item);
    }

    protected void onItemSelected(Entry entry) {
        // The children replace the current rows in the same adapter, so the list view itself is
        // never swapped.
        if (entry.hasEntries()) {
            setShowBackButton(true);
            mAdapter.clear();
            mAdapter.setData(entry.getRootEntries());
            mAdapter.notifyDataSetChanged();
            mCurrentParentEntry = entry;
        } else {
            notifyItemSelectionListeners(entry);
            dismiss();

        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        notifyOnActivityResultListeners(requestCode, resultCode, data);

    }



    public void addItemSelectionListener(ItemSelectionListener listener){
        mItemSelectionListeners.addUnique(listener);
    }

    /**
     * Called before dismiss in onItemSelected, so listeners receive the entry while the dialog is
     * still showing.
     */
    public void notifyItemSelectionListeners(Entry entry){
        Iterator<ItemSelectionListener> itr = mItemSelectionListeners.iterator();
        while (itr.hasNext()) {
            itr.next().onItemSelected(entry);
        }
    }

    /**
     * Runs after the superclass has handled the result and passes it on to each registered
     * activity listener.
     */
    public void notifyOnActivityResultListeners(int requestCode, int resultCode,  Intent data){
        Iterator<ActivityListener> itr = mActivityListeners.iterator();
        while (itr.hasNext()) {
            itr.next().onActivityResult(requestCode, resultCode, data);
        }
    }

}
