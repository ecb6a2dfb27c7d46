/*
 * Keeps one floating window on screen through the WindowManager, showing either a content view or,
 * when docked to the left or right edge, a smaller pinned view in its place. setCurrentView is the
 * only path that adds or removes those two kinds of window. A caller sets the content view, and
 * optionally drag handles and pinned views, before show(), which wires the touch listeners and
 * attaches a 1x1 ConfigChangeView whose configuration callbacks re-anchor a pinned window. Touches
 * on a handle or pinned view feed raw pointer coordinates through dragTo, which clamps the window
 * to the screen and swaps in a pinned view when it is pushed past an edge by more than the
 * sensitivity fraction; releases on a pinned view unpin it or move it to the other side. Listener
 * callbacks are posted to the main looper, except onPreHide, which runs synchronously.
 */
package com.privenex.tafEventControl.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.privenex.taflib.helpers.DisplayHelper;
import com.privenex.taflib.helpers.Gtaf;
import com.privenex.taflib.helpers.ViewHelper;
import com.privenex.taflib.types.Size;
import com.privenex.taflib.types.WeakArrayList;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@SuppressWarnings("deprecation")
public class Overlayor {

    private static String TAG = Overlayor.class.getSimpleName();

    /**
     * Side codes for pin(int); any other value clears both pinned flags and leaves the current
     * window unchanged.
     */
    private static int PIN_LEFT = 0;
    private static int PIN_RIGHT = 1;

    protected Context mContext;
    /**
     * Params used when the content and pinned windows are added; show() rewrites their flags, size
     * and position on each call.
     */
    private WindowManager.LayoutParams mOverlayLayoutParams;
    private WindowManager mWinManager;
    /**
     * Used only for the 1x1 ConfigChangeView, so it keeps the defaults set in initWinManager
     * whatever show() later puts in the main params.
     */
    private WindowManager.LayoutParams mHelperOverlayLayoutParams;
    private ViewGroup mContentView;
    private View mLeftPinnedView;
    private View mRightPinnedView;
    /**
     * The view now attached to the window manager: the content view, a pinned view, or null while
     * hidden.
     */
    private View mCurrentView;
    private ConfigChangeView mConfigChangeView;
    private CancelOverlay mRemoveOverlay; 

    private View.OnTouchListener mPinnedViewTouchListener;
    private DragOnTouchListener mDragOnTouchListener;

    private boolean mEnableRemoveOverlay;

    private boolean mIsLeftPinned;
    private boolean mIsRightPinned;
    private boolean mEnableLeftPinning;
    private boolean mEnableRightPinning;
    private boolean mEnableFullscreen;
    boolean mEnableFocus;
    /**
     * Fractions of the current view's width by which the window must be pushed past an edge before
     * dragTo pins it; 0.1 by default.
     */
    float mRightPinSensitivity;
    float mLeftPinSensitivity;
    /**
     * Raw screen size, refreshed by onScreenRotation and used for all clamping and the pin side
     * choice.
     */
    int mScreenRawWidth;
    int mScreenRawHeight;
    private volatile boolean mIsVisible = false;

    private List mDragHandles;

    private volatile boolean mIsDragging = false;
    private boolean mIsPinViewMoved;


    /**
     * Offset from the window's top-left corner to the pointer at ACTION_DOWN, subtracted by
     * dragTo; moveTo zeroes it so destinations count as window coordinates.
     */
    private int mStartDraggingX;
    private int mStartDraggingY;
    private Handler mUiHandler;

    private WeakArrayList mOverlayorListeners;
    private UnpinTouchListener mUnpinTouchListener;

    public Overlayor(Context context) {
        mContext = context;
        init();
        initWinManager();
    }

    void initWinManager() {
        mOverlayLayoutParams = new WindowManager.LayoutParams();
        // TYPE_PHONE draws above other apps; the two flags let touches outside the window reach
        // what lies beneath and keep the window from taking key focus.
        mOverlayLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        mOverlayLayoutParams.format = PixelFormat.TRANSLUCENT;
        mOverlayLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mOverlayLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mOverlayLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        mWinManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

        mOverlayLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        mOverlayLayoutParams.x = 0;
        mOverlayLayoutParams.y = 0;

        mHelperOverlayLayoutParams = new WindowManager.LayoutParams();
        // Copied before show() changes anything, so the helper params keep these defaults.
        mHelperOverlayLayoutParams.copyFrom(mOverlayLayoutParams);
    }

