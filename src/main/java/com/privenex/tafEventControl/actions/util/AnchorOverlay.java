/*
 * Floats an empty, translucent view in a system overlay window through WindowManager, and uses
 * that window to pin the screen orientation and to switch into immersive full-screen mode. Callers
 * take the shared instance from i(), call show() to attach the window and hide() to remove it. The
 * orientation and full-screen methods push new layout params to the window manager only while the
 * window is attached, and the *OnUI variants post the same work to the main thread. While in
 * full-screen the view can take focus, so a Back press briefly leaves full-screen, replays Back
 * through the accessibility service, then re-enters full-screen.
 */
package com.privenex.tafEventControl.actions.util;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.privenex.tafEventControl.EventControlApp;
import com.privenex.tafEventControl.services.MainAccessibilityService;
import com.privenex.taflib.helpers.AppHelper;
import com.privenex.taflib.helpers.DisplayHelper;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.ViewHelper;
import com.privenex.taflib.types.WeakArrayList;

public class AnchorOverlay extends RelativeLayout {

    public static String TAG = AnchorOverlay.class.getSimpleName();
    protected Context mContext;

    private static AnchorOverlay sInstance;

    private WindowManager mWinManager;
    private WindowManager.LayoutParams mOverlayLayoutParams;

    protected WeakArrayList mListeners;
    private boolean mIsVisible = false;
    private boolean mIsStarted = false;
    private Handler mUiHandler;
    public static int MODE_DISPLAY = 0;
    public static int MODE_EDIT = 1;

    /**
     * Lazily creates the single shared instance; the Context given on the first call is kept, and
     * contexts passed on later calls are ignored.
     */
    public static synchronized AnchorOverlay i(Context context) {
        if (sInstance == null) {
            sInstance = new AnchorOverlay(context);
        }
        return sInstance;
    }

    /**
     * The handler is bound to the main looper, so the *OnUI helpers run view and window updates
     * there whatever thread calls them.
     */
    public AnchorOverlay(Context context) {
        super(context);
        mContext = context;

        mUiHandler = new Handler(Looper.getMainLooper());
        initWinManager();
        initView();
        mListeners = new WeakArrayList();
    }

    /**
     * Builds the params as a wrap-content window at the top-left (0,0) that takes neither focus
     * nor touches, so input goes to the apps beneath it.
     */
    void initWinManager() {
        mOverlayLayoutParams = new WindowManager.LayoutParams();
        mOverlayLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;

        mOverlayLayoutParams.format = PixelFormat.TRANSLUCENT;

        mOverlayLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mOverlayLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        mOverlayLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        mWinManager = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);

        mOverlayLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        mOverlayLayoutParams.x = 0;
        mOverlayLayoutParams.y = 0;


    }

    void initView() {
        LinearLayout.LayoutParams anchorParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
        this.setLayoutParams(anchorParams);

       //focus needed to handle back event
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        this.setClickable(true);
    }


    /**
     * Copies the current screen orientation into the window params so the overlay window holds it;
     * while detached it does nothing, because updateViewLayout needs an attached view.
     */
    public void lockOrientation() {
        if(mIsVisible) {
            int orientation = DisplayHelper.getScreenOrientation(mContext);
            mOverlayLayoutParams.screenOrientation = orientation;
            mWinManager.updateViewLayout(this, mOverlayLayoutParams);
        }
    }

    public void lockOrientationOnUI() {
        mUiHandler.post( new Runnable() {
            @Override
            public void run() {
                lockOrientation();
            }
        });
    }

    /**
     * Puts the window back to SCREEN_ORIENTATION_UNSPECIFIED, so orientation follows the system
     * again.
     */
    synchronized public void unlockOrientation(){
        if(mIsVisible) {
            mOverlayLayoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            mWinManager.updateViewLayout(this, mOverlayLayoutParams);
        }
    }

    public void toggleFullscreenOnUI() {
        mUiHandler.post( new Runnable() {
            @Override
            public void run() {
                toggleFullscreen();
            }
        });
    }

    /**
     * The current state comes from the FLAG_FULLSCREEN bit in the window params; see
     * isFullscreen().
     */
    public void toggleFullscreen(){
        setFullscreen(!isFullscreen());
    }

    public void setFullscreen(boolean isFullScreen){
        if(isFullScreen) hideSystemUI();
        else showSystemUI();
    }
    public void unlockOrientationOnUI() {
        mUiHandler.post( new Runnable() {
            @Override
            public void run() {
                unlockOrientation();
            }
        });
    }

    /**
     * Navigation hiding is always set; the layout-fullscreen flags are added from Jelly Bean and
     * sticky immersive mode from KitKat, because those constants only exist from those API levels.
     */
    public void hideSystemUI() {
        LogHelper.log("hideSystemUI");

        int visibility = SYSTEM_UI_FLAG_HIDE_NAVIGATION;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            visibility = visibility | SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | SYSTEM_UI_FLAG_FULLSCREEN;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            visibility = visibility | SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

        setSystemUiVisibility(visibility);

        // Replacing the flags drops FLAG_NOT_FOCUSABLE, so the focusable view from initView can
        // now receive key events such as Back, while touches still pass through.
        mOverlayLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_FULLSCREEN;

        // As in lockOrientation, the window is updated only while the view is attached.
        if(mIsVisible)
            mWinManager.updateViewLayout(this, mOverlayLayoutParams);


    }


    public void showSystemUI() {
        LogHelper.log("showSystemUI");

        setSystemUiVisibility(SYSTEM_UI_FLAG_VISIBLE);

        // Restores the same flags initWinManager sets, which also clears FLAG_FULLSCREEN so
        // isFullscreen() returns false.
        mOverlayLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;

        if(mIsVisible)
            mWinManager.updateViewLayout(this, mOverlayLayoutParams);

    }

    /**
     * Full-screen state is read from the window flags rather than kept in its own field, so it
     * reflects the last hideSystemUI, showSystemUI or initWinManager call.
     */
    public boolean isFullscreen() {
        return (mOverlayLayoutParams.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back while full-screen with the service on: full-screen is left at once, Back is
        // replayed through the accessibility service 150 ms later, and full-screen returns 300 ms
        // after that, about 450 ms after the key. The event is passed on to the superclass in
        // every case.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK){
            if(isFullscreen() && MainAccessibilityService.isEnabled()) {
                setFullscreen(false);
                mUiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EventControlApp.getAccessibilityService().performBackAction();

                        mUiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                setFullscreen(true);
                            }
                        }, 300);

                    }
                }, 150);
            }
        }
        return super.dispatchKeyEvent(event);
    }

    private void onViewLoaded(){
        LogHelper.log(TAG, "onViewLoaded");
    }

    private void onViewUnloaded(){
        LogHelper.log(TAG, "onViewUnloaded");
    }

    // View lifecycle
    public void showOnUI() {
        AppHelper.postOnUi(mContext, new Runnable() {
            @Override
            public void run() {
                show();
            }
        });
    }

    /**
     * The mIsVisible guard stops a second show() from adding the same view twice. The layout
     * listener removes itself on its first call, so onViewLoaded runs once per show.
     */
    synchronized public void show() {
        if(!mIsVisible) {
            mIsStarted = true;
            final View view = this;

            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    ViewHelper.removeOnGlobalLayoutListener(view, this);
                    onViewLoaded();
                }
            });

            mOverlayLayoutParams.x = 0;
            mOverlayLayoutParams.y = 0;
            // The params are rebuilt, so each show starts non-focusable, not full-screen and
            // without an orientation lock, whatever was set before hide().
            initWinManager();
            mWinManager.addView(this, mOverlayLayoutParams);
            mIsVisible = true;
        }
    }

    /**
     * Removes the view only while it is attached, since WindowManager.removeView rejects a view it
     * does not hold; removal then leads to onDetachedFromWindow.
     */
    synchronized public void hide() {
        if(mIsVisible) {
            mWinManager.removeView(this);
            mIsVisible = false;
            mIsStarted = false;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        onViewUnloaded();
    }
}
