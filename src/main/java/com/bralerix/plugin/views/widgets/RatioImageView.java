package com.bralerix.plugin.views.widgets;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * An ImageView that, once given a ratio (width / height), takes the width its parent offers and a
 * height of that width divided by the ratio: a ratio of 2.048 makes a 1024 px wide view 500 px
 * high. Without a ratio it measures like a plain ImageView.
 */
public class RatioImageView extends AppCompatImageView {
    private float mRatio = 0;

    public RatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRatio(float ratio) {
        if (mRatio != ratio) {
            mRatio = ratio;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mRatio > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = Math.round(width / mRatio);
            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
