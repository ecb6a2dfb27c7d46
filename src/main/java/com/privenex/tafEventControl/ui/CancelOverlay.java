package com.privenex.tafEventControl.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.privenex.tafEventControl.R;
import com.privenex.taflib.helpers.DisplayHelper;
import com.privenex.taflib.helpers.GraphicsHelper;
import com.privenex.taflib.helpers.ViewHelper;
import com.privenex.taflib.types.Size;

public class CancelOverlay {


  /**
   * Sizes are in dp and converted to pixels once in loadDefaults; the hover size is twice the
   * normal size.
   */
  static float WIDTH_DP = 50;
  static float HEIGHT_DP = 50;
  static float EXPANDED_WIDTH_DP = 100;
  static float EXPANDED_HEIGHT_DP = 100;
  static float VERTICAL_POS_FACTOR = 0.9f;
  static float HORIZONTAL_POS_FACTOR = 0.5f;
  static int NORMAL_TINT_COLOR = Color.WHITE;
  static int HOVER_TINT_COLOR = Color.parseColor("#E53C37");
  static int SHADOW_COLOR = Color.parseColor("#99000000");
  static float SHADOW_SIZE_DP = 1;

  private Size mSize, mHoverSize;
  private int mColor, mHoverColor;
  private int mShadowSize;


  boolean mEnableHoverState;
  private Object mShowMutex;
  private WindowManager.LayoutParams mOverlayLayoutParams;
  /**
   * Guarded by mShowMutex together with mContentView, so show, hide and moveTo never race on
   * adding or removing the view.
   */
  private volatile boolean mIsShowing = false;

  Context mContext;
  WindowManager mWinManager;
  ImageView mIconView;
  ViewGroup mContentView;

  public CancelOverlay(Context context) {

    mContext = context;
    mShowMutex = new Object();

    loadDefaults();
    initWinManager();
  }

  void loadDefaults() {


    int pixels = (int) DisplayHelper.dpToPx(mContext, WIDTH_DP);
    int heightPixels = (int) DisplayHelper.dpToPx(mContext, HEIGHT_DP);
    mSize = new Size(pixels, heightPixels);

    pixels = (int) DisplayHelper.dpToPx(mContext, EXPANDED_WIDTH_DP);
    heightPixels = (int) DisplayHelper.dpToPx(mContext, EXPANDED_HEIGHT_DP);
    mHoverSize = new Size(pixels, heightPixels);

    mShadowSize = (int) DisplayHelper.dpToPx(mContext, SHADOW_SIZE_DP);
    mColor = NORMAL_TINT_COLOR;
    mHoverColor = HOVER_TINT_COLOR;
    mEnableHoverState = false;

  }

  void initWinManager() {
    // The overlay never takes key focus, and touches outside its bounds pass through to the
    // windows behind it.
    int overlayFlags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

    mOverlayLayoutParams = new WindowManager.LayoutParams();
    mOverlayLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
    mOverlayLayoutParams.format = PixelFormat.TRANSLUCENT;
    mOverlayLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
    mOverlayLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
    mOverlayLayoutParams.flags = overlayFlags;

    mWinManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

    // With top-left gravity, x and y are pixel offsets from the screen's top-left corner, which
    // matches createPosition.
    mOverlayLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
    mOverlayLayoutParams.x = 0;
    mOverlayLayoutParams.y = 0;

  }

  public Rect getBounds() {
    return ViewHelper.getBoundsOnScreen(mIconView);
  }

  /**
   * applyState runs only on an actual change, so repeated calls with the same value do not resize
   * or redraw.
   */
  public void enableHoverState(boolean enable) {
    if (mEnableHoverState != enable) {
      mEnableHoverState = enable;
      applyState();
    }
  }

  public boolean isHoveringStateEnabled() {
    return mEnableHoverState;
  }

  public boolean isShowing() {
    synchronized (mShowMutex) {
      return mIsShowing;
    }
  }

