package com.privenex.taflib.ruic.pref;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.privenex.taflib.R;

/**
 * A preference row with an icon at its start and a separately clickable icon at its end. The
 * state is kept here and applied each time the row is bound.
 */
public class IconPreference extends Preference {
    private Drawable mStartIcon;
    private Drawable mStartIconBackground;
    private int mIconWidth;
    private int mIconHeight;
    private Drawable mEndIcon;
    private Drawable mEndIconBackground;
    private View.OnClickListener mEndIconListener;

    public IconPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.pref_icon);
    }

    public void setStartIcon(Drawable drawable) {
        mStartIcon = drawable;
        notifyChanged();
    }

    public void setStartIcon(Bitmap bitmap) {
        setStartIcon(new BitmapDrawable(getContext().getResources(), bitmap));
    }

    public void setStartIconBackground(Drawable drawable) {
        mStartIconBackground = drawable;
        notifyChanged();
    }

    public void resizeIconView(int width, int height) {
        mIconWidth = width;
        mIconHeight = height;
        notifyChanged();
    }

    public void setEndIcon(int resId) {
        setEndIcon(getContext().getResources().getDrawable(resId, null));
    }

    public void setEndIcon(Drawable drawable) {
        mEndIcon = drawable;
        notifyChanged();
    }

    public void setEndIconBackground(Drawable drawable) {
        mEndIconBackground = drawable;
        notifyChanged();
    }

    public void setEndIconOnClickListener(View.OnClickListener listener) {
        mEndIconListener = listener;
        notifyChanged();
    }

    public void releaseEndIcon() {
        mEndIcon = null;
        mEndIconBackground = null;
        mEndIconListener = null;
        notifyChanged();
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        ImageView start = (ImageView) view.findViewById(R.id.start_icon);
        start.setImageDrawable(mStartIcon);
        start.setBackground(mStartIconBackground);
        start.setVisibility(mStartIcon == null ? View.GONE : View.VISIBLE);
        if (mIconWidth > 0) {
            ViewGroup.LayoutParams params = start.getLayoutParams();
            params.width = mIconWidth;
            params.height = mIconHeight;
            start.setLayoutParams(params);
        }
        ImageView end = (ImageView) view.findViewById(R.id.end_icon);
        end.setImageDrawable(mEndIcon);
        end.setBackground(mEndIconBackground);
        end.setOnClickListener(mEndIconListener);
        end.setClickable(mEndIconListener != null);
        end.setVisibility(mEndIcon == null ? View.GONE : View.VISIBLE);
    }
}
