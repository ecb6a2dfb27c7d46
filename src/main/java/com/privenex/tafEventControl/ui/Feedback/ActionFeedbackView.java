/*
 * Renders the feedback overlay content: a themed panel inflated from a layout, with one inflated
 * row per notification, and fade-in and fade-out animations on that panel. Theme, icon tint and
 * title/icon visibility are only stored by their setters and take effect at the next buildUi,
 * which replaces the panel and adds the rows. The animation methods, cancelAnimations, setTitle
 * and setIcon all work on the panel or its views, so buildUi must have run first. Start and end
 * callbacks let the overlay chain its teardown onto the end of a fade.
 */
package com.privenex.tafEventControl.ui.Feedback;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.internal.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.privenex.tafEventControl.R;
import com.privenex.tafEventControl.ui.Overlayor;
import com.privenex.taflib.helpers.GraphicsHelper;

import java.util.List;

public class ActionFeedbackView  extends FrameLayout {
    private static String TAG = ActionFeedbackView.class.getSimpleName();

    Animation mFadein;
    Animation mFadeout;

    protected Context mContext;

    private Overlayor mOverlayor;

    private ViewGroup mMainPanel;
    private FrameLayout.LayoutParams mPanelLayoutParams;

    private ImageView mIconView;
    private TextView mTitleView;

    int mTheme;
    int mIconTintColor;


    ContextThemeWrapper mThemeContext;

    private Object mVisibilityMutex;

    boolean mTitleVisibility;
    boolean mIconVisibility;

    public ActionFeedbackView(Context context, Overlayor overlayor){
        super(context);
        mContext = context;
        mOverlayor = overlayor;
        init();
    }

    private void init() {
        mVisibilityMutex = new Object();
        mTitleVisibility = true;
        mIconVisibility = true;
        mIconTintColor = Color.WHITE;
        // Theme 0 is passed straight to the ContextThemeWrapper in setupMainPanel when no theme is
        // set.
        mTheme = 0;

        mFadein = new AlphaAnimation(0.0f, 1.0f);
        mFadeout = new AlphaAnimation(1.0f, 0.0f);


        initView();
    }

    public void setTheme(int theme){
        mTheme = theme;
    }
    public void setIconTintColor(int color){
        mIconTintColor = color;
    }

    public void setTitleVisibility(boolean visible){
       mTitleVisibility = visible;
    }
    public void setIconVisibility(boolean visible){
        mIconVisibility = visible;
    }

    public void buildUi(List notifications){
        setupMainPanel();
        addRows(notifications);
    }

    /**
     * Requires buildUi to have run, since mMainPanel is only created there.
     */
    public void cancelAnimations(){
        if(mMainPanel.getAnimation() != null)
            mMainPanel.getAnimation().cancel();
    }
    public void animateShow(long duration){
        animateShow(duration, null, null);
    }

    /**
     * Any running animation, for example an unfinished fade-out, is cancelled so two animations
     * never run on the panel at once.
     */
    public void animateShow(long duration, final Runnable startCallback, final Runnable endCallback){
        if(mMainPanel != null  && mMainPanel.getAnimation() != null)
            mMainPanel.getAnimation().cancel();

        mFadein = AnimationUtils.loadAnimation(mContext, R.anim.fadein);
        mFadein.setDuration(duration);
        mFadein.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mMainPanel.setVisibility(View.INVISIBLE);
                if(startCallback != null)
                    startCallback.run();
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                // View animations change only how the panel is drawn, so its final visibility is
                // set explicitly once the fade ends.
                mMainPanel.setVisibility(View.VISIBLE);

                if(endCallback!=null)
                    endCallback.run();
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mMainPanel.startAnimation(mFadein);
    }

    /**
     * Unlike animateShow this does not check mMainPanel for null, so buildUi must have run first.
     */
    public void animateHide(long duration,  final Runnable startCallback, final Runnable endCallback){
        if(mMainPanel.getAnimation() != null)
            mMainPanel.getAnimation().cancel();
        mFadeout = AnimationUtils.loadAnimation(mContext,
                R.anim.fadeout);
        mFadeout.setDuration(duration);
        mFadeout.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if(startCallback != null)
                    startCallback.run();
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                // Leaves the panel hidden after the fade, since the animation itself does not
                // change visibility; the end callback then runs.
                mMainPanel.setVisibility(View.INVISIBLE);
                if(endCallback!=null)
                    endCallback.run();
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        mMainPanel.startAnimation(mFadeout);
    }


    /**
     * Works on the panel's own title view, which exists only after buildUi.
     */
    public void setTitle(String title){
        mTitleView.setText(title);

    }

    public void setIcon(Drawable drawable){
        mIconView.setImageDrawable( drawable);
    }



    @Override
    protected void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);

        // Runs on every configuration change, not only rotation, letting the Overlayor react to
        // the new screen.
        mOverlayor.onScreenRotation();

    }

    private void onViewUnloaded(){
    }

    private void addRows(List notifications){
        // Each element is cast to Notification; any other element type throws ClassCastException
        // here.
        for(ActionFeedbackOverlay.Notification n  : (List<ActionFeedbackOverlay.Notification>)notifications ) {
            ViewGroup row = (ViewGroup)View.inflate(mThemeContext, R.layout.row_action_feedback, null);

            ImageView iconView  = (ImageView)row.findViewById(R.id.icon);
            TextView titleView   = (TextView)row.findViewById(R.id.title);
            View spacer = row.findViewById(R.id.spacer);

            titleView.setText(n.title);
            // Tintable icons are drawn with mIconTintColor, which defaults to white; other icons
            // are used unchanged.
            if( n.iconTintable)
                iconView.setImageDrawable(GraphicsHelper.tintDrawable(n.icon, mIconTintColor));
            else
                iconView.setImageDrawable(n.icon);

            if(!mTitleVisibility)
                titleView.setVisibility(GONE);
            if(!mIconVisibility)
                iconView.setVisibility(GONE);
            // The spacer only separates title and icon, so it is removed as soon as either one is
            // hidden.
            if(!mTitleVisibility || !mIconVisibility)
                spacer.setVisibility(GONE);

            mMainPanel.addView(row, mPanelLayoutParams);
        }
    }

    public void initView() {
        setPadding( 0,0,0,0);
        // The same WRAP_CONTENT params are used both for the panel inside this view and for each
        // row added to the panel.
        mPanelLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    private void setupMainPanel() {
        // Rebuilt on every call so a theme set after the previous build is applied to the new
        // panel and rows.
        mThemeContext = new ContextThemeWrapper(mContext, mTheme);

        if(mMainPanel != null)
            mMainPanel.removeAllViews();
        mMainPanel = (ViewGroup)View.inflate(mThemeContext, R.layout.action_feedback_view, null);
        mIconView = (ImageView)mMainPanel.findViewById(R.id.icon);

        mTitleView  = (TextView)mMainPanel.findViewById(R.id.title);
        // The panel starts hidden and only becomes visible when the fade-in ends.
        mMainPanel.setVisibility(View.INVISIBLE);
        // Removes any earlier panel so this view holds one panel at a time.
        removeAllViews();
        addView(mMainPanel, mPanelLayoutParams);
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        onViewUnloaded();
    }

}
