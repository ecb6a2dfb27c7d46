/*
 * Renders a TiltSeq into a thumbnail bitmap on AsyncTask's background thread, sized from the
 * plotThumbnail dimensions, and places it in an ImageView on the main thread. The activity and the
 * view are held only weakly, so a pending task keeps neither alive.
 */
package com.privenex.carpus.managedGestures;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.privenex.carpus.R;
import com.privenex.carpus.tilt.TiltSeq;

import java.lang.ref.WeakReference;

 public  class DrawGestureTask extends AsyncTask<TiltSeq, Void, Bitmap> {
    WeakReference mActivityPtr;
    public WeakReference mTargetViewPtr;

    public DrawGestureTask(Activity activity, ImageView target) {
        mActivityPtr = new WeakReference(activity);
        mTargetViewPtr = new WeakReference(target);
    }

    @Override
    protected Bitmap doInBackground(TiltSeq... params) {
        Activity activity = (Activity) mActivityPtr.get();
        // Gives no bitmap if the activity is gone or the task was cancelled, which the adapter
        // does when it reuses a row.
        if (activity == null ) return null;

        if (isCancelled()) return null;
        return params[0].exportToBitmap(activity
                ,(int) activity.getResources().getDimension(R.dimen.plotThumbnail_width)
                ,(int)activity.getResources().getDimension(R.dimen.plotThumbnail_height));

    }

    @Override
    protected void onPostExecute(Bitmap bmp) {
        ImageView view = (ImageView)mTargetViewPtr.get();
        if (view == null) {
            // With no view to show it in, the bitmap's memory is released at once.
            if (bmp != null) bmp.recycle();
        }
        else view.setImageBitmap(bmp);

    }
}
