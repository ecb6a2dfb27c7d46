package com.privenex.carpus.managedGestures;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.Loader;

import com.privenex.carpus.App;
import com.privenex.carpus.db.GestureEntity;
import com.privenex.taflib.helpers.LogHelper;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Loads every gesture from the database as a list of GestureEntry sorted by title. The last result
 * is cached in mEntries.
 */
public class ManagedGesturesLoader extends AsyncTaskLoader<List> {
    private static final String TAG = ManagedGesturesLoader.class.getSimpleName();

    // We hold a reference to the Loader's data here.
    private List mEntries;

    private Loader.ForceLoadContentObserver mObserver  = new Loader.ForceLoadContentObserver();


    /**
     * Perform alphabetical comparison of gesture entries by title.
     */
    private static final Comparator<GestureEntry> ALPHA_COMPARATOR = new Comparator<GestureEntry>() {
        // Collator uses the default locale, so titles are ordered by locale rules rather than by
        // raw character codes.
        Collator sCollator = Collator.getInstance();
        @Override
        public int compare(GestureEntry str1,  GestureEntry str2) {
            return sCollator.compare(str1.getEntity().getTitle(), str2.getEntity().getTitle());
        }
    };


    public ManagedGesturesLoader(Context context)
    {
        super(context);
    }

    /**
     * <p>Loads in the background
     *
     * @return List of entries.
     */
    @Override
    public List loadInBackground() {



        // The weighted order from the database is replaced by the title sort below.
        // Collections.sort is stable, so entries with equal titles keep their weighted order.
        List<GestureEntity> weightedData =  App.getGestureDB().getAllWeighted();

        List alphaData =  new ArrayList();
        for(GestureEntity gesture : weightedData) {
            LogHelper.log("weight : "+gesture.getWeight()+" , id : "+gesture.getId()  );
           alphaData.add(new GestureEntry(gesture));
        }



        Collections.sort(alphaData, ALPHA_COMPARATOR);

        return alphaData;
    }

    /**
     * Called when there is new data to deliver to the client.  The
     * super class will take care of delivering it; the implementation
     * here just adds a little more logic.
     */
    @Override
    public void deliverResult(List data) {
        // A non-null result arriving after a reset is dropped. A null result falls through and
        // clears mEntries.
        if (isReset()) {
            // An async query came in while the loader is stopped.  We
            // don't need the result.
            if (data != null) {
                releaseResources(data);
                return;
            }
        }

        List oldData = mEntries;
        mEntries = data;

        // When stopped, the result is still cached, and onStartLoading delivers it the next time
        // the loader starts.
        if (isStarted()) {
            // If the Loader is currently started, we can immediately
            // deliver its results.
            super.deliverResult(data);
        }

        // At this point we can release the resources associated with
        // the old data if needed; now that the new result is delivered we
        // know that it is no longer in use.
        if (oldData != null && oldData != data) {
            releaseResources(oldData);
        }
    }

    /**
     * Handles a request to start the Loader.
     */
    @Override protected void onStartLoading() {


        // A cached result is delivered at once. A new load starts only if content changed or
        // nothing is cached yet.
        if (mEntries != null) {
            // If we currently have a result available, deliver it
            // immediately.
            deliverResult(mEntries);
        }

        // If the data has changed since the last time it was loaded
        // or is not currently available, start a load.
        if (takeContentChanged()  || mEntries == null) {
            forceLoad();
        }

    }

    /**
     * Handles a request to stop the Loader.
     */
    @Override protected void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

    /**
     * Handles a request to cancel a load.
     */
    @Override public void onCanceled(List apps) {
        // A cancelled result is never delivered, so its resources are released here.
        super.onCanceled(apps);

        // At this point we can release the resources associated with 'apps'
        // if needed.
        releaseResources(apps);
    }

    /**
     * Handles a request to completely reset the Loader.
     */
    @Override protected void onReset() {
        // Ensure the loader is stopped
        onStopLoading();

        // At this point we can release the resources associated with
        // the entries if needed.
        if (mEntries != null) {
            // Clearing the cache makes the next start load again.
            releaseResources(mEntries);
            mEntries = null;
        }
    }

    /**
     * Helper function to take care of releasing resources associated
     * with an actively loaded data set.
     */
    private void releaseResources(List apps) {
        // For a simple List<> there is nothing to do.  For something
        // like a Cursor, we would close it here.
    }

}