    private void init() {
        mIsVisible = false;
        mEnableRightPinning = false;
        mIsLeftPinned = false;
        mIsRightPinned = false;
        mOverlayorListeners = new WeakArrayList();
        mUnpinTouchListener = new UnpinTouchListener(this);
        mDragOnTouchListener = new DragOnTouchListener(this);
        mScreenRawWidth = Gtaf.getScreenRawWidth(mContext);
        mScreenRawHeight = Gtaf.getScreenRawHeight(mContext);
        mLeftPinSensitivity = .1f;
        mRightPinSensitivity = .1f;
        mIsPinViewMoved = false;
        mDragHandles = new ArrayList();
        mEnableFullscreen = false;
        mEnableRemoveOverlay = false;
        mEnableFocus = false;
        mConfigChangeView = new ConfigChangeView(mContext, this);
        mRemoveOverlay = new CancelOverlay(mContext);
        // Lets the notify methods deliver callbacks on the main thread whatever thread calls them.
        mUiHandler = new Handler(Looper.getMainLooper());
    }

    public synchronized boolean isVisible() {
        return mIsVisible;
    }

    /**
     * Chooses the side by which half of the screen the window's left edge lies in. Example: on a
     * 1080-wide screen x 600 is past 540 and pins right; x 540 pins left.
     */
    public synchronized void pin() {
        // A hidden overlay has no position and nothing to pin, as in pin(int).
        if (!mIsVisible) return;
        if (getPosition().x > mScreenRawWidth / 2) {
            pin(PIN_RIGHT);
        } else {
            pin(PIN_LEFT);
        }
    }

    public synchronized boolean isPinned() {
        return mIsLeftPinned || mIsRightPinned;
    }

    public void setLeftPinSensitivity(float sensitivity) {
        mLeftPinSensitivity = sensitivity;
    }


    public void setRightPinSensitivity(float sensitivity) {
        mRightPinSensitivity = sensitivity;
    }


    /**
     * While the content window is showing, the new view replaces it at once; when pinned or hidden
     * it is only stored, for the next unpin() or show().
     */
    public synchronized void setContentView(ViewGroup contentView) {
        mContentView = contentView;
        if (mIsVisible && !isPinned()) {
            setCurrentView(mContentView);
        }
    }

    /**
     * Old handles lose their touch listener and are dropped first. New handles are wired now only
     * while visible; otherwise show() wires them.
     */
    public void setDragHandles(List dragHandles) {
        unsetupDragHandles();
        mDragHandles.addAll(dragHandles);
        if (mIsVisible) {
            setupDragHandles();
        }
    }

    public void setPinnedViewTouchListener(View.OnTouchListener listener) {
        mPinnedViewTouchListener = listener;
    }

