package com.privenex.tafEventControl.ui.hotspot;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.privenex.taflib.helpers.ViewHelper;
import com.privenex.taflib.types.Size;
import com.privenex.taflib.types.WeakArrayList;

/**
 * The activation hotspot, an overlay window. In display mode it is the spot itself and reports
 * touches on it. In edit mode it dims the whole screen around a RectSelectorView that the user
 * moves and resizes; back confirms the new rect. Listeners are held weakly. start and end may be
 * called from any thread: the window work is posted to the main looper.
 */
public class HotspotOverlay extends RelativeLayout {
    public static int MODE_DISPLAY = 0;
    public static int MODE_EDIT = 1;
    private static final int DISPLAY_COLOR = Color.parseColor("#22ffffff");

    private final WindowManager mWinManager;
    private final Handler mUiHandler = new Handler(Looper.getMainLooper());
    private final WeakArrayList<HotspotListener> mListeners = new WeakArrayList<>();
    private volatile boolean mIsStarted = false;
    private boolean mIsAttached = false;
    private int mMode;
    private RectSelectorView mSelector;

    public static class HotspotListener {
        public void onClick() {
        }

        public void onTouchDown() {
        }

        public void onTouchUp() {
        }

        public void onHotspotChanged(Point position, Size size) {
        }
    }

    public HotspotOverlay(Context context) {
        super(context);
        mWinManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        setFocusableInTouchMode(true);
    }

    public void addListener(HotspotListener listener) {
        mListeners.addUnique(listener);
    }

    public void removeListener(HotspotListener listener) {
        mListeners.remove(listener);
    }

    public boolean isStarted() {
        return mIsStarted;
    }

    /**
     * Starting again while started shows the new mode and rect in place of the old.
     */
    public void start(final int mode, final int x, final int y, final int width, final int height) {
        mIsStarted = true;
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                detach();
                show(mode, x, y, width, height);
            }
        });
    }

    public void end() {
        mIsStarted = false;
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                detach();
            }
        });
    }

    private void show(int mode, final int x, final int y, int width, int height) {
        mMode = mode;
        removeAllViews();
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.LEFT;
        if (mode == MODE_EDIT) {
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            setBackgroundColor(Color.TRANSPARENT);
            mSelector = new RectSelectorView(getContext());
            addView(mSelector, new RelativeLayout.LayoutParams(width, height));
            // moveView needs this parent's size, known after the first layout.
            ViewHelper.addOnGlobalLayoutTask(this, new Runnable() {
                @Override
                public void run() {
                    mSelector.setPosition(x, y);
                }
            });
        } else {
            params.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            params.x = x;
            params.y = y;
            params.width = width;
            params.height = height;
            setBackgroundColor(DISPLAY_COLOR);
        }
        mWinManager.addView(this, params);
        mIsAttached = true;
        if (mode == MODE_EDIT) {
            requestFocus();
        }
    }

    private void detach() {
        if (mIsAttached) {
            mWinManager.removeView(this);
            mIsAttached = false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mMode != MODE_DISPLAY) {
            return super.onTouchEvent(event);
        }
        for (HotspotListener listener : mListeners) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                listener.onTouchDown();
            } else if (event.getActionMasked() == MotionEvent.ACTION_UP
                    || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                listener.onTouchUp();
                if (event.getEventTime() - event.getDownTime() < ViewConfiguration.getLongPressTimeout()) {
                    listener.onClick();
                }
            }
        }
        return true;
    }

    /**
     * In edit mode back confirms: the listeners get the selector's rect, then the editor closes.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (mMode == MODE_EDIT && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                Point position = mSelector.getPosition();
                Size size = new Size(mSelector.getWidth(), mSelector.getHeight());
                for (HotspotListener listener : mListeners) {
                    listener.onHotspotChanged(position, size);
                }
                end();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