  public void show() {
    synchronized (mShowMutex) {
      // Calling show again while showing is a no-op. Each show rebuilds the view and starts in the
      // non-hover state at normal size.
      if (mIsShowing) return;

      mEnableHoverState = false;

      mContentView = createView();
      Point position = createPosition(mSize.width, mSize.height);
      mOverlayLayoutParams.x = position.x;
      mOverlayLayoutParams.y = position.y;
      mWinManager.addView(mContentView, mOverlayLayoutParams);
      mIsShowing = true;
    }
  }

  public void hide() {

    synchronized (mShowMutex) {
      // Hiding when not shown is a no-op, so hide can be called more than once.
      if (!mIsShowing) return;
      mWinManager.removeView(mContentView);
      mContentView = null;
      mIsShowing = false;
    }
  }

  private ViewGroup createView() {
    FrameLayout parentView = new FrameLayout(mContext);
    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(mSize.width, mSize.height);
    mIconView = new ImageView(mContext);

    mIconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

    updateGraphics();

    parentView.addView(mIconView, params);
    return parentView;
  }

  public void updateGraphics() {
    Drawable bgDrawable = ContextCompat.getDrawable(mContext, R.drawable.overlayor_remove_bg);
    Drawable iconDrawable = ContextCompat.getDrawable(mContext, R.drawable.ic_overlayor_remove);

    Drawable updatedBgDrawable;
    Drawable updatedIconDrawable;

    if (mEnableHoverState) {
      updatedBgDrawable = GraphicsHelper.tintDrawable(bgDrawable, HOVER_TINT_COLOR);
      updatedIconDrawable = GraphicsHelper.tintDrawable(iconDrawable, HOVER_TINT_COLOR);
    } else {
      updatedBgDrawable = GraphicsHelper.tintDrawable(bgDrawable, NORMAL_TINT_COLOR);
      updatedIconDrawable = GraphicsHelper.tintDrawable(iconDrawable, NORMAL_TINT_COLOR);
    }

    // The background glow bitmap is always rendered at the normal size mSize, whatever the hover
    // state.
    BitmapDrawable bgBitmapDrawable = new BitmapDrawable(mContext.getResources(),
        GraphicsHelper.addGlow(updatedBgDrawable, SHADOW_COLOR, mShadowSize, mSize.width, mSize.height)
    );

    BitmapDrawable iconBitmapDrawable = new BitmapDrawable(mContext.getResources(),
        GraphicsHelper.addGlow(updatedIconDrawable, SHADOW_COLOR, mShadowSize)
    );


    ViewHelper.setBackground(mIconView, bgBitmapDrawable);
    mIconView.setImageDrawable(iconBitmapDrawable);

  }

  public Point createPosition(int width, int height) {
    Size screenSize = DisplayHelper.getScreenSize(mContext);

    // This centers the overlay horizontally and puts its center at 90% of the screen height. For
    // example, a 1080x1920 screen and a 150px view give x = 540 - 75 = 465 and y = 1728 - 75 =
    // 1653.
    int xPos = (int) (screenSize.width * HORIZONTAL_POS_FACTOR - width / 2);
    int yPos = (int) (screenSize.height * VERTICAL_POS_FACTOR - height / 2);
    return new Point(xPos, yPos);
  }

  public void applyState() {
    int width, height;
    if (!mEnableHoverState) {
      width = mSize.width;
      height = mSize.height;
    } else {
      width = mHoverSize.width;
      height = mHoverSize.height;
    }

    ViewHelper.resizeView(mIconView, width, height);

    Point position = createPosition(width, height);
    moveTo(position.x, position.y);

    updateGraphics();
  }

  public void moveTo(int x, int y) {
    synchronized (mShowMutex) {
      // Moving is ignored while hidden; the next show recomputes the position from mSize.
      if (mIsShowing) {
        mOverlayLayoutParams.x = x;
        mOverlayLayoutParams.y = y;
        mWinManager.updateViewLayout(mContentView, mOverlayLayoutParams);
      }

    }
  }


}
