/*
 * Builds and runs a floating overlay widget with three parts: a preview strip, a control section
 * whose content area swaps between a main panel and a menu panel, and a tilt pad. setupContainer
 * inflates the whole view tree again on each colour change, re-finds every child view and then
 * restores the panel, the pad and preview visibility, and the alpha from fields, so those values
 * must live in fields and not only in the views. The main panel's activate button, the pad's tilt
 * buttons and the menu buttons send requests through App's server manager, toggle sections or
 * leave the overlay. Views that can drag the overlay are collected in a weak list and handed to
 * the base class.
 */
package com.privenex.carpus.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.internal.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.privenex.carpus.App;
import com.privenex.carpus.MainActivity;
import com.privenex.carpus.R;
import com.privenex.carpus.tilt.TiltSeq;
import com.privenex.carpus.utils.AppUtil;
import com.privenex.tafEventControl.ui.Overlayor;
import com.privenex.tafEventControl.ui.WidgetViewBase;
import com.privenex.taflib.helpers.ThemeHelper;
import com.privenex.taflib.helpers.ViewHelper;
import com.privenex.taflib.types.WeakArrayList;

import java.util.ArrayList;
import java.util.List;

public class Widget extends WidgetViewBase {
    private static String TAG = Widget.class.getSimpleName();
    /**
     * Panel ids compared by switchPanel and the nav button; mCurrentPanelId starts at 0, so a
     * fresh widget counts as showing the main panel before the first switch.
     */
    private static int PANEL_MAIN = 0;
    private static int PANEL_MENU = 1;

    private ViewGroup mContentView;

    protected Context mContext;


    /**
     * Alpha that tintMenu applies to every menu-coloured drawable; MENU_LOW_ALPHA is used only for
     * the pad background.
     */
    private static float MENU_ALPHA = 0.8f;
    private static float MENU_LOW_ALPHA = 0.3f;
    private int mBackgroundColor;
    /**
     * Last value given to updateAlpha, starting at fully opaque; setupContainer reapplies it to
     * each new container.
     */
    private float mAlpha;

    private FrameLayout.LayoutParams mContainerLayoutParams;

    private ViewGroup mPreviewSection;
    private ViewGroup mCurrentPanel;
    private ViewGroup mPadSection;
    private Object mVisibilityMutex;
    private ViewGroup mNavPanel;
    private ViewGroup mContainer;
    private ImageView mNavBtn;

    private ImageView mDragHandle;
    private int mMenuColor;
    private int mIconColor;
    private View mControllerVsep;
    private int mCurrentPanelId;
    /**
     * Weak list of the views that can drag the overlay; addUnique keeps the same view from being
     * listed twice.
     */
    private WeakArrayList<View> mDragHandles;
    private ImageView mPreview;


    /**
     * mContext is set before init because initView inflates layouts and reads resources through
     * it.
     */
    public Widget(Context context, Overlayor overlayor) {
        super(context, overlayor);
        mContext = context;

        init();
    }


    /**
     * mDragHandles must exist before initView, because setupContainer adds the new handles to it.
     */
    private void init(){
        mVisibilityMutex = new Object();
        mDragHandles = new WeakArrayList<>();


        mAlpha = 1f;
        initView();
    }


    /**
     * Wanted preview visibility; freshly inflated sections take their visibility from the layout,
     * so setupContainer reapplies this flag.
     */
    boolean mShowPreviewSection = false;
    public void showPreviewSection(boolean show){
        mShowPreviewSection = show;
        if(show)
            mPreviewSection.setVisibility(View.VISIBLE);
        else
            mPreviewSection.setVisibility(View.GONE);

    }

    /**
     * Reads the live view, not the flag; after setupContainer's restore the two agree.
     */
    public boolean isPreviewSectionVisible(){
        return mPreviewSection.getVisibility() == View.VISIBLE;
    }

    /**
     * Kept for the same reason as mShowPreviewSection: it survives container rebuilds.
     */
    boolean mShowPadSection = false;
    public void showPadSection(boolean show){

        mShowPadSection = show;
        if(show)
            mPadSection.setVisibility(View.VISIBLE);
        else
            mPadSection.setVisibility(View.GONE);

        // The main panel picks its activate or validate icon and decides whether a press sends an
        // activate request from pad visibility, so it has to be rebuilt whenever the pad is shown
        // or hidden.
        if(mCurrentPanelId == PANEL_MAIN)
            switchPanel(PANEL_MAIN);
    }

    public boolean isPadSectionVisible(){
        return mPadSection.getVisibility() == View.VISIBLE;
    }


