/*
 * Runs a floating widget overlay as one shared instance. show() builds the widget view and two
 * pinned-edge image views and hands them to the base class's mOverlayor, with drag handles, pin
 * settings and a listener. It then places the overlay at the saved position and subscribes to
 * widget preferences. hide() reverses this and drops the views. Preference changes reach
 * onPrefChanged, which restyles the live widget, and onPreHide writes position and section
 * visibility back so the next show() restores them. show and hide are serialized on mShowMutex,
 * and preview and pin requests can be posted to the main thread from other threads.
 */
package com.privenex.carpus.ui.widget;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.privenex.carpus.App;
import com.privenex.carpus.R;
import com.privenex.carpus.prefs.WidgetPrefHelper;
import com.privenex.carpus.tilt.TiltSeq;
import com.privenex.tafEventControl.ui.Overlayor;
import com.privenex.tafEventControl.ui.WidgetOverlayBase;
import com.privenex.taflib.helpers.ViewHelper;

import java.lang.ref.WeakReference;

/**
 * Views exist only between show() and hide(), and the show state is guarded by mShowMutex.
 */
public class WidgetOverlay extends WidgetOverlayBase {
    private static String TAG = WidgetOverlay.class.getSimpleName();

    /**
     * Set only inside the mShowMutex block, so show() and hide() each run their body at most once
     * per cycle.
     */
    private volatile boolean mIsShowing = false;
    /**
     * Created in init(), so it exists before any show(), hide() or isShowing() can lock on it.
     */
    private Object mShowMutex;

    /**
     * Created by setupWidgetView() and nulled by hide(). updatePreview() checks for null, but the
     * alpha and preference paths assume the overlay is shown.
     */
    private Widget mWidget;

    private ImageView mRightPinnedView;
    private ImageView mLeftPinnedView;

    private Handler mUiHandler;
    private static WidgetOverlay sInstance;
    private OverlayorListener mOverlayorListener;
    private PinnedViewTouchListener mPinnedViewTouchListener;

    public WidgetOverlay(Context context) {
        super(context);
        init();
    }

    /**
     * Synchronized, so concurrent first calls still create a single instance, built on the
     * application context from App.
     */
    public static synchronized WidgetOverlay i() {
        if (sInstance == null) {
            sInstance = new WidgetOverlay(App.getContext());
        }
        return (sInstance);
    }

    /**
     * Runs from the constructor. The handler is bound to the main looper, so posted work runs on
     * the UI thread. Both listeners hold this overlay only through weak references.
     */
    private void init() {
        mUiHandler = new Handler(Looper.getMainLooper());
        mShowMutex = new Object();
        mIsShowing = false;

        mPinnedViewTouchListener = new PinnedViewTouchListener(this);
        mOverlayorListener = new OverlayorListener(this);
    }

