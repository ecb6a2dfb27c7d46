/*
 * Draws a tilt sequence as a row of arrow icons, either onto the view through two offscreen layers
 * or onto a standalone bitmap. onSizeChanged does the setup: it records the dimensions, allocates
 * a static layer holding the background colour and a dynamic layer holding the arrows, then paints
 * both. onDraw only blits the two layers in that order. setBackgroundColor and setTiltSeq repaint
 * only their own layer and do nothing until the layers exist, so a sequence set before the first
 * layout is drawn when the size arrives. Access to the layers and their canvases is serialised on
 * mDrawMutex.
 */
package com.privenex.carpus.tilt;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.privenex.carpus.R;
import com.privenex.taflib.helpers.LangHelper;
import com.privenex.taflib.helpers.LogHelper;

public class GesturePlotView extends FrameLayout {
    public static String TAG = GesturePlotView.class.getSimpleName();

    private static int DEFAULT_BG_COLOR = Color.TRANSPARENT;
    private static int DEFAULT_CURVE_COLOR = Color.GREEN;
    private static float DEFAULT_CURVE_WIDTH = 5f;
    /**
     * Bounds how many arrows are laid out and also fixes the number of gaps used for horizontal
     * spacing.
     */
    private static int MAX_TILTS = 4;
    private static int MARGIN = 10;

    private Paint backgroundPaint;
    Context mContext;

    private Bitmap mBackground;
    private Bitmap mDynamicBg;
    private Canvas mBackgroundCanvas;
    private Canvas mDynamicBgCanvas;

    private Handler mUiHandler;
    /**
     * Guards the layer bitmaps and canvases, which initBackground replaces and onDraw reads.
     */
    private Object mDrawMutex = new Object();


    private RectF mViewRect;
    /**
     * When true, regenerateDynamicBG wipes the arrow layer without redrawing the sequence.
     */
    private boolean mClearCanvas;

    private Paint mArrowPaint;
    private Paint mBgPaint;

    private float mArrowShaftStrokeWidth;
    private int mBgColor;
    private int mForeColor;
    private float mCurveWidth;
    private int mWidth;
    private int mHeight;

    private int mDiameter;

    TiltSeq mTiltSeq;
    /**
     * Icon set used when the arrow layer is regenerated for on-screen display; exportToBitmap
     * takes its own flag instead.
     */
    boolean mUseBigIcons=false;

    public GesturePlotView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        mContext=context;
        mUiHandler = new Handler(Looper.getMainLooper());
        // FrameLayout skips onDraw by default; clearing this flag lets onDraw paint the layers.
        setWillNotDraw(false);