    /**
     * Renders the sequence at the preview view's current pixel size, so the bitmap follows the
     * laid-out size; null clears the image and forces a redraw.
     */
    public void setPreview(final TiltSeq sequence){
        if(sequence == null) {
            mPreview.setImageDrawable(null);
            mPreview.invalidate();
        } else {
            Bitmap bmp = sequence.exportToBitmap(mContext, mPreview.getWidth(), mPreview.getHeight());
            mPreview.setImageBitmap(bmp);
        }
    }


    @Override
    public List getDragHandles(){
        // Returns a snapshot, so callers cannot change the handle list.
        List list = new ArrayList();

        for (View view : mDragHandles) {
            list.add(view);
        }
        return list;
    }


    /**
     * Only the three background views fade; icons keep their own alpha. The views are looked up in
     * mContainer, so the value reaches the container that is current.
     */
    @Override
    public void updateAlpha(float alpha){
        mAlpha = alpha;

        ViewGroup previewBg = (ViewGroup) mContainer.findViewById(R.id.preview_bg_view);
        ViewGroup controlBv = (ViewGroup) mContainer.findViewById(R.id.control_bg_view);
        ViewGroup padBv = (ViewGroup) mContainer.findViewById(R.id.pad_bg_view);

        ViewHelper.setViewAlpha(previewBg, alpha);
        ViewHelper.setViewAlpha(controlBv, alpha);
        ViewHelper.setViewAlpha(padBv, alpha);
    }

    /**
     * Rebuilds everything; menu-tinted drawables take their colour from the widget preference
     * helper at rebuild time via tintMenu.
     */
    @Override
    public void setMenuColor(int color){
        mMenuColor = color;

        setupContainer();
    }


    /**
     * Overrides the view's own background setter: this view is not painted, and the colour goes to
     * the preview, control and pad background views of the rebuilt container.
     */
    @Override
    public void setBackgroundColor(int color){
        mBackgroundColor = color;

        setupContainer();
    }

    @Override
    public void setIconColor(int color){
        mIconColor = color;

        // Rebuilds the container, with the pad and the current panel, so their icons are
        // re-tinted. The menu panel reads mIconColor; the main panel and the pad take their colour
        // from the stored preference via tintIcon.
        setupContainer();


    }


    /**
     * Replaced on each setupContainer; the pad tilt icons are resolved from theme attributes
     * through it.
     */
    ContextThemeWrapper  mThemedContext;


    private void onViewUnloaded(){



    }

    /*****************************************************************************/
    /**                      Overlay container                                  **/
    /*****************************************************************************/

    public void switchPanel(int panel){
        // Any id other than the two panels still gets stored and empties the content area, but
        // leaves the nav button icon as it was.
        ViewGroup panelView = null;
        Drawable drawable = null;
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        mCurrentPanelId = panel;

        if(panel == PANEL_MAIN) {
            panelView = setupMainPanel();
            // The nav button shows "more" while the main panel is up and "back" while the menu is
            // up.
            drawable = tintMenu(mContext, R.drawable.ic_widget_more);
        } else if(panel == PANEL_MENU) {
            panelView = setupMenuPanel();
            drawable = tintMenu(mContext, R.drawable.ic_widget_back);
        }
        // Drops the previous panel along with its touch and click listeners, so panel state such
        // as the activate gesture does not carry over.
        mContentView.removeAllViews();
        if (panelView != null){
            mCurrentPanel = panelView;
            mContentView.addView(mCurrentPanel, layoutParams);
            mNavBtn.setImageDrawable(drawable);
        }
    }

    public void initView(){
        setPadding(0,0,0,0);

        // getDimension returns pixels as a float; the cast truncates.
        int widgetWidth = (int) mContext.getResources().getDimension(R.dimen.widget_width);

        // Fixed width, height follows the content.
        mContainerLayoutParams = new FrameLayout.LayoutParams(widgetWidth, FrameLayout.LayoutParams.WRAP_CONTENT);


        // Defaults are set before the first build because setupContainer reads both colours.
        mIconColor = Color.WHITE;
        mBackgroundColor = Color.BLACK;
        setupContainer();
        // The restore inside setupContainer has already put a main panel in; this call builds the
        // main panel again.
        switchPanel(PANEL_MAIN);
    }

