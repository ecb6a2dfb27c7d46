package com.privenex.taflib.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

public class ViewHelper {

    /**
     * Lays the hierarchy out in the direction of the app's language, which may differ from the
     * system's.
     */
    public static void fixViewGroupRtl(Context context, View root) {
        if (root != null) {
            root.setLayoutDirection(TextUtils.getLayoutDirectionFromLocale(context.getResources().getConfiguration().locale));
        }
    }

    /**
     * Runs the task once, at the view's next global layout.
     */
    public static void addOnGlobalLayoutTask(final View view, final Runnable task) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                removeOnGlobalLayoutListener(view, this);
                task.run();
            }
        });
    }

    public static void removeOnGlobalLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
        view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }

    public static void setViewAlpha(View view, float alpha) {
        view.setAlpha(alpha);
    }

    public static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    public static void resizeView(View view, int width, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = width;
        params.height = height;
        view.setLayoutParams(params);
    }

    public static void resizeViewHeight(View view, int height) {
        resizeView(view, view.getLayoutParams().width, height);
    }

    /**
     * Grows or shrinks the view by dw and dh, each side kept at minSize or more.
     */
    public static void updateViewSize(View view, int dw, int dh, int minSize) {
        resizeView(view, Math.max(minSize, view.getWidth() + dw), Math.max(minSize, view.getHeight() + dh));
    }

    public static Rect getBoundsOnScreen(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
    }

    public static Point getLocationInWindow(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return new Point(location[0], location[1]);
    }

    public static void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
