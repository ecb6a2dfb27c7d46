/*
 * Displays a floating preview image of a TiltSeq centered on the screen through an Overlayor. A
 * single shared instance is reached through i(), and callers on any thread use the OnUi variants,
 * which post to the main looper. show() builds a fresh view and sets mPreviewView, updatePreview
 * draws the sequence into it, and hide() releases the overlay and clears the view, so updates only
 * take effect between a show and a hide. A mutex keeps show and hide from running twice.
 */
package com.privenex.carpus.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.internal.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.privenex.carpus.App;
import com.privenex.carpus.R;
import com.privenex.carpus.tilt.TiltSeq;
import com.privenex.tafEventControl.ui.Overlayor;
import com.privenex.taflib.helpers.DisplayHelper;
import com.privenex.taflib.helpers.ViewHelper;
import com.privenex.taflib.types.Size;

public class GesturePreviewOverlay {

    private static String TAG = GesturePreviewOverlay.class.getSimpleName();
    /**
     * Read and written under mShowMutex; volatile also keeps the value visible across threads.
     */
    private volatile boolean mIsShowing = false;
    private ImageView mPreviewView;
    protected Overlayor mOverlayor;
    private Object mShowMutex;
    private Handler mUiHandler;
    private int mTheme;
    private Context mContext;


    private static   GesturePreviewOverlay sInstance;
    /**
     * Lazily creates the shared instance with the application context; synchronized so concurrent
     * first calls create only one.
     */
    public static synchronized GesturePreviewOverlay i() {
        if (sInstance == null)
            sInstance = new GesturePreviewOverlay(App.getContext());
        return sInstance;
    }

    public GesturePreviewOverlay(Context context){
        mContext = context;
        init();
    }
    private void init(){

        mOverlayor = new Overlayor(mContext);

        // Bound to the main looper, so every posted runnable runs on the UI thread whatever thread
        // calls the OnUi methods.
        mUiHandler = new Handler(Looper.getMainLooper());
        mShowMutex = new Object();
    }

    /**
     * Only read by createView, so a new theme shows on the next show(), not on a panel already
     * visible.
     */
    public void setTheme(int theme){
        mTheme = theme;
    }

    public void updatePreviewOnUi(final TiltSeq seq) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
               updatePreview(seq);
            }
        });

    }

    /**
     * Call only on the UI thread. mPreviewView exists only between show() and hide(), so an update
     * that comes while hidden is dropped.
     */
    public void updatePreview(final TiltSeq seq) {
        if (mPreviewView == null)
            return;
        if (seq == null) {
            mPreviewView.setImageDrawable(null);
            return;
        }

        // The bitmap matches the view's current size. Before the first layout pass both dimensions
        // are 0, so the update waits for that pass.
        if (mPreviewView.getWidth() == 0 || mPreviewView.getHeight() == 0) {
            ViewHelper.addOnGlobalLayoutTask(mPreviewView, new Runnable() {
                @Override
                public void run() {
                    updatePreview(seq);
                }
            });
            return;
        }
        // Rendered at exactly the view's pixel size, so a new bitmap is built on every update.
        Bitmap bitmap = seq.exportToBitmap(mContext
                , mPreviewView.getWidth(), mPreviewView.getHeight());

        mPreviewView.setImageBitmap(bitmap);
    }

    public void showOnUi() {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                show();
            }
        });
    }


    public void show(){
        synchronized (mShowMutex) {
            if (!mIsShowing) {
                // Center the panel on the raw screen
                final Size screenSize =DisplayHelper.getScreenRawSize(mContext);
                final int width = (int) mContext.getResources().getDimension(R.dimen.gesturePreview_panel_width);
                final int height = (int) mContext.getResources().getDimension(R.dimen.gesturePreview_panel_height);
                final int x = (screenSize.width / 2) - (width/2) ;
                final int y = (screenSize.height / 2) - (height/2);
                // createView assigns mPreviewView, so updates are accepted from here until hide().
                mOverlayor.setContentView(createView());
                mOverlayor.show(x, y);
                mIsShowing = true;
            }
        }
    }

    public void hideOnUi() {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                hide();
            }
        });
    }

    public void hide(){
        synchronized (mShowMutex) {
            if (mIsShowing) {
                // Hides then releases the overlay; a later show() sets a new content view on the
                // same Overlayor.
                mOverlayor.hide();
                mOverlayor.release();
                // Clearing the reference makes pending or later updatePreview calls return early.
                mPreviewView = null;
                mIsShowing = false;
            }
        }
    }

    public boolean isShowing() {
        synchronized (mShowMutex) {
            return mIsShowing;
        }
    }

    protected ViewGroup createView() {
        // Inflating through the themed wrapper applies mTheme to the layout's styled attributes.
        ContextThemeWrapper themedContext = new ContextThemeWrapper(mContext, mTheme);
        View root = View.inflate(themedContext, R.layout.gesture_preview, null);
        final View  bgView= (root.findViewById(R.id.bg_view));
        mPreviewView = (ImageView) root.findViewById(R.id.preview);

        return (ViewGroup) root;
    }

}