    /**
     * Can be called from any thread; the preview change runs later on the main looper.
     */
    public void updatePreviewOnUi(final TiltSeq seq) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                updatePreview(seq);
            }
        });
    }

    public void updatePreview(TiltSeq seq) {
        // While hidden the widget is null, so the preview update is dropped.
        if (mWidget != null) mWidget.setPreview(seq);
    }

    @Override
    public void pinOnUi() {
        // Defers pin() to the main thread, like updatePreviewOnUi.
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                mOverlayor.pin();
            }
        });
    }

    /**
     * transparency is a percentage, so 40 becomes alpha 0.4. Requires mWidget, which only show()
     * creates.
     */
    public void updateWidgetAlpha(int transparency) {
        float alpha = transparency / 100f;
        mWidget.updateAlpha(alpha);
    }

    /**
     * Reads the stored pinned transparency again (capped at 70) and applies it to both edge views.
     */
    public void updatePinnedWidgetAlpha() {
        float alpha = getPinnedViewAlpha(false);

        ViewHelper.setViewAlpha(mLeftPinnedView, alpha);
        ViewHelper.setViewAlpha(mRightPinnedView, alpha);
    }


    public boolean isShowing() {
        synchronized (mShowMutex) {
            return mIsShowing;
        }
    }

    @Override
    public void show() {
        synchronized (mShowMutex) {
            // Returning early makes a repeated show() a no-op, so views and the preference
            // listener are not created or registered twice.
            if (mIsShowing)
                return;
            // Order matters: updateWidgetAlpha() dereferences mWidget, so setupWidgetView() must
            // run first, and all views must exist before they are passed to mOverlayor.
            setupPinnedViews();
            setupWidgetView();
            updateWidgetAlpha(App.getWidgetPrefHelper().getWidgetTransparency());
            mOverlayor.setContentView(mWidget);

            mOverlayor.setDragHandles(mWidget.getDragHandles());

            mOverlayor.setRightPinnedView(mRightPinnedView);
            mOverlayor.enableRightPinning(true);

            mOverlayor.setLeftPinnedView(mLeftPinnedView);
            mOverlayor.enableLeftPinning(true);

            mOverlayor.setPinnedViewTouchListener(mPinnedViewTouchListener);

            // The left and right edges get different pin sensitivities.
            mOverlayor.setLeftPinSensitivity(0.05f);
            mOverlayor.setRightPinSensitivity(0.15f);

            mOverlayor.addListener(mOverlayorListener);
            // This is the position that onPreHide saved when the overlay last hid.
            Point pos = App.getWidgetPrefHelper().getWidgetPos();
            mOverlayor.show(pos.x, pos.y);

            // Subscribes only once the overlay is up. hide() removes the same getPrefsListener()
            // object.
            App.getWidgetPrefHelper().addPrefsListener(getPrefsListener());
            mIsShowing = true;
        }
    }

    @Override
    public void hide() {
        synchronized (mShowMutex) {
            if (mIsShowing) {
                // The preference listener is detached before the views are dropped, since
                // onPrefChanged dereferences mWidget.
                App.getWidgetPrefHelper().removePrefsListener(getPrefsListener());

                // mWidget is cleared only after hide() and release(). Anything the overlayor calls
                // while hiding, such as onPreHide, which reads mWidget, still finds it.
                mOverlayor.hide();
                mOverlayor.release();

                mWidget = null;
                mRightPinnedView = null;
                mLeftPinnedView = null;

                mIsShowing = false;
            }
        }
    }


    @Override
    protected void onPrefChanged(String key)
    {
        super.onPrefChanged(key);
        // Only the keys handled below refresh the drag handles; any other key leaves needUpdate
        // false. For example, a transparency change to 40 sets alpha 0.4 and then refreshes the
        // handles.
        boolean needUpdate = true;
        if ( key.equals(WidgetPrefHelper.KEY_PREF_WIDGET_TRANSPARENCY) ) {
            updateWidgetAlpha(App.getWidgetPrefHelper().getWidgetTransparency());
        }
        else if (key.equals(WidgetPrefHelper.KEY_PREF_WIDGET_BACKGROUND_COLOR)) {
            mWidget.setBackgroundColor(App.getWidgetPrefHelper().getWidgetBackgroundColor());
        }
        else if (key.equals(WidgetPrefHelper.KEY_PREF_WIDGET_ICON_COLOR)) {
            mWidget.setIconColor(App.getWidgetPrefHelper().getWidgetIconColor());
        }
        else if (key.equals(WidgetPrefHelper.KEY_PREF_WIDGET_MENU_COLOR)) {
            mWidget.setMenuColor(App.getWidgetPrefHelper().getWidgetMenuColor());
        }else if (key.equals(WidgetPrefHelper.KEY_PREF_PINNED_WIDGET_TRANSPARENCY) ) {
            updatePinnedWidgetAlpha();
        }
        else {
            needUpdate = false;
        }

        if (needUpdate){
            mOverlayor.setDragHandles(mWidget.getDragHandles());
        }
    }

    @Override
    protected void onServerStateChanged(int state)
    {
        super.onServerStateChanged(state);
    }
    /**
     * With select true the view is fully opaque (1). Otherwise the stored value is capped at 70
     * and divided by 100: 85 gives 0.7 and 30 gives 0.3.
     */
    private float getPinnedViewAlpha(boolean select){
        float alpha = 1;
        if ( !select) {
            int transparency = App.getWidgetPrefHelper().getPinnedWidgetTransparency();
            transparency = transparency >=70?70:transparency;
            alpha = transparency/100f;
        }

        return alpha;
    }

    /**
     * Fresh edge views are made on each show(), because hide() nulls them.
     */
    void setupPinnedViews(){
        float alpha = getPinnedViewAlpha(false);

        mRightPinnedView= new ImageView(getContext());
        mRightPinnedView.setImageResource(R.drawable.ic_widget_right_pinned);
        ViewHelper.setViewAlpha(mRightPinnedView,alpha);

        mLeftPinnedView= new ImageView(getContext());
        mLeftPinnedView.setImageResource(R.drawable.ic_widget_left_pinned);
        ViewHelper.setViewAlpha(mLeftPinnedView,alpha);
    }

    /**
     * Colors and section visibility come from preferences. Alpha is applied afterwards in show(),
     * and menu color only when its preference changes.
     */
    void setupWidgetView(){
        mWidget = new Widget(getContext(), mOverlayor) ;
        mWidget.setBackgroundColor(App.getWidgetPrefHelper().getWidgetBackgroundColor());
        mWidget.setIconColor(App.getWidgetPrefHelper().getWidgetIconColor());
        mWidget.showPadSection(App.getWidgetPrefHelper().getShowPad());
        mWidget.showPreviewSection(App.getWidgetPrefHelper().getShowPreview());
    }

    /**
     * Pressing a pinned view makes it fully opaque, and release, cancel or outside restores the
     * preference alpha. It returns false, so the event is not consumed and can still reach other
     * handling.
     */
    static class PinnedViewTouchListener implements View.OnTouchListener
    {
        WeakReference outerPtr;

        public PinnedViewTouchListener(WidgetOverlay outer) {
            outerPtr = new WeakReference(outer);
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // If the overlay has been garbage collected, the weak reference yields null and the
            // touch is ignored.
            WidgetOverlay outer = (WidgetOverlay) outerPtr.get();
            if (outer != null) {
                if( motionEvent.getAction() == MotionEvent.ACTION_DOWN  ){
                    ViewHelper.setViewAlpha(view, outer.getPinnedViewAlpha(true));

                }else if( motionEvent.getAction() == MotionEvent.ACTION_UP
                        ||  motionEvent.getAction() == MotionEvent.ACTION_CANCEL
                        ||  motionEvent.getAction() == MotionEvent.ACTION_OUTSIDE){
                    ViewHelper.setViewAlpha(view, outer.getPinnedViewAlpha(false));
                }
            }
            return false;
        }
    }

    /**
     * In onPreHide it saves the overlay position and the pad and preview visibility, which show()
     * and setupWidgetView() read back next time.
     */
    private static class OverlayorListener extends Overlayor.OverlayorListener {
        WeakReference outerPtr;

        public OverlayorListener(WidgetOverlay outer) {
            outerPtr = new WeakReference(outer);
        }


        @Override
        public void onPreHide()
        {
            WidgetOverlay outer = (WidgetOverlay) outerPtr.get();
            if (outer != null) {
                Point pos = outer.mOverlayor.getPosition();
                App.getWidgetPrefHelper().setWidgetPos(pos);
                App.getWidgetPrefHelper().setShowPad(outer.mWidget.isPadSectionVisible());
                App.getWidgetPrefHelper().setShowPreview(outer.mWidget.isPreviewSectionVisible());
            }

        }

    }

}
