/*
 * Shows a short-lived overlay listing one or more notifications (title, icon, tint flag), drawn by
 * an ActionFeedbackView inside an Overlayor, through a lazily created singleton. showNotification
 * hides any current overlay, builds a fresh view with the stored type, theme and tint, shows it,
 * and schedules animateHide so the fade-out ends at SHOW_DURATION. All shared state (the view,
 * mIsShown, mIsHiding) is read and written under mShowMutex, and both handlers run their work on
 * the main looper. The listener starts the fade-in when the overlay appears and re-centres it once
 * its view has loaded.
 */
package com.privenex.tafEventControl.ui.Feedback;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.privenex.tafEventControl.EventControlApp;
import com.privenex.tafEventControl.ui.Overlayor;
import com.privenex.taflib.helpers.DisplayHelper;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.types.Size;

import java.util.ArrayList;
import java.util.List;

public class ActionFeedbackOverlay {
    private static String TAG = ActionFeedbackOverlay.class.getSimpleName();

    private static ActionFeedbackOverlay sInstance;

    private Context mContext;
    private Overlayor mOverlayor;
    private ActionFeedbackView mActionFeedbackView;
    private Handler mUiHandler;
    private Handler mHideHandler;

    private OverlayorListener mOverlayorListener;


    private volatile boolean mIsShown = false;
    private volatile boolean mIsHiding = false;
    private Object mShowMutex;

    private static long SHOW_DURATION = 3000;
    /**
     * 3000 * 1 / 5 = 600 ms, so the hide is scheduled at 2400 ms and its 600 ms fade ends at 3000
     * ms.
     */
    private static long ANIM_DURATION = SHOW_DURATION * 1 / 5;

    int mTheme;
    int mIconTintColor;
    int mType;

    public static int TYPE_TEXT_AND_ICON = 0;
    public static int TYPE_TEXT = 1;
    public static int TYPE_ICON = 2;

    /**
     * Synchronized so concurrent first calls create a single instance, built from the application
     * context.
     */
    public static synchronized ActionFeedbackOverlay i(){
        if(sInstance == null){
            sInstance = new ActionFeedbackOverlay( EventControlApp.getContext());
        }
        return sInstance;
    }

    public ActionFeedbackOverlay(Context context){
        mContext = context;
        init();
    }
    private void init(){
        mOverlayor = new Overlayor(mContext);
        mActionFeedbackView = new ActionFeedbackView(mContext, mOverlayor);

        mUiHandler  = new Handler(Looper.getMainLooper());
        mHideHandler = new Handler(Looper.getMainLooper());

        mType = TYPE_TEXT_AND_ICON;
        mShowMutex = new Object();
        mIsShown = false;
        mOverlayorListener = new OverlayorListener();
    }

    public void setTheme(int theme){
        mTheme = theme;
    }
    public void setIconTintColor(int color){
        mIconTintColor = color;
    }
    public void setType(int type){
        mType = type;
    }