    /**
     * The view must not be null. The empty click listener makes the view clickable, so it keeps
     * getting the rest of a gesture after UnpinTouchListener returns false on ACTION_DOWN.
     */
    public void setLeftPinnedView(View leftPinnedView) {
        mLeftPinnedView = leftPinnedView;
        mLeftPinnedView.setOnTouchListener(mUnpinTouchListener);
        mLeftPinnedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * Same as setLeftPinnedView, for the right edge.
     */
    public void setRightPinnedView(View rightView) {
        mRightPinnedView = rightView;
        mRightPinnedView.setOnTouchListener(mUnpinTouchListener);
        mRightPinnedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    public void enableRightPinning(boolean enable) {
        mEnableRightPinning = enable;
    }

    public void enableLeftPinning(boolean enable) {
        mEnableLeftPinning = enable;
    }

    /**
     * Does nothing if already visible, and throws if no content view is set. Pin and drag state is
     * reset and handles wired before the window is added; mIsVisible is set only after
     * setCurrentView.
     */
    public synchronized void show(int x, int y) {

        if (!mIsVisible) {

            if (mContentView == null) {
                throw new RuntimeException("Content view null cannot be null");
            }

            resetParams();
            setupDragHandles();

            // Focus mode drops FLAG_NOT_FOCUSABLE so the window can take key input.
            if (mEnableFocus) {
                mOverlayLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            } else {
                mOverlayLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            }

            if (mEnableFullscreen) {
                mOverlayLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                mOverlayLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            } else {
                mOverlayLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
                mOverlayLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            }


            mOverlayLayoutParams.x = x;
            mOverlayLayoutParams.y = y;


            // onViewLoaded reads the window's size to clamp it, so it is handed to ViewHelper
            // instead of running here, where the view is not yet added.
            ViewHelper.addOnGlobalLayoutTask(mContentView, new Runnable() {
                @Override
                public void run() {
                    onViewLoaded();
                }
            });

            // Watch config changes for screen rotation
            mWinManager.addView(mConfigChangeView, mHelperOverlayLayoutParams);

            setCurrentView(mContentView);

            // moveTo and the layout update in dragTo only act once this is true.
            mIsVisible = true;

            notifyOnShowListeners();

        }
    }

    /**
     * onPreHide runs synchronously while everything is still attached; then the remove overlay,
     * config watcher and current window go. The handle list is emptied, so a later show() wires no
     * handles unless setDragHandles is called again.
     */
    public synchronized void hide() {
        if (mIsVisible) {
            notifyOnPreHideListeners();
            if (mRemoveOverlay.isShowing()) {
                mRemoveOverlay.hide();
            }
            mWinManager.removeView(mConfigChangeView);
            // Also posts onContentViewVisibilityChange(false), since null is not the content view.
            setCurrentView(null);
            notifyOnHideListeners();
            unsetupDragHandles();
            mIsVisible = false;
            notifyOnPostHideListeners();
        }
    }


    /**
     * Called by ConfigChangeView on any configuration change. A pinned window is re-anchored to
     * its edge with the new width, and dragTo clamps the kept y. Example: a right-pinned view 60
     * wide on a new 1920-wide screen goes to x 1860.
     */
    public synchronized void onScreenRotation() {
        mScreenRawWidth = Gtaf.getScreenRawWidth(mContext);
        mScreenRawHeight = Gtaf.getScreenRawHeight(mContext);

        if (mIsVisible) {
            if (mIsRightPinned) {
                moveTo(mScreenRawWidth - mCurrentView.getWidth(), getPosition().y);
            } else if (mIsLeftPinned) {
                moveTo(0, getPosition().y);
            }
            notifyOnScreenRotationListeners();
        }
    }

    /**
     * Hides first, then drops the content and pinned views and detaches the drag handles; the
     * pinned views keep their touch listeners. show() throws after this until setContentView is
     * called again.
     */
    public synchronized void release() {
        if (mIsVisible) {
            hide();
        }

        mContentView = null;

        if (mRightPinnedView != null) {
            mRightPinnedView.setOnClickListener(null);
        }
        mRightPinnedView = null;

        if (mLeftPinnedView != null) {
            mLeftPinnedView.setOnClickListener(null);
        }
        mLeftPinnedView = null;

        Iterator it = mDragHandles.iterator();
        while (it.hasNext()) {
            View view = (View) it.next();
            view.setOnTouchListener(null);
        }
        mDragHandles.clear();
    }

    /**
     * Clamps only when getPosition finds params, and moves only when clampPosition reports a
     * change; listeners are notified either way.
     */
    private void onViewLoaded() {

        Point pos = getPosition();
        if (pos != null) {
            if (clampPosition(pos)) {
                moveTo(pos.x, pos.y);
            }
        }
        notifyViewLoadedListeners();
    }

    /**
     * Ignores moves from a handle no longer on screen, such as a handle inside the content view
     * while a pinned view is current.
     */
    private synchronized void onDrag(View v, int emitterXPos, int emitterYPos) {
        if (v.isShown()) {
            dragTo(emitterXPos, emitterYPos);
        }
    }

    /**
     * Called by both touch listeners before they act. ACTION_DOWN shows the remove overlay when
     * enabled; release, cancel or outside either hides the whole overlay, when the hover state is
     * on, or just dismisses the remove overlay.
     */
    private void processRemoveOverlay(MotionEvent event) {
        int emitterXPos = (int) event.getRawX();
        int emitterYPos = (int) event.getRawY();

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (mEnableRemoveOverlay) {
                mRemoveOverlay.show();
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP ||
                event.getAction() == MotionEvent.ACTION_CANCEL ||
                event.getAction() == MotionEvent.ACTION_OUTSIDE)
        {
            if (mRemoveOverlay.isShowing()) {
                if (mRemoveOverlay.isHoveringStateEnabled()) {
                    // Hiding makes isVisible() false, so the calling listener skips the rest of
                    // the event.
                    hide();
                } else {
                    mRemoveOverlay.hide();
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Highlight the remove overlay while the pointer is over it
            if (mRemoveOverlay.isShowing()) {
                Rect rect = mRemoveOverlay.getBounds();
                if (rect.contains(emitterXPos, emitterYPos)) {
                    mRemoveOverlay.enableHoverState(true);
                } else {
                    mRemoveOverlay.enableHoverState(false);
                }
            }
        }
    }


    private void resetParams() {
        mIsRightPinned = false;
        mIsLeftPinned = false;
        mIsDragging = false;
        mIsPinViewMoved = false;
    }

    /**
     * Detaches the drag listener from each handle and empties the list; setDragHandles and hide
     * both rely on the clearing.
     */
    private void unsetupDragHandles() {
        Iterator it = mDragHandles.iterator();
        while (it.hasNext()) {
            View v = (View) it.next();
            v.setOnTouchListener(null);
        }
        mDragHandles.clear();
    }

    /**
     * Making a handle clickable lets its own touch handling claim the gesture after
     * DragOnTouchListener returns false on ACTION_DOWN, so the MOVE events keep coming.
     */
    private void setupDragHandles() {
        // Setting drag handles
        if (mDragHandles != null) {
            Iterator iterator = mDragHandles.iterator();
            while (iterator.hasNext()) {
                View v = (View) iterator.next();
                // Need to set clickable for drag to work
                v.setClickable(true);
                v.setOnTouchListener(mDragOnTouchListener);
            }
        }

        if (mRightPinnedView != null) {
            mRightPinnedView.setClickable(true);
        }

        if (mLeftPinnedView != null) {
            mLeftPinnedView.setClickable(true);
        }
    }


    /**
     * The old window is removed before the new one is added with mOverlayLayoutParams; null just
     * removes the current one. Listeners learn whether the content view is the one now on screen.
     */
    private void setCurrentView(View contentView) {
        if (mCurrentView != null) {
            mWinManager.removeView(mCurrentView);
        }

        if (contentView != null) {
            mWinManager.addView(contentView, mOverlayLayoutParams);
        }

        mCurrentView = contentView;

        notifyOnContentViewVisibilityListeners((mCurrentView == mContentView));

    }

    /**
     * Swaps in the pinned view for that side and moves it flush to the edge once laid out. Both
     * flags are cleared first so only one side is ever marked.
     */
    public synchronized void pin(int side) {
        if (mIsVisible) { 

            if (mRemoveOverlay.isShowing()) {
                mRemoveOverlay.hide();
            }

            Point pos = getPosition();
            // The pinned view's top goes to the content view's vertical centre. Example: content
            // at y 400 with height 200 gives posY 500. A pinned view swapping sides keeps its own y.
            final int posY = pos.y + (mCurrentView == mContentView ? mContentView.getHeight() / 2 : 0);
            mIsLeftPinned = false;
            mIsRightPinned = false;

            if (side == PIN_LEFT) {
                mIsLeftPinned = true;
                ViewHelper.addOnGlobalLayoutTask(mLeftPinnedView, new Runnable() {
                    @Override
                    public void run() {
                        // moveTo goes through dragTo; x 0 is not below 0, so no edge pinning is
                        // triggered.
                        moveTo(0, posY);
                    }
                });
                setCurrentView(mLeftPinnedView);
            } else if (side == PIN_RIGHT) {
                mIsRightPinned = true;
                ViewHelper.addOnGlobalLayoutTask(mRightPinnedView, new Runnable() {
                    @Override
                    public void run() {
                        // dragTo clamps the full screen width back to width minus the pinned
                        // view's width. With a sensitivity below 1 the overshoot passes the
                        // threshold, but mIsRightPinned is already true, so it does not pin again.
                        moveTo(mScreenRawWidth, posY);
                    }
                });
                setCurrentView(mRightPinnedView);
            }

        }
    }

    /**
     * Shows the content view again, centred vertically on the pinned view. Example: pinned view at
     * y 500 and 60 high, content 200 high: posY = 500 - (100 - 30) = 430, both centres at 530.
     */
    public synchronized void unpin() {
        if (mIsVisible) {

            Point pos = getPosition();

            // The flags stay set until the layout task runs, so isPinned() can still be true right
            // after unpin returns.
            if (mIsLeftPinned) {

                final int posY = pos.y - (mContentView.getHeight() / 2 - mLeftPinnedView.getHeight() / 2);
                final int posX = pos.x;

                ViewHelper.addOnGlobalLayoutTask(mContentView, new Runnable() {
                    @Override
                    public void run() {
                        moveTo(posX, posY);
                        mIsLeftPinned = false;
                    }
                });
            } else if (mIsRightPinned) {
                final int posY = pos.y - (mContentView.getHeight() / 2 - mRightPinnedView.getHeight() / 2);
                final int posX = pos.x;
                ViewHelper.addOnGlobalLayoutTask(mContentView, new Runnable() {
                    @Override
                    public void run() {
                        // The flag is cleared only after moving: while set, dragTo will not re-pin
                        // content pushed against this edge. Example: pinned at x 1020 on a 1080
                        // screen, content 200 wide overshoots by 140, above the 20 threshold, yet
                        // x just becomes 880.
                        moveTo(posX, posY);
                        mIsRightPinned = false;
                    }
                });
            }

            // Runs even when nothing was pinned, re-adding the content window and posting onUnpin.
            setCurrentView(mContentView);
            notifyOnUnpinListeners();
        }
    }


    /**
     * Returns a new Point from the current window's params, or null when hidden or when no params
     * are set yet.
     */
    public synchronized Point getPosition() {
        if (mCurrentView != null) {
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) mCurrentView.getLayoutParams();
            Point pos = new Point();

            if (params != null) {
                pos.x = params.x;
                pos.y = params.y;
                return pos;
            }

        }
        return null;
    }


    /**
     * Zeroing the drag offsets makes dragTo treat the destination as the window's top-left corner;
     * clamping and edge pinning still apply. Does nothing while hidden.
     */
    public synchronized void moveTo(int destX, int destY) {
        if (mIsVisible) {
            mStartDraggingX = 0;
            mStartDraggingY = 0;
            dragTo(destX, destY);
        }
    }

    /**
     * Edits pos in place to fit the current view within the raw screen and returns whether it did;
     * a view exactly touching the bottom or right edge also counts. Example: screen 1920 high,
     * view 300 high, y 1700 becomes 1620. Needs a current view.
     */
    public synchronized boolean clampPosition(Point pos) {
        boolean clamped = false;
        if (pos.y < 0) {
            pos.y = 0;
            clamped = true;
        } else if ((pos.y + mCurrentView.getHeight()) >= mScreenRawHeight) {
            pos.y = mScreenRawHeight - mCurrentView.getHeight();
            clamped = true;
        }

        if (pos.x < 0) {
            pos.x = 0;
            clamped = true;
        } else if ((pos.x + mCurrentView.getWidth()) >= mScreenRawWidth) {
            pos.x = mScreenRawWidth - mCurrentView.getWidth();
            clamped = true;
        }
        return clamped;
    }

    /**
     * Every move ends here: the pointer position minus the drag offset gives the window's
     * top-left, which is clamped vertically and horizontally either clamped or turned into a pin.
     * Needs a current view.
     */
    private synchronized void dragTo(int rawX, int rawY) {
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) mCurrentView.getLayoutParams();

        int destX = rawX - mStartDraggingX;
        int destY = rawY - mStartDraggingY;

        if ((mIsLeftPinned || mIsRightPinned) && destY > destX) {
            mIsPinViewMoved = true;
        } else {
            mIsPinViewMoved = false;
        }

        // Correct vertical position if it is out of screen
        if (destY < 0) {
            destY = 0;
        } else {
            if ((destY + mCurrentView.getHeight()) >= mScreenRawHeight) {
                destY = mScreenRawHeight - mCurrentView.getHeight();
            }
        }

        // Correct horizontal position and pin if it is on the very left/right edge.
        if (destX < 0) {

            // Example: 200 wide, sensitivity 0.1 gives a threshold of -20; destX -25 pins left,
            // -15 just clamps to 0.
            if (destX < -(int) (mCurrentView.getWidth() * mLeftPinSensitivity)) {
                if (mEnableLeftPinning && !mIsLeftPinned) {
                    pin(PIN_LEFT);
                    // Returns without updating the layout; pin swaps windows and moves the pinned
                    // view once it is laid out.
                    return;
                }
            }
            destX = 0;

        } else if ((destX + mCurrentView.getWidth()) >= mScreenRawWidth) {

            // Overshoot past the right edge against the same kind of threshold. Example: 1080
            // screen, 200 wide: destX 910 overshoots by 30 > 20 and pins; 890 overshoots by 10 and
            // clamps to 880.
            if ((destX + mCurrentView.getWidth() - mScreenRawWidth) > (int) (mCurrentView.getWidth() * mRightPinSensitivity)) {
                if (mEnableRightPinning && !mIsRightPinned) {
                    pin(PIN_RIGHT);
                    return;
                }
            }
            destX = mScreenRawWidth - mCurrentView.getWidth();

        }
        // Written into the params even when hidden; the window itself is only updated while
        // visible.
        params.x = destX;
        params.y = destY;

        if (mIsVisible) {
            mWinManager.updateViewLayout(mCurrentView, params);
        }
    }

    public void addListener(OverlayorListener listener) {
        mOverlayorListeners.addUnique(listener);
    }

    /**
     * The only callback delivered synchronously, on the calling thread, so listeners run while the
     * overlay is still attached.
     */
    public void notifyOnPreHideListeners() {
        Iterator it = mOverlayorListeners.iterator();
        while (it.hasNext()) {
            OverlayorListener listener = (OverlayorListener) it.next();
            listener.onPreHide();
        }
    }
    public void notifyOnHideListeners() {
        // Posted to the main looper; when hide() runs on the main thread this runs after hide()
        // returns, with mIsVisible already false.
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                Iterator it = mOverlayorListeners.iterator();
                while (it.hasNext()) {
                    OverlayorListener listener = (OverlayorListener) it.next();
                    listener.onHide();
                }
            }
        });
    }


    /**
     * Posted, so when show() runs on the main thread, listeners see isVisible() already true.
     */
    public void notifyOnShowListeners() {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                Iterator it = mOverlayorListeners.iterator();
                while (it.hasNext()) {
                    OverlayorListener listener = (OverlayorListener) it.next();
                    listener.onShow();
                }
            }
        });
    }
    public void notifyViewLoadedListeners() {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                Iterator it = mOverlayorListeners.iterator();
                while (it.hasNext()) {
                    OverlayorListener listener = (OverlayorListener) it.next();
                    listener.onViewLoaded();
                }
            }
        });
    }
    public void notifyOnPostHideListeners() {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                Iterator it = mOverlayorListeners.iterator();
                while (it.hasNext()) {
                    OverlayorListener listener = (OverlayorListener) it.next();
                    listener.onPostHide();
                }
            }
        });
    }

    public void notifyOnUnpinListeners() {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                Iterator it = mOverlayorListeners.iterator();
                while (it.hasNext()) {
                    OverlayorListener listener = (OverlayorListener) it.next();
                    listener.onUnpin();
                }
            }
        });
    }
    /**
     * Posted after any edge re-anchoring has been applied to the window.
     */
    public void notifyOnScreenRotationListeners() {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                Iterator it = mOverlayorListeners.iterator();
                while (it.hasNext()) {
                    OverlayorListener listener = (OverlayorListener) it.next();
                    listener.onScreenRotation();
                }
            }
        });
    }

    /**
     * shown is true only when the content view itself is the current window; a pinned view or null
     * gives false.
     */
    public void notifyOnContentViewVisibilityListeners(final boolean shown) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                Iterator it = mOverlayorListeners.iterator();
                while (it.hasNext()) {
                    OverlayorListener listener = (OverlayorListener) it.next();
                    listener.onContentViewVisibilityChange(shown);
                }
            }
        });

    }

    /**
     * A 1x1 window kept attached while visible only to receive configuration callbacks; every
     * configuration change, not just rotation, reaches onScreenRotation.
     */
    static class ConfigChangeView extends View {

        private Overlayor mOverlayor;

        public ConfigChangeView(Context context, Overlayor overlayor) {
            super(context);
            mOverlayor = overlayor;

            // Returns false, so it never consumes a touch.
            setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });
        }

        @Override
        protected void onConfigurationChanged(Configuration newConfig) {
            super.onConfigurationChanged(newConfig);
            mOverlayor.onScreenRotation();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // We want to be invisible
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(1, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(1, MeasureSpec.EXACTLY);

            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

    }


    /**
     * Touch handling for both pinned views, holding the Overlayor only through a WeakReference. A
     * release classifies the whole gesture; every event is then forwarded to the caller's
     * pinned-view listener and to the drag listener, so a pinned view can also be dragged.
     */
    private static class UnpinTouchListener implements View.OnTouchListener {

        WeakReference outerPtr;
        boolean mIsDown = false;
        int mStartX = 0;
        int mStartY = 0;

        public UnpinTouchListener(Overlayor overlayor) {
            outerPtr = new WeakReference(overlayor);
        }


        @Override
        public boolean onTouch(View v, MotionEvent event) {
            Overlayor overlayor = (Overlayor)outerPtr.get();

            if (overlayor != null) {
                overlayor.processRemoveOverlay(event);
                if (overlayor.isVisible()) {

                    int emitterXPos = (int) event.getRawX();
                    int emitterYPos = (int) event.getRawY();

                    if (event.getAction() == MotionEvent.ACTION_DOWN) {

                        mStartX = emitterXPos;
                        mStartY = emitterYPos;
                        mIsDown = true;

                    } else if ((event.getAction() == MotionEvent.ACTION_UP) || (event.getAction() == MotionEvent.ACTION_CANCEL)) {

                        if (mIsDown) {

                            // Horizontal and vertical distance between the press and the release.
                            int deltaX = Math.abs(Math.abs(mStartX) - Math.abs(emitterXPos));
                            int deltaY = Math.abs(Math.abs(mStartY) - Math.abs(emitterYPos));
                            Size screenSize = DisplayHelper.getScreenSize(overlayor.mContext);
                            // Mostly horizontal gestures and plain taps pass. Examples: a tap (0,
                            // 0) unpins; a 40 px vertical drag with 10 px sideways fails (40 >
                            // 30); a 600 px swipe on a 1080-wide screen reaches 540 and flips
                            // sides.
                            if (deltaY <= deltaX * 3) { // tolerate some vertical move

                                if (deltaX < screenSize.width / 2) {
                                    // Short horizontal move: show the content view again
                                    overlayor.unpin();
                                } else {
                                    // Long horizontal move: pin to the opposite side
                                    if (overlayor.mIsRightPinned) {
                                        overlayor.pin(PIN_LEFT);
                                    } else {
                                        // Reached from left-pinned, and also when neither flag is
                                        // set.
                                        overlayor.pin(PIN_RIGHT);
                                    }
                                }
                            }
                        }
                        mIsDown = false;
                    } 

                    if (overlayor.mPinnedViewTouchListener != null) {
                        overlayor.mPinnedViewTouchListener.onTouch(v, event);
                    }

                    overlayor.mDragOnTouchListener.onTouch(v, event);
                }
            }
            // Not consuming the event lets the clickable view's own handling keep the gesture.
            return false;
        }
    }

    /**
     * Attached to each drag handle. On DOWN it stores the pointer's offset inside the window; each
     * MOVE after a DOWN drags so that offset stays under the finger. Example: window at x 100,
     * press at raw 130 gives offset 30; a move to 230 puts the window at 200.
     */
    private static class DragOnTouchListener implements View.OnTouchListener {

        WeakReference outerPtr;
        boolean mIsDown = false;
        boolean mEnabled = true;

        public DragOnTouchListener(Overlayor overlayor) {
            outerPtr = new WeakReference(overlayor);
        }


        @Override
        public boolean onTouch(View v, MotionEvent event) {
            Overlayor overlayor = (Overlayor)outerPtr.get();
            if (overlayor != null) {
                overlayor.processRemoveOverlay(event);

                if (overlayor.isVisible()) {
                    int emitterXPos = (int) event.getRawX();
                    int emitterYPos = (int) event.getRawY();

                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        WindowManager.LayoutParams params = (WindowManager.LayoutParams) overlayor.mCurrentView.getLayoutParams();

                        overlayor.mStartDraggingX = emitterXPos - params.x;
                        overlayor.mStartDraggingY = emitterYPos - params.y;

                        mIsDown = true;

                    } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        mIsDown = false;
                    } else if (event.getAction() == MotionEvent.ACTION_MOVE && mIsDown) {
                        if (mEnabled) {
                            overlayor.onDrag(v, emitterXPos, emitterYPos);
                        }
                    }
                }
            }

            return false;
        }
    }


    /**
     * Base class with empty callbacks; subclass and override only those needed. Apart from
     * onPreHide, all are posted to the main thread.
     */
    public static class OverlayorListener {
        public void onShow() {}
        public void onPreHide() {}
        public void onHide() {}
        public void onPostHide() {}
        public void onViewLoaded() {}
        public void onUnpin() {}
        public void onScreenRotation() {}
        public void onContentViewVisibilityChange(boolean visible) {}
    }

}
