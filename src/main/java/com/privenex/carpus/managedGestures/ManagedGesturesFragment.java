/*
 * Shows the user's stored gestures in a list filled by ManagedGesturesLoader, which reads them
 * from the gesture database and sorts them by title. A row can be dragged by its icon to store a
 * new weight, deleted with a timed undo by swiping or through the context menu, or enabled and
 * disabled from the context menu. Tapping a row or the floating button opens the edit screen
 * through MainActivity. Loader 1 is created and forced to load on each resume and destroyed on
 * pause, and every change made here reaches the database through App.getGestureDB().
 */
package com.privenex.carpus.managedGestures;

import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.SwitchCompat;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.melnykov.fab.FloatingActionButton;
import com.nhaarman.listviewanimations.ArrayAdapter;
import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;
import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;
import com.nhaarman.listviewanimations.itemmanipulation.dragdrop.OnItemMovedListener;
import com.nhaarman.listviewanimations.itemmanipulation.dragdrop.TouchViewDraggableManager;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.OnDismissCallback;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.undo.TimedUndoAdapter;
import com.privenex.carpus.App;
import com.privenex.carpus.MainActivity;
import com.privenex.carpus.R;
import com.privenex.carpus.db.GestureEntity;
import com.privenex.carpus.edit.EditGestureFragment;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.ViewHelper;

import java.util.Collections;
import java.util.List;

