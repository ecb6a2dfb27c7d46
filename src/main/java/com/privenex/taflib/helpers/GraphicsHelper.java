package com.privenex.taflib.helpers;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;

public class GraphicsHelper {

    public static Drawable tintDrawable(Drawable drawable, int color) {
        Drawable wrapped = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(wrapped, color);
        return wrapped;
    }

    public static Bitmap addGlow(Drawable drawable, int glowColor, int glowSize) {
        return addGlow(drawable, glowColor, glowSize, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
    }

    /**
     * Renders the drawable at width x height, with a blurred glow of its shape around it.
     */
    public static Bitmap addGlow(Drawable drawable, int glowColor, int glowSize, int width, int height) {
        Bitmap src = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(src));

        Bitmap result = Bitmap.createBitmap(width + 2 * glowSize, height + 2 * glowSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint glow = new Paint();
        glow.setColor(glowColor);
        if (glowSize > 0) {
            glow.setMaskFilter(new BlurMaskFilter(glowSize, BlurMaskFilter.Blur.OUTER));
        }
        canvas.drawBitmap(src.extractAlpha(), glowSize, glowSize, glow);
        canvas.drawBitmap(src, glowSize, glowSize, null);
        src.recycle();
        return result;
    }

    /**
     * Replaces the alpha channel; alpha is 0..1.
     */
    public static int setColorAlpha(int color, float alpha) {
        return Color.argb(Math.round(alpha * 255), Color.red(color), Color.green(color), Color.blue(color));
    }
}