    /**
     * Posts to the main looper so callers on any thread can trigger the overlay; list elements
     * must be Notification, since the view casts them while building rows.
     */
    public void showNotificationOnUi(final List notifications){
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                showNotification(notifications);
            }
        });

    }

    public void showNotification(String str, Drawable icon, boolean iconTintable){
        List<Notification> notifications = new ArrayList<Notification>();
        notifications.add( new Notification(str, icon,iconTintable));
        showNotification(notifications);
    }

    /**
     * Order matters: the type, theme and tint are set before buildUi because buildUi reads them
     * when inflating. Removing pending callbacks first stops an earlier timer from fading out this
     * new notification early.
     */
    public void showNotification(final List notifications){

        synchronized (mShowMutex) {
            // Only a shown overlay needs tearing down; hide() resets both flags, so the new view
            // starts clean.
            if (isShown()){
                hide();
            }
            mHideHandler.removeCallbacksAndMessages(null);
            mActionFeedbackView = new ActionFeedbackView(mContext, mOverlayor);
            applyPrefs();
            mActionFeedbackView.setIconTintColor(mIconTintColor);
            mActionFeedbackView.setTheme(mTheme);
            mActionFeedbackView.buildUi(notifications);
            show();
            mHideHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    animateHide();
                }
            }, SHOW_DURATION-ANIM_DURATION);
        }
    }

    public boolean isShown(){
        synchronized (mShowMutex) {
            return mIsShown;
        }
    }

    /**
     * Calls while already shown do nothing, so a repeat call never re-adds the content or moves
     * the overlay.
     */
    public void show() {
        synchronized (mShowMutex) {
            if (!mIsShown) {
                LogHelper.log("show");
                mOverlayor.setContentView(mActionFeedbackView);
                mOverlayor.addListener(mOverlayorListener);

                Point pos = getPosition();
                mOverlayor.show(pos.x, pos.y);
                mIsShown = true;
            }
        }
    }

    /**
     * Immediate teardown with no fade; it cancels running animations and pending hide timers, and
     * drops the view reference.
     */
    public void hide() {
        synchronized (mShowMutex) {
            if(mIsShown){
                LogHelper.log("hide");
                mActionFeedbackView.cancelAnimations();
                mOverlayor.hide();
                mOverlayor.release();
                mHideHandler.removeCallbacksAndMessages(null);
                mActionFeedbackView = null;
                mIsShown = false;
                mIsHiding = false;
            }
        }
    }

    /**
     * mIsHiding makes repeat calls no-ops while a fade is running; the fade's end callback clears
     * both flags.
     */
    public void animateHide(){
        LogHelper.log("animateHide 1 ");
        synchronized (mShowMutex) {

            if(!mIsShown){
                return;
            }
            if(mIsHiding){ // already in progress
                return;
            }
            mIsHiding = true;
            LogHelper.log("animateHide 2 ");
            mActionFeedbackView.animateHide(ANIM_DURATION, null, new Runnable() {
                @Override
                public void run() {
                    LogHelper.log("animateHide 3 ");
                    // Re-checked under the lock because hide() or a new showNotification may have
                    // run during the fade; then teardown is skipped.
                    synchronized (mShowMutex) {
                        if (mIsShown) {
                            mOverlayor.hide();
                            mOverlayor.release();
                            mHideHandler.removeCallbacksAndMessages(null);

                            mIsShown = false;
                            mIsHiding = false;
                        }
                    }
                }
            });
        }
        LogHelper.log("animateHide 4 ");
    }

    private void applyPrefs(){

        // Any other mType value sets nothing, leaving the view's defaults with title and icon both
        // visible.
        if ( mType == TYPE_TEXT_AND_ICON) {
            mActionFeedbackView.setTitleVisibility(true);
            mActionFeedbackView.setIconVisibility(true);
        } else if (mType == TYPE_TEXT) {
            mActionFeedbackView.setTitleVisibility(true);
            mActionFeedbackView.setIconVisibility(false);
        } else if (mType == TYPE_ICON) {
            mActionFeedbackView.setTitleVisibility(false);
            mActionFeedbackView.setIconVisibility(true);
        }
    }


    /**
     * Centres horizontally at four fifths of the screen height, e.g. a 1080x1920 screen and a
     * 400-wide view give x = 540 - 200 = 340 and y = 1536. Before layout the width may still be 0,
     * which is why onViewLoaded computes it again.
     */
    private Point getPosition( ){
        LogHelper.log("getPosition");
        Point position = new Point();
        Size screen  = DisplayHelper.getScreenSize(mContext);
        position.x = screen.width/2 - mActionFeedbackView.getWidth()/2 ;
        position.y = screen.height*4/5 ;

        LogHelper.log("mActionFeedbackView.getWidth() " + mActionFeedbackView.getWidth());
        LogHelper.log("mActionFeedbackView.getMeasuredWidth() " + mActionFeedbackView.getMeasuredWidth());

        return position;
    }

    public static class Notification{
        public String title;
        public Drawable icon;
        public boolean iconTintable;
        public Notification(String title, Drawable icon, boolean iconTintable){
            this.title = title;
            this.icon = icon;
            this.iconTintable = iconTintable;
        }
    }

    private class OverlayorListener extends Overlayor.OverlayorListener{

        @Override
        public void onShow() {
            synchronized (mShowMutex) {
                mActionFeedbackView.animateShow(ANIM_DURATION);
            }
        }
        @Override
        public void onViewLoaded() {
            LogHelper.log("OverlayorListener onViewLoaded");
            // Repositions with the view's width as known at this point, correcting the position
            // chosen in show().
            Point pos = getPosition();
            mOverlayor.moveTo(pos.x, pos.y);
            
        }
    }

}