public class ManagedGesturesFragment
        extends Fragment
    implements LoaderManager.LoaderCallbacks
{
    public static String TAG = ManagedGesturesFragment.class.getSimpleName();
    Context mContext;
    /**
     * Modes for row taps: in ACTION_DELETE a tap flips the entry's selection, in ACTION_NONE it
     * opens the editor.
     */
    private static int ACTION_NONE = 0;
    private static int ACTION_DELETE = 1;

    /**
     * Starts as ACTION_NONE and is read on every tap in onItemClick.
     */
    private int mActiveAction = ACTION_NONE;

    FloatingActionButton mFab;
    SwitchCompat mStartBtn;
    MyOnItemMovedListener mOnItemMovedListener;

    @Override
    public void onLoadFinished(Loader loader, Object o)
    {
        // The raw LoaderCallbacks interface hands results over as Object, and the cast routes them
        // to the List overload below.
        onLoadFinished(loader, (List) o);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The application context is used for the RTL fix and the enable check, so those calls do
        // not hold on to the activity.
        mContext = getActivity().getApplicationContext();
        mUiHandler =  new Handler();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_managed_gestures, container, false);
        initView(rootView);


        ViewHelper.fixViewGroupRtl(mContext, rootView);

        return rootView;
    }

    private DynamicListView mListView;
    private Handler mUiHandler;

    private ManagedGesturesAdapter mAdapter;

    private void initView(View rootView)
    {
        mListView = (DynamicListView)rootView.findViewById(R.id.gesturesList);
        // mAdapter is the innermost adapter, and item lookups, removal and data updates go to it
        // directly, while the list view gets the wrapped chain.
        mAdapter = new ManagedGesturesAdapter(getActivity());
        //use TimedUndoAdapter for swipe dismiss with undo feature
        TimedUndoAdapter timedUndo = new TimedUndoAdapter(mAdapter,
                getActivity(),
                new MyOnDismissCallback(mAdapter));
        // Adapter chain: ManagedGesturesAdapter inside TimedUndoAdapter, which handles swipe
        // dismiss with undo and reports deletions to MyOnDismissCallback, inside
        // AlphaInAnimationAdapter for the fade-in.
        AlphaInAnimationAdapter animated = new AlphaInAnimationAdapter(timedUndo);
        animated.setAbsListView(mListView);

        animated.getViewAnimator()
                .setInitialDelayMillis(300);


        mOnItemMovedListener = new MyOnItemMovedListener(mAdapter);
        mListView.setAdapter(animated);
        mListView.enableDragAndDrop();
        // Drags start only from the row's gesture icon, which leaves the rest of the row free for
        // taps and swipes.
        mListView.setDraggableManager(new TouchViewDraggableManager(R.id.iv_gestureIcon));
        mListView.setOnItemMovedListener(mOnItemMovedListener);


        mListView.enableSimpleSwipeUndo();

        registerForContextMenu(mListView);


        mFab = (FloatingActionButton)rootView.findViewById(R.id.fab);
        mFab.attachToListView(mListView, null, null);

        setupListeners();

        // The start switch lives in the activity layout, not in this fragment's view, and the
        // fragment only toggles its visibility on resume and pause.
        mStartBtn = ((SwitchCompat)getActivity().findViewById(R.id.sc_start));
    }
    @Override
    public void onResume()
    {
        super.onResume();
        mStartBtn.setVisibility(View.VISIBLE);
        getLoaderManager().initLoader(1, null, this);
        // forceLoad makes loader 1 read the database again, so each resume shows current data.
        getLoaderManager().getLoader(1).forceLoad();
    }
    @Override
    public void onPause()
    {
        super.onPause();
        mStartBtn.setVisibility(View.GONE);
        // Because the loader is dropped on pause, the next resume builds a new one and loads
        // again.
        getLoaderManager().destroyLoader(1);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        getActivity().getMenuInflater().inflate(R.menu.gesture_item_context, menu);
    }
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        boolean handled = false;

        // The position comes from the long-pressed row and indexes mAdapter directly.
        int position = ((AdapterView.AdapterContextMenuInfo)item.getMenuInfo()).position;
        switch (item.getItemId()) {
            case R.id.action_toggleEnable:
                GestureEntry gesture = (GestureEntry) mAdapter.getItem(position);
                toggleEnableGesture(gesture);
                handled = true;
            break;
            case R.id.action_remove:
                // Removal goes through the list's dismiss call, so the database delete happens in
                // MyOnDismissCallback rather than here.
                deleteGesture(position);
                handled = true;
            break;
        }

        return handled;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

    }

    private void toggleEnableGesture(GestureEntry gestureEntry)
    {
        boolean enabled = gestureEntry.getEntity().getEnabled();

        // Only enabling is validated: EditGestureFragment.checkForEnable must accept the tilt
        // sequence and action, while disabling always proceeds.
        boolean valid = true;
        // trying to enable it
        if (!enabled){
            valid = EditGestureFragment.checkForEnable(mContext, gestureEntry.getTiltSeq(), gestureEntry.getAction());
        }

        if (valid) {
            gestureEntry.getEntity().setEnabled(!enabled);
            App.getGestureDB().update(gestureEntry.getEntity());
            // After saving, loader 1 reloads so the row shows its new state, which relies on the
            // loader existing between onResume and onPause.
            getLoaderManager().getLoader(1).forceLoad();
        }

    }
    private void deleteGesture(int position)
    {
        mListView.dismiss(position);

    }

    private void setupListeners()
    {
        mFab.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                ((MainActivity)getActivity()).loadFragment( MainActivity.FRAGMENT_EDIT_GESTURE, null, true);
            }
        });
        mListView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                GestureEntry gesture = (GestureEntry) mAdapter.getItem(position);

                // In delete mode a tap only marks the row, and notifyDataSetChanged redraws it.
                if (mActiveAction == ACTION_DELETE) {
                    gesture.setSelected(!gesture.getSelected());
                    mAdapter.notifyDataSetChanged();
                } else if (mActiveAction == ACTION_NONE){

                    Bundle args = new Bundle();
                    // The editor receives the gesture's database id, whereas the floating button
                    // opens it with no arguments.
                    args.putInt(EditGestureFragment.ARG_GESTURE_ID, gesture.getEntity().getId());
                    ((MainActivity)getActivity()).loadFragment( MainActivity.FRAGMENT_EDIT_GESTURE, args, true);
                }
            }
        });
    }



    @Override
    public Loader onCreateLoader(int id, Bundle args)
    {
        LogHelper.log("onCreateLoader");
        return new ManagedGesturesLoader(getActivity());
    }

    public void onLoadFinished(Loader loader, List list)
    {
        mAdapter.setData(list);
        // The move listener keeps the same list reference, so a later drag can read entities in
        // their order from before the move.
        mOnItemMovedListener.onDataLoaded(list);

    }

    @Override
    public void onLoaderReset(Loader loader)
    {
        // Clearing the adapter drops the rows once the loader's data is gone.
        mAdapter.setData(null);
    }


    /**
     * Turns a drag into a weight change: the moved gesture takes the weight of the entry it now
     * sits just before, or one more than that entry's weight when dropped on the last row. Until
     * the first load finishes, mData is null and drags change nothing in the database.
     */
    private static class MyOnItemMovedListener implements OnItemMovedListener
    {

        private final ArrayAdapter mAdapter;

        MyOnItemMovedListener(ArrayAdapter adapter) {
            mAdapter = adapter;
        }


        private List<GestureEntry> mData;

        public void onDataLoaded(List<GestureEntry> data){
            mData = data;
        }


        @Override
        public void onItemMoved(int originalPosition, int newPosition) {

            int newIndex = newPosition;
            boolean moved = false;
           // Example with five rows: moving 1 to 3 gives newIndex 4, because the rows below shift
           // up and the old row 4 now follows the moved item. Moving 3 to 1 gives newIndex 1. A
           // drop on row 4, the last, keeps newIndex 4 and sets moved so the weight is raised by
           // one.
           if (newPosition == mAdapter.getCount() - 1) {
                newIndex = newPosition;
                moved = true;
            } else   if (newPosition > originalPosition) {
                newIndex = newPosition + 1;
            } else {
                newIndex = newPosition;
            }
            if (mData != null) {

                // get the entities before the data is reordered
                GestureEntity movedEntity = mData.get(originalPosition).getEntity();
                GestureEntity anchorEntity = mData.get(newIndex).getEntity();

                // sync the data with the adapter's new order
                Collections.copy(mData, mAdapter.getItems());

                // The anchor is read again from the database, so its currently stored weight is
                // used rather than the one in the loaded entity.
                anchorEntity = App.getGestureDB().getOne(anchorEntity.getId());

                int newWeight = anchorEntity.getWeight();
                if (moved)
                    newWeight += 1;


                App.getGestureDB().updateWeight(movedEntity.getId(), newWeight);

            }
        }
    }



    /**
     * Deletes dismissed gestures from both the database and the adapter when TimedUndoAdapter
     * reports the dismissal.
     */
    private static class MyOnDismissCallback implements OnDismissCallback
    {
        private ArrayAdapter mAdapter;
        MyOnDismissCallback(ArrayAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public void onDismiss(@NonNull final ViewGroup listView, @NonNull final int[] reverseSortedPositions) {

            LogHelper.log("onDismiss");
            try{

                // Positions arrive highest first, so removing one never shifts the positions still
                // to be removed, and the count check skips any position past the end.
                for (int pos : reverseSortedPositions) {
                    LogHelper.log("remove pos  : " + pos);
                    if (mAdapter.getCount() > pos ){

                        GestureEntry gesture = (GestureEntry)mAdapter.getItem(pos);
                        // The database row is deleted before the adapter entry, and an exception
                        // ends the loop and is logged, leaving the remaining positions untouched.
                        App.getGestureDB().delete(gesture.getEntity());
                        mAdapter.remove(pos);
                    }
                }

            } catch(Exception e){
                LogHelper.logx(e);
            }
        }
    }


}
