/*
 * Shows a rectangle that the user can drag and resize. It paints a translucent fill, a stroked
 * inner rectangle and four oval handles into an offscreen bitmap, and onDraw copies that bitmap to
 * the screen. The touch listener first offers each event to the handles. A handle that claims the
 * event moves and resizes the view through ViewHelper. Otherwise the whole view is dragged inside
 * its RelativeLayout parent and kept within the parent's bounds. onSizeChanged rebuilds the handle
 * bounds and the bitmap, and the stroke colour changes to the active colour while a handle is
 * pressed.
 */
package com.privenex.tafEventControl.ui.hotspot;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.privenex.taflib.helpers.DisplayHelper;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.ViewHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class RectSelectorView  extends View {

	public String TAG= RectSelectorView.class.getSimpleName();

	private Paint mMainPaint;
	private Paint mBgPaint;
	private Paint mRectPaint;

	private Context mContext;

	int mWidth;
	int mHeight;


	private Bitmap background;
	private Canvas mBackgroundCanvas;

	int mBgColor;
	int mNormalGridColor;
	int mActiveGridColor;
	int mRectStrokeWidth;
	int mHandlerLength;
	int mTouchPadding;
	int mGridColor;
	/**
	 * Shared by regenerateBackground and drawBackground, so drawing never reads the bitmap while
	 * it is being cleared and repainted.
	 */
	private Object mDrawMutex = new Object();
	/**
	 * Holds four ResizingHandler objects in top, right, bottom, left order. The touch listener
	 * tries them in that order, and the first one that claims an event stops the search.
	 */
	ArrayList mHandlers;

	private DragOnTouchListener mDragOnTouchListener;
	/**
	 * True from an ACTION_DOWN on the body until the ACTION_UP. ACTION_MOVE drags the view only
	 * while this is set.
	 */
	private volatile boolean mIsMoving = false;
	/**
	 * The finger's offset from the view's window position at touch-down. moveView subtracts it so
	 * the view does not jump to put its corner under the finger.
	 */
	private int mStartMovingX;
	private int mStartMovingY;

	public RectSelectorView(Context context)
	{
		super(context);
		mContext = context;

		init();
	}


	void init(){
		mMainPaint = new Paint();
		mBgPaint= new Paint();
		mRectPaint= new Paint();

		mBackgroundCanvas = new Canvas();


		loadDefaults();

		setFocusable(true);
		setClickable(true);
		// The 25 dp padding is converted to pixels. Only getAugmentedRect uses it.
		mTouchPadding = (int)(25 * DisplayHelper.getDensity(mContext));
		// This first value of 50 px is replaced by density times 15 when initSizes runs.
		mHandlerLength = 50;
		mHandlers = new ArrayList();
		// The handles are built before the view has a size, so their bounds are measured against
		// 0x0 at first. For example, with side 50 the top bounds are (-25,0,25,50) until
		// onSizeChanged measures them again.
		mHandlers.add(new ResizingHandler(this, ResizingHandler.POSITION_TOP, mHandlerLength, mGridColor));
		mHandlers.add(new ResizingHandler(this, ResizingHandler.POSITION_RIGHT, mHandlerLength, mGridColor));
		mHandlers.add(new ResizingHandler(this, ResizingHandler.POSITION_BOTTOM, mHandlerLength, mGridColor));
		mHandlers.add(new ResizingHandler(this, ResizingHandler.POSITION_LEFT, mHandlerLength, mGridColor));
		initView();
		// Must run after mHandlers is filled, because it recolours every handler.
		initGraphicTools();

	}

	private void loadDefaults(){
		mBgColor = Color.parseColor("#44000000");
		mNormalGridColor = Color.parseColor("#33ffffff");
		mActiveGridColor = Color.parseColor("#ffffff");
		mGridColor = mNormalGridColor;
	}
	void initView(){
		mDragOnTouchListener = new DragOnTouchListener(this);
		setOnTouchListener(mDragOnTouchListener);
	}

	/**
	 * The colour setters only store values. Call this afterwards to push them into the paints and
	 * repaint.
	 */
	public void setup(){
		initGraphicTools();
		updateGridColor(mNormalGridColor);
	}
	public void setBgColor(int color){
		mBgColor = color;
	}
	public void setSelectorColor(int color){
		mNormalGridColor = color;
	}
	public void setSelectorActiveColor(int color){
		mActiveGridColor = color;
	}

	/**
	 * With the offset set to zero, moveView treats x and y as the new left and top directly. They
	 * are still clamped to the parent.
	 */
	public void setPosition(int x, int y)
	{
		mStartMovingX = 0;
		mStartMovingY = 0;
		moveView(x, y);
	}

	public Point getPosition()
	{
		Point position= new Point();
		position.x = (int)getX();
		position.y = (int)getY();
		return position;
	}

	public Rect getSelectedArea(){
		return getAbsRect();
	}

	public Rect getSelected(){
		return new Rect(getLeft(), getTop(), getRight(), getBottom());
	}
	public Rect getRect(){
		return new Rect(getLeft(), getTop(), getRight(), getBottom());
	}

	public Rect getAbsRect(){
		Point loc = ViewHelper.getLocationInWindow(RectSelectorView.this);
		return new Rect(loc.x, loc.y, loc.x + getWidth(), loc.y + getHeight());
	}
	/**
	 * Grows the window rect by mTouchPadding on each side. At density 2 the padding is 50, so
	 * (100,200,300,400) becomes (50,150,350,450).
	 */
	public Rect getAugmentedRect(){
		Rect rect = getAbsRect();
		return new Rect(rect.left-mTouchPadding, rect.top-mTouchPadding, rect.right+mTouchPadding, rect.bottom+mTouchPadding );

	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
        drawBackground(canvas);
	}


	@Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The order matters. initSizes sets mWidth, mHeight and the handle bounds, initBackground
		// allocates a bitmap of that size, and regenerateBackground paints into it.
		initSizes();
		initBackground();
		regenerateBackground();
		invalidate();
	}




	/**
	 * Changes only the rectangle's stroke. The handles keep the colour given to them by
	 * initGraphicTools.
	 */
	private  void updateGridColor(int color){
        mGridColor=color;
        mRectPaint.setColor(mGridColor);
        regenerateBackground();
        invalidate();
    }
	private void drawBackground(Canvas canvas) {

		// At zero size initBackground creates no bitmap, so nothing is drawn and the miss is
		// logged.
		if(background != null && !background.isRecycled()) {
			synchronized (mDrawMutex) {
				canvas.drawBitmap(background, 0, 0, mMainPaint);
			}
		}else {
			LogHelper.log(TAG, "Background not created");
		}
	}
	private void initGraphicTools() {

		mBgPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		mBgPaint.setDither(true);
		mBgPaint.setStyle(Paint.Style.FILL);
		mBgPaint.setColor(mBgColor);

		mRectPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		mRectPaint.setDither(true);
		mRectPaint.setStyle(Paint.Style.STROKE);
		mRectPaint.setColor(mGridColor);

		// The handles are painted with the active colour, not with the grid colour passed to their
		// constructor.
		for (Object e : mHandlers) {
			((ResizingHandler) e).updateColor(mActiveGridColor);
		}




	}


	private static class DragOnTouchListener implements View.OnTouchListener
	{
		WeakReference outerPtr;

		public DragOnTouchListener(RectSelectorView outer)
		{
			outerPtr = new WeakReference(outer);
		}
		/**
		 * Returns false on every path, so the view's own onTouchEvent still receives each event.
		 */
		public boolean onTouch(View v, MotionEvent event)
		{
			RectSelectorView outer = (RectSelectorView) outerPtr.get();
			if (outer == null)
			{
				return false;
			}
			boolean touchedHandler = false;
			// Raw screen coordinates are used so that moving the view during a drag does not shift
			// the reference point.
			int x = (int) event.getRawX();
			int y = (int) event.getRawY();

			// Resize handlers take the touch first; otherwise the whole selector is dragged.
			for (Object e : outer.mHandlers) {
				if (((ResizingHandler) e).processTouchEvent(event)) {
					touchedHandler = true;
					break;
				}
			}



			if (!touchedHandler) {
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					Point loc = ViewHelper.getLocationInWindow(outer);
					// Example: a touch at raw (500,600) on a view at window (400,550) stores an
					// offset of (100,50).
					outer.mStartMovingX = x - loc.x;
					outer.mStartMovingY = y - loc.y;
					outer.mIsMoving = true;

				}
				else if (event.getAction() == MotionEvent.ACTION_UP)
				{
					outer.mIsMoving = false;
				}
				else if ((event.getAction() == MotionEvent.ACTION_MOVE) && (outer.mIsMoving))
				{
					outer.moveView(x, y);
				}
			}
			else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                LogHelper.log("ACTION_DOWN");
				outer.updateGridColor(outer.mActiveGridColor);
			}
			else
			{
				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction()==MotionEvent.ACTION_CANCEL) {

                    LogHelper.log("ACTION_UP or mNormalGridColor");
                    outer.updateGridColor(outer.mNormalGridColor);

				}
			}
			return false;
		}
	}

	private void moveView(int x, int y)
	{
		// Assumes the parent is a RelativeLayout. Example clamp: with a parent 1000 wide and a
		// view 200 wide, newX 900 becomes 800.
		RelativeLayout parent = (RelativeLayout) getParent();
		int maxWidth = parent.getWidth();
		int maxHeight = parent.getHeight();
		int newX = x - mStartMovingX;
		int newY = y - mStartMovingY;

		if(newX<0)
			newX=0;

		if(newX+getWidth()>=maxWidth)
			newX = maxWidth-getWidth();


		if(newY<0)
			newY=0;

		if(newY+getHeight()>=maxHeight)
			newY=maxHeight-getHeight();

		setX(newX);
		setY(newY);

	}

	private void initSizes() {
		LogHelper.log("initSizes");
		mWidth = getMeasuredWidth();
		mHeight = getMeasuredHeight();

		// The density is truncated to an int, so 2.75 gives a stroke of 2 and a handler length of
		// 30.
		mRectStrokeWidth = (int)(DisplayHelper.getDensity(mContext));
		mHandlerLength = mRectStrokeWidth*15;

		for ( Object e : mHandlers ) {
			 ((ResizingHandler) e).updateSideLength(mHandlerLength);
		}

		invalidate();

	}
	private void initBackground() {
		// Any previous bitmap is recycled first. When either size is zero, background keeps the
		// recycled bitmap, so regenerateBackground and drawBackground skip it.
		ViewHelper.recycleBitmap(background);

		if(mWidth!=0&&mHeight!=0) {
			background = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
			mBackgroundCanvas = new Canvas(background);
		}
	}

	private void regenerateBackground() {

		// Shares the lock with drawBackground so onDraw never blits a half-cleared bitmap. Like
		// drawBackground, it skips a bitmap that is missing or recycled at zero size.
		synchronized (mDrawMutex) {
			if (background == null || background.isRecycled())
				return;

			// The bitmap is cleared first because drawBase fills it with a translucent colour,
			// which would otherwise build up on each repaint.
			mBackgroundCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			drawBase(mBackgroundCanvas);

		}
	}
	private void drawBase(Canvas canvas) {

        canvas.drawColor(mBgColor);
        // Insets the rectangle so its edges pass through the handle centres. With a handler length
        // of 30 and a stroke of 2, the offset is 15+1=16.
        int offset = mHandlerLength / 2 + mRectStrokeWidth / 2;
        mRectPaint.setStrokeWidth(mRectStrokeWidth);
        canvas.drawRect(offset, offset, mWidth-offset, mHeight-offset, mRectPaint);


		for (Object e : mHandlers) {
			((ResizingHandler) e).draw(canvas);
		}


	}

	private static class ResizingHandler{

		public static int POSITION_TOP   =0;
		public static int POSITION_RIGHT =1;
		public static int POSITION_BOTTOM=2;
		public static int POSITION_LEFT  =3;

		private RectF mBounds;
		private Paint mHandlerPaint;
		private int mSideLength;
		private View mTargetView;

		int mBgColor;

		private int mPosition;
		private Point mDownLocalPos;
		private Point mDownAbsPos;
		private boolean mIsTouchDown;
		private int mTargetMinSize;


		public ResizingHandler(View targetView, int position, int sideLength, int bgColor) {
			mTargetView = targetView;
			mPosition = position;
			mSideLength = sideLength;
			mBgColor = bgColor;
			// The minimum size comes from the constructor's side length (50 gives 100).
			// updateSideLength does not change it.
			mTargetMinSize = sideLength*2;
			setup();
		}

		public void updateSideLength(int sideLength) {
			mSideLength = sideLength;
			measure();
		}

		public void updateColor(int color) {
			mBgColor=color;
			mHandlerPaint.setColor(mBgColor);
		}

		public void setup() {
			mDownLocalPos = new Point();
			mDownAbsPos = new Point();
			measure();
			mHandlerPaint = new Paint();
			mHandlerPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
			mHandlerPaint.setDither(true);
			mHandlerPaint.setStyle(Paint.Style.FILL);
			mHandlerPaint.setColor(mBgColor);
		}


		public void draw(Canvas canvas){
			canvas.drawOval(mBounds, mHandlerPaint);
		}

		public boolean processTouchEvent(MotionEvent event)
		{
			boolean performedAction = false;

			// These are view-local coordinates, matching mBounds, which measure computes in the
			// target view's own space.
			int x = (int) event.getX();
			int y = (int) event.getY();

			int rawX = (int) event.getRawX();
			int rawY = (int) event.getRawY();

			// After a down, the handler keeps claiming events even outside its bounds until up or
			// cancel, so a fast drag is not lost.
			if (mBounds.contains(x, y) || mIsTouchDown) {

				Point loc = ViewHelper.getLocationInWindow(mTargetView);
				int localX = rawX - loc.x;
				int localY = rawY - loc.y;

				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					mDownLocalPos.x = localX;
					mDownLocalPos.y = localY;

					mDownAbsPos.x= rawX;
					mDownAbsPos.y = rawY;

					mIsTouchDown = true;
				}
				else if (event.getAction()==MotionEvent.ACTION_UP )
				{
					mIsTouchDown = false;
				}

				else if ((event.getAction() == MotionEvent.ACTION_MOVE) && (mIsTouchDown)) {


					// mDownAbsPos is reset after each move, so these are deltas since the previous
					// event, not since touch-down.
					int diffX = rawX - mDownAbsPos.x;
					int diffY = rawY - mDownAbsPos.y;

					if (mPosition==POSITION_TOP){
						// Keeps the finger's offset to the top edge constant. The negated diffY
						// passes a positive height change when the finger moves up.
						mTargetView.setY(rawY - mDownLocalPos.y);
						ViewHelper.updateViewSize(mTargetView, 0, -diffY, mTargetMinSize);
					}
					else if (mPosition==POSITION_RIGHT)
					{
						ViewHelper.updateViewSize(mTargetView, diffX, 0, mTargetMinSize);
					}
					else if (mPosition==POSITION_BOTTOM)
					{
						ViewHelper.updateViewSize(mTargetView, 0, diffY, mTargetMinSize);
					}
					else if (mPosition==POSITION_LEFT)
					{
						// Mirrors the top case on the x axis: the left edge follows the finger,
						// and the negated diffX is the width change.
						mTargetView.setX(rawX-mDownLocalPos.x);
						ViewHelper.updateViewSize(mTargetView, -diffX, 0, mTargetMinSize);
					}



					mDownAbsPos.x= rawX;
					mDownAbsPos.y = rawY;



				}
				else if (event.getAction()==MotionEvent.ACTION_CANCEL){
					mIsTouchDown = false;
				}

				performedAction = true;
			}

			return performedAction;
		}



		private void measure() {
			int width = mTargetView.getWidth();
			int height = mTargetView.getHeight();
			// Centres each handle on its side. With width 200 and side 30, xMin is 85 and xMax is
			// 115, so the top bounds are (85,0,115,30).
			int xMin = width/2-mSideLength/2;
			int xMax = width/2+mSideLength/2;
			int yMin = height/2-mSideLength/2;
			int yMax = height/2+mSideLength/2;

			if (mPosition==POSITION_TOP){
				mBounds = new RectF(xMin,0, xMax, mSideLength);
			}
			else if (mPosition==POSITION_RIGHT)
			{
				mBounds = new RectF(width-mSideLength, yMin, width, yMax);
			}
			else if (mPosition==POSITION_BOTTOM)
			{
				mBounds = new RectF(xMin, height-mSideLength, xMax, height);
			}
			else if (mPosition==POSITION_LEFT)
			{
				mBounds = new RectF(0,yMin, mSideLength, yMax);
			}
		}

	}
}