    /**
     * Each call builds a new container from scratch and points all view fields at it; listeners
     * are attached afresh each time.
     */
    void setupContainer(){

        mThemedContext = new ContextThemeWrapper(mContext, R.style.AppTheme_Dark_WidgetOverlay);

        // Inflated without a parent; the fixed-width layout params are supplied when the container
        // is added at the end.
        final ViewGroup container = (ViewGroup) View.inflate(mThemedContext, R.layout.widget_container, null);
        mContainer = container;

        final ViewGroup controllerContainer = (ViewGroup) container.findViewById(R.id.control_section);

        mContentView = (ViewGroup) container.findViewById(R.id.content);
        mPreviewSection = (ViewGroup) container.findViewById(R.id.preview_section);
        ViewGroup previewBg = (ViewGroup) container.findViewById(R.id.preview_bg_view);
        mPreview = (ImageView) container.findViewById(R.id.preview);
        previewBg.setBackgroundColor(mBackgroundColor);


        ViewGroup controlBv = (ViewGroup) container.findViewById(R.id.control_bg_view);
        mNavPanel = (ViewGroup) container.findViewById(R.id.nav_panel);
        mNavBtn = (ImageView) container.findViewById(R.id.nav);
        mDragHandle = (ImageView) container.findViewById(R.id.drag_handle);
        mControllerVsep = container.findViewById(R.id.controller_vsep);

        mDragHandle.setImageDrawable(tintMenu(mContext, R.drawable.ic_widget_handle));

        // The separator keeps the background from its layout and only gets the menu tint and
        // alpha.
        ViewHelper.setBackground(mControllerVsep,
                tintMenu(mControllerVsep.getBackground()));

        controlBv.setBackgroundColor(mBackgroundColor);

        // The listener reads mCurrentPanelId when clicked, so it toggles correctly across
        // rebuilds.
        mNavBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mCurrentPanelId == PANEL_MAIN){
                    switchPanel(PANEL_MENU);
                } else if(mCurrentPanelId == PANEL_MENU){
                    switchPanel(PANEL_MAIN);
                }
            }
        });



        mPadSection = (ViewGroup) container.findViewById(R.id.pad_section);
        ViewGroup padBv = (ViewGroup) container.findViewById(R.id.pad_bg_view);
        ViewGroup padBg = (ViewGroup) container.findViewById(R.id.pad_background);
        ImageButton tiltLeft = (ImageButton) container.findViewById(R.id.tilt_left);
        ImageButton tiltForward = (ImageButton) container.findViewById(R.id.tilt_forward);
        ImageButton tiltRight = (ImageButton) container.findViewById(R.id.tilt_right);
        ImageButton tiltBackward = (ImageButton) container.findViewById(R.id.tilt_backward);
        ImageButton hide = (ImageButton) container.findViewById(R.id.hide_pad);
        ImageButton padBackspace = (ImageButton) container.findViewById(R.id.pad_backspace);

        Drawable drawable = ContextCompat.getDrawable(mContext,R.drawable.widget_pad_bg);
        drawable = tintMenu(drawable);

        // 255 × 0.3 = 76.5, truncated to 76, set on the drawable that tintMenu returned.
        drawable.setAlpha((int) (255*MENU_LOW_ALPHA));
        ViewHelper.setBackground(padBg, drawable);

        hide.setImageDrawable(tintMenu(
                ContextCompat.getDrawable(mContext,R.drawable.ic_widget_hide_pad)));
        padBackspace.setImageDrawable(tintMenu(
                ContextCompat.getDrawable(mContext,R.drawable.ic_widget_pad_backspace)));

        // Tilt icons come from theme attributes of the themed context and are then tinted with the
        // icon colour preference.
        tiltLeft.setImageDrawable(tintIcon(mThemedContext,R.attr.ic_widget_padTiltLeft));
        tiltForward.setImageDrawable(tintIcon(mThemedContext,R.attr.ic_widget_padTiltForward));
        tiltRight.setImageDrawable(tintIcon(mThemedContext,R.attr.ic_widget_padTiltRight));
        tiltBackward.setImageDrawable(tintIcon(mThemedContext,R.attr.ic_widget_padTiltBackward));

        padBv.setBackgroundColor(mBackgroundColor);


        // Hiding the pad also rebuilds the main panel if it is current, so the activate icon
        // returns.
        hide.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPadSection(false);
            }
        });


        // Backspace sends cancelLastTilt and, unlike the tilt buttons, leaves the current panel as
        // it is.
        padBackspace.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                App.getServerManager().cancelLastTilt(null);
            }
        });
        tiltForward.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // After the request, onTiltButtonClicked closes the menu if it is open.
                App.getServerManager().tiltForwardAsync(null);

                onTiltButtonClicked();
            }
        });

        tiltRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                App.getServerManager().tiltRightAsync(null);
                onTiltButtonClicked();
            }
        });

        tiltBackward.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                App.getServerManager().tiltBackwardAsync(null);
                onTiltButtonClicked();
            }
        });

        tiltLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                App.getServerManager().tiltLeftAsync(null);
                onTiltButtonClicked();
            }
        });


        // once laid out, the top glow takes half the height of the control section
        ViewHelper.addOnGlobalLayoutTask(container, new Runnable() {
            @Override
            public void run() {
                View topGlow = container.findViewById(R.id.top_glow);
                // Integer division: a 101 px control section gives a 50 px glow.
                int topGlowHeight = controllerContainer.getHeight()/2;

                ViewHelper.resizeViewHeight(topGlow, topGlowHeight);
            }
        });



        // Each rebuild adds the new container's handle, preview section and pad section.
        mDragHandles.addUnique(mDragHandle);
        mDragHandles.addUnique(mPreviewSection);
        mDragHandles.addUnique(mPadSection);



        // This restore goes through showPadSection, which also rebuilds the main panel when it is
        // current; the menu panel is rebuilt here.
        if(mCurrentPanelId == PANEL_MENU)
            switchPanel(PANEL_MENU);
        // These restores run before the container is attached; showPadSection also rebuilds the
        // main panel if it is current.
        showPadSection(mShowPadSection);
        showPreviewSection(mShowPreviewSection);
        updateAlpha(mAlpha);

        // Leaves the new container as this view's only child.
        removeAllViews();
        addView(container, mContainerLayoutParams);
    }


    ViewGroup setupMainPanel(){
        ContextThemeWrapper themedContext = new ContextThemeWrapper(mContext, R.style.AppTheme_Dark_WidgetOverlay);
        // A new themed context per panel, so themed attributes resolve the same way as in the
        // container.
        ViewGroup panelView = (ViewGroup) View.inflate(themedContext, R.layout.widget_main_panel, null);

        // "activate" only shows the state; touches land on the "activate_overlay" view, and the
        // listener sets the pressed state of the first.
        final ImageView activateBtnVirtual = (ImageView) panelView.findViewById(R.id.activate);
        final ImageView activateBtn = (ImageView) panelView.findViewById(R.id.activate_overlay);
        final ViewGroup cancelPanel = (ViewGroup) panelView.findViewById(R.id.cancel_panel);
        final ImageView cancelBtn = (ImageView) panelView.findViewById(R.id.cancel);



        Drawable activateDraw = tintIcon(mContext, R.drawable.ic_widget_activate);
        Drawable validateDraw = tintIcon(mContext, R.drawable.ic_widget_pad_validate);

        // With the pad showing, the button reads as validate and a press sends no activate
        // request.
        if(isPadSectionVisible())
            activateBtnVirtual.setImageDrawable(validateDraw);
        else
            activateBtnVirtual.setImageDrawable(activateDraw);

        // Pressing activates; releasing over the cancel panel cancels, elsewhere deactivates
        final OnTouchListener listener = new OnTouchListener() {
            // Gesture state belongs to this listener instance, so each rebuilt main panel starts
            // with none.
            boolean isTouchDown = false;
            boolean cancelFlag = false;
            @Override
            public synchronized boolean onTouch(View view, MotionEvent event) {

                // On press the nav panel is swapped for a transparent cancel panel and the preview
                // is cleared.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    isTouchDown = true;
                    activateBtnVirtual.setPressed(true);
                    mNavPanel.setVisibility(View.GONE);
                    cancelPanel.setBackgroundColor(Color.TRANSPARENT);
                    cancelPanel.setVisibility(View.VISIBLE);
                    mPreview.setImageDrawable(null);

                    if(mPadSection.getVisibility() != View.VISIBLE)
                        App.getServerManager().activateAsync(null);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // A release counts only if this listener saw the press. It sends
                    // cancelActivation when the finger ended over the cancel panel and deactivate
                    // otherwise, even when the pad showed and no activate was sent.
                    if (isTouchDown) {
                        activateBtnVirtual.setPressed(false);
                        cancelPanel.setVisibility(View.GONE);
                        mNavPanel.setVisibility(View.VISIBLE);

                        if (cancelFlag)
                            App.getServerManager().cancelActivationAsync(null);
                        else
                            App.getServerManager().deactivateAsync(null);
                    }
                    isTouchDown = false;
                    cancelFlag = false;
                    cancelBtn.setPressed(false);
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    if (isTouchDown) {
                        // Raw screen coordinates match the on-screen bounds: bounds
                        // (0,100)-(200,150) with the finger at (50,120) press the cancel button,
                        // and release there cancels.
                        int x = (int) event.getRawX();
                        int y = (int) event.getRawY();

                        Rect r = ViewHelper.getBoundsOnScreen(cancelPanel);
                        if (r.contains(x, y)) {
                            activateBtnVirtual.setPressed(false);
                            cancelBtn.setPressed(true);
                            cancelFlag = true;
                        } else {
                            cancelBtn.setPressed(false);
                            activateBtnVirtual.setPressed(true);
                            cancelFlag = false;
                        }
                    }
                }

                // Returning false passes each event on to the view's own touch handling; later
                // MOVE and UP events reach this listener only if that handling claims the gesture
                // on DOWN.
                return false;
            }

        };

        activateBtn.setOnTouchListener(listener);

        return panelView;

    }



    /**
     * Menu icons are tinted straight from mIconColor, not from the preference that tintIcon reads.
     */
    ViewGroup setupMenuPanel(){
        ContextThemeWrapper themedContext = new ContextThemeWrapper(mContext, R.style.AppTheme_Dark_WidgetOverlay);
        ViewGroup panelView = (ViewGroup) View.inflate(themedContext, R.layout.widget_menu_panel, null);

        ImageView appBtn = (ImageView) panelView.findViewById(R.id.show_app);
        ImageView hideBtn = (ImageView) panelView.findViewById(R.id.hide);
        ImageView previewBtn = (ImageView) panelView.findViewById(R.id.show_preview);
        ImageView padBtn = (ImageView) panelView.findViewById(R.id.show_pad);

        Drawable app = ContextCompat.getDrawable(mContext, R.drawable.ic_widget_app);
        Drawable hide = ContextCompat.getDrawable(mContext, R.drawable.ic_widget_hide);
        Drawable preview = ContextCompat.getDrawable(mContext, R.drawable.ic_widget_preview);
        Drawable pad = ContextCompat.getDrawable(mContext, R.drawable.ic_widget_pad);

        app = AppUtil.tint(app, mIconColor);
        hide = AppUtil.tint(hide, mIconColor);
        preview = AppUtil.tint(preview, mIconColor);
        pad = AppUtil.tint(pad, mIconColor);

        appBtn.setImageDrawable(app);
        hideBtn.setImageDrawable(hide);
        previewBtn.setImageDrawable(preview);
        padBtn.setImageDrawable(pad);

        previewBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle reads the live view visibility, so repeated taps alternate.
                showPreviewSection(!isPreviewSectionVisible());
            }
        });

        padBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu is current here, so showPadSection does not rebuild the main panel; the
                // nav button rebuilds it when switching back.
                showPadSection(!isPadSectionVisible());
            }
        });

        appBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MainActivity.class);
                // Starting an activity from a context that is not an Activity requires
                // FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                mContext.startActivity(intent);
            }
        });

        hideBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                WidgetOverlay.i().hide();
            }
        });


        return panelView;

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        onViewUnloaded();
    }



    /**
     * Called after each tilt request so the pad's result shows on the main panel, not behind the
     * menu.
     */
    public void onTiltButtonClicked(){
        if(mCurrentPanelId == PANEL_MENU) {
            switchPanel(PANEL_MAIN);
        }
    }


    public Drawable tintMenu(Context context, int drawableId){
        return tintMenu(ContextCompat.getDrawable(context, drawableId));
    }
    /**
     * Reads the menu colour preference on every call, wraps the drawable with DrawableCompat so
     * tinting also works on older platforms, and applies MENU_ALPHA through AppUtil.
     */
    public Drawable tintMenu(Drawable drawable){
        int iconColor = App.getWidgetPrefHelper().getWidgetMenuColor();

        drawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(drawable, iconColor);
        return AppUtil.setAlpha(drawable, MENU_ALPHA);
    }


    /**
     * mutate gives the drawable its own state, so the tint does not reach other users of the same
     * resource.
     */
    public Drawable tintIcon(ContextThemeWrapper context, int drawableId){
        return tintIcon(ThemeHelper.getDrawable(context, drawableId).mutate());
    }
    public Drawable tintIcon(Context context, int drawableId){
        return tintIcon(ContextCompat.getDrawable(context, drawableId).mutate());

    }
    /**
     * Same tinting as tintMenu but with the icon colour preference and no alpha change.
     */
    public Drawable tintIcon(Drawable drawable){
        int iconColor = App.getWidgetPrefHelper().getWidgetIconColor();
        drawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(drawable, iconColor);
        return drawable;
    }


}