        loadDefaults();
        // Order matters: initDrawingTools reads mBgColor, which loadDefaults sets.
        initDrawingTools();
    }

    private void loadDefaults() {
        mBgColor = DEFAULT_BG_COLOR;
        mForeColor = DEFAULT_CURVE_COLOR;
        mCurveWidth = DEFAULT_CURVE_WIDTH;

        mClearCanvas = false;
    }

    @Override
    public void setBackgroundColor(int color)
    {
        // super is not called, so the colour lives only in the static layer drawn by drawPlane.
        mBgColor=color;
        // Before the first size change this only logs and returns; onSizeChanged later paints the
        // stored mBgColor.
        regenerateBackground();
        invalidate();
    }

    public void setForeColor(int color)
    {
        mForeColor=color;
        // Only the paint changes; nothing is redrawn here.
        mArrowPaint.setColor(mForeColor);
    }

    public void setTiltSeq(TiltSeq seq)
    {
        // Keeps a reference to the sequence, so later changes to it appear only after another call
        // here or a size change.
        mTiltSeq = seq;
        regenerateDynamicBG();
        invalidate();
    }

    /**
     * w and h are the bitmap's size in pixels, and a zero in either returns null. Arrows come from
     * mTiltSeq, so without a prior setTiltSeq the new transparent bitmap is returned blank.
     */
    public Bitmap exportToBitmap(int w, int h, boolean bigIcons)
    {
        Bitmap bitmap = null;
        if (w!=0 && h!=0) {
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawGesture(canvas, mTiltSeq, bigIcons);
        }

        return bitmap;
    }

    /**
     * Draws onto whatever canvas it is given, view layer or export bitmap; a null sequence draws
     * nothing.
     */
    public void drawGesture(Canvas canvas, TiltSeq tiltSeq, boolean bigIcons)
    {
        if (tiltSeq==null)
            return;

        int iconSize;

        // options is never handed to decodeResource, so the icons keep their resource size;
        // iconSize below drives only the layout maths.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;

        int rightId;
        int leftId;
        int forwardId;
        int backwardId;

        if (bigIcons) {
            iconSize =  (int)mContext.getResources().getDimension(R.dimen.plotView_bigTiltIconSize);
            options.outHeight=iconSize;
            options.outWidth=iconSize;
            rightId = R.drawable.ic_tilt_right_big;
            leftId = R.drawable.ic_tilt_left_big;
            forwardId = R.drawable.ic_tilt_forward_big;
            backwardId = R.drawable.ic_tilt_backward_big;
        }
        else{
            iconSize = (int)mContext.getResources().getDimension(R.dimen.plotThumbnail_tiltIconSize);
            options.outHeight=iconSize;
            options.outWidth=iconSize;
            rightId = R.drawable.ic_tilt_right;
            leftId = R.drawable.ic_tilt_left;
            forwardId = R.drawable.ic_tilt_forward;
            backwardId = R.drawable.ic_tilt_backward;


        }
        // All four icons are decoded on every call, whichever directions the sequence actually
        // holds.
        Bitmap rightArrow = BitmapFactory.decodeResource(mContext.getResources(), rightId);
        Bitmap leftArrow = BitmapFactory.decodeResource(mContext.getResources(), leftId);
        Bitmap forwardArrow = BitmapFactory.decodeResource(mContext.getResources(), forwardId);
        Bitmap backwardArrow = BitmapFactory.decodeResource(mContext.getResources(), backwardId);


        // The count used for layout is the sequence size bounded through LangHelper.clamp with 0
        // and MAX_TILTS.
        int size = (int) LangHelper.clamp(tiltSeq.size(), 0, MAX_TILTS);

        // Free width is split into MAX_TILTS+2 gaps whatever the count. Example: 600 px wide, 100
        // px icons and 2 tilts give (600-200)/6 = 66 px per gap after integer truncation.
        int horizMargin  = (canvas.getWidth() - (iconSize*size))/(MAX_TILTS+2);
        // Centres the icons vertically; the int subtraction and division happen before widening to
        // float, so an odd leftover loses half a pixel.
        float vertMargin  = (canvas.getHeight() - iconSize)/2;

        for (int i=0; i<size ; i++) {
            Tilt tilt = tiltSeq.get(i);
            // Left edge of arrow i is one leading gap plus i icon-plus-gap steps; with the numbers
            // above arrow 1 sits at (100+66)*1+66 = 232.
            float level = (iconSize+horizMargin) * i + horizMargin;

            // A NONE entry matches no branch, so its slot is left empty but still takes up space.
            if (tilt == Tilt.RIGHT)
                canvas.drawBitmap(rightArrow, level, vertMargin, mArrowPaint);
            else if (tilt == Tilt.LEFT)
                canvas.drawBitmap(leftArrow, level, vertMargin, mArrowPaint);
            else if (tilt == Tilt.FORWARD)
                canvas.drawBitmap(forwardArrow, level, vertMargin, mArrowPaint);
            else if (tilt == Tilt.BACKWARD)
                canvas.drawBitmap(backwardArrow, level, vertMargin, mArrowPaint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawContent(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        LogHelper.log("onSizeChanged : "+w+"x"+h );


        // Zero sizes are skipped because createBitmap rejects them; the layers must be allocated
        // before the two regenerate calls, which otherwise bail out.
        if (w > 0 && h > 0) {
            initSizes(w, h);
            initBackground();
            regenerateBackground();
            regenerateDynamicBG();
        }
    }


    private void initDrawingTools() {
        backgroundPaint = new Paint();
        backgroundPaint.setFilterBitmap(true);
        backgroundPaint.setDither(true);



        mViewRect = new RectF();


        mBgPaint = new Paint();
        mBgPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mBgPaint.setDither(true);
        mBgPaint.setColor(mBgColor);
        mBgPaint.setStyle(Paint.Style.FILL);

        mArrowPaint = new Paint();
        mArrowPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mArrowPaint.setDither(true);
    }


    protected void initSizes(int w, int h) {
        mWidth = w;
        mHeight = h;


        mDiameter = ((Integer) LangHelper.min(mWidth, mHeight));

        mArrowShaftStrokeWidth = mDiameter * .02f;

    }

    /**
     * Callers already hold mDrawMutex; Java monitors are reentrant, so the nested lock does not
     * block.
     */
    private boolean isBackgroundReady() {
        synchronized (mDrawMutex) {
            return mWidth > 0 && mHeight > 0
                    && mBackground != null
                    && mDynamicBg != null;
        }
    }

    private void initBackground() {
        synchronized (mDrawMutex) {
            // Before Honeycomb, bitmap pixels lived in native memory, so old layers are recycled
            // explicitly; on later versions dropping the references leaves them to the garbage
            // collector.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                if (mBackground != null) {
                    mBackground.recycle();
                }

                if (mDynamicBg != null) {
                    mDynamicBg.recycle();
                }
            }


            mBackground = null;
            mDynamicBg = null;

            mBackground = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
            mBackgroundCanvas = new Canvas(mBackground);
            // drawColor ignores this translation, so the background fill still covers the whole
            // layer.
            mBackgroundCanvas.translate(mWidth/2, mHeight/2);

            mDynamicBg = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
            // Untranslated, so drawGesture's coordinates start at the top-left corner.
            mDynamicBgCanvas = new Canvas(mDynamicBg);
        }
    }


    private void drawContent(Canvas canvas){
        synchronized (mDrawMutex) {
            // Covers onDraw running before the first size change, when no layers exist yet.
            if (mBackground != null && mDynamicBg != null) {

                canvas.drawBitmap(mBackground, 0, 0, backgroundPaint);
                canvas.drawBitmap(mDynamicBg, 0, 0, backgroundPaint);

            }else{
                LogHelper.logw(TAG, "Background not created");
            }
        }
    }

    private void regenerateBackground() {
        synchronized (mDrawMutex) {
            if (!isBackgroundReady()) {
                LogHelper.logw(TAG, "Background is not ready");
                return;
            }

            // Wiping first keeps a translucent mBgColor from building up over repeated
            // regenerations.
            mBackgroundCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);


            drawPlane(mBackgroundCanvas);
        }
    }

    private void regenerateDynamicBG() {
        synchronized (mDrawMutex) {
            if (!isBackgroundReady()) {
                LogHelper.logw(TAG, "Background is not ready");
                return;
            }

            // Both branches clear; the flag only decides whether the arrows are drawn again.
            if (mClearCanvas){
                mDynamicBgCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            }
            else{
                mDynamicBgCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                drawGesture(mDynamicBgCanvas, mTiltSeq, mUseBigIcons);
            }
        }
    }

    private void drawPlane(Canvas canvas) {
        // With the default transparent colour, this leaves the layer empty.
        canvas.drawColor(mBgColor);
    }

}
