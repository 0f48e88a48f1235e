package com.zalrara.batterymodule.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.os.SystemClock;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * A layer of floating hearts: each heart added rises from the bottom centre to the top along a
 * random cubic bezier curve, fading out, and is removed when it arrives.
 */
public class BezierLayout extends RelativeLayout {
    private static final long FLOAT_DURATION = 3000;
    /**
     * About 30 frames a second.
     */
    private static final long FRAME_INTERVAL = 33;
    private static final int[] HEART_COLORS = {
            Color.rgb(255, 99, 132), Color.rgb(255, 159, 64), Color.rgb(255, 205, 86),
            Color.rgb(75, 192, 192), Color.rgb(54, 162, 235), Color.rgb(153, 102, 255)};
    private final Random mRandom = new Random();
    private final Interpolator mInterpolator = new AccelerateDecelerateInterpolator();
    private final List<Heart> mHearts = new ArrayList<Heart>();
    private final int mHeartSize;

    /**
     * Moves every heart on, removes those that have arrived, and runs again while any is left.
     */
    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            long now = SystemClock.uptimeMillis();
            for (int i = mHearts.size() - 1; i >= 0; i--) {
                Heart heart = mHearts.get(i);
                float fraction = (now - heart.startTime) / (float) FLOAT_DURATION;
                if (fraction >= 1f) {
                    removeView(heart.view);
                    mHearts.remove(i);
                } else {
                    place(heart, fraction);
                }
            }
            if (!mHearts.isEmpty()) {
                postDelayed(this, FRAME_INTERVAL);
            }
        }
    };

    public BezierLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHeartSize = (int) (24 * getResources().getDisplayMetrics().density);
    }

    /**
     * Does nothing while the layout is off screen, so hearts never pile up in a closed screen.
     */
    public void addHeart() {
        if (!ViewCompat.isAttachedToWindow(this)) {
            return;
        }
        ImageView view = new ImageView(getContext());
        view.setImageDrawable(createHeart(HEART_COLORS[mRandom.nextInt(HEART_COLORS.length)]));
        addView(view, new LayoutParams(mHeartSize, mHeartSize));

        int width = getWidth();
        int height = getHeight();
        Heart heart = new Heart(view, SystemClock.uptimeMillis(),
                new PointF((width - mHeartSize) / 2f, height - mHeartSize),
                new PointF(mRandom.nextInt(Math.max(1, width)), height * 3 / 4f),
                new PointF(mRandom.nextInt(Math.max(1, width)), height / 4f),
                new PointF(mRandom.nextInt(Math.max(1, width - mHeartSize)), 0));
        mHearts.add(heart);
        place(heart, 0f);
        removeCallbacks(mTick);
        postDelayed(mTick, FRAME_INTERVAL);
    }

    /**
     * Puts the heart at the point of its curve for this fraction of its time: it grows to full
     * size during the first tenth of the way and fades out on the way up.
     */
    private void place(Heart heart, float fraction) {
        float t = mInterpolator.getInterpolation(fraction);
        float u = 1f - t;
        float a = u * u * u;
        float b = 3 * u * u * t;
        float c = 3 * u * t * t;
        float d = t * t * t;
        heart.view.setX(a * heart.start.x + b * heart.control1.x + c * heart.control2.x + d * heart.end.x);
        heart.view.setY(a * heart.start.y + b * heart.control1.y + c * heart.control2.y + d * heart.end.y);
        heart.view.setAlpha(1f - fraction);
        float scale = Math.min(1f, 0.2f + fraction * 8f);
        heart.view.setScaleX(scale);
        heart.view.setScaleY(scale);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mTick);
        for (Heart heart : mHearts) {
            removeView(heart.view);
        }
        mHearts.clear();
        super.onDetachedFromWindow();
    }

    private ShapeDrawable createHeart(int color) {
        // A heart in a 24 x 24 box.
        Path path = new Path();
        path.moveTo(12f, 21.35f);
        path.lineTo(10.55f, 20.03f);
        path.cubicTo(5.4f, 15.36f, 2f, 12.28f, 2f, 8.5f);
        path.cubicTo(2f, 5.42f, 4.42f, 3f, 7.5f, 3f);
        path.cubicTo(9.24f, 3f, 10.91f, 3.81f, 12f, 5.09f);
        path.cubicTo(13.09f, 3.81f, 14.76f, 3f, 16.5f, 3f);
        path.cubicTo(19.58f, 3f, 22f, 5.42f, 22f, 8.5f);
        path.cubicTo(22f, 12.28f, 18.6f, 15.36f, 13.45f, 20.04f);
        path.close();
        ShapeDrawable drawable = new ShapeDrawable(new PathShape(path, 24f, 24f));
        drawable.getPaint().setColor(color);
        drawable.setIntrinsicWidth(mHeartSize);
        drawable.setIntrinsicHeight(mHeartSize);
        return drawable;
    }

    /**
     * One floating heart: its view, when it started and the four points of its curve.
     */
    static class Heart {
        final ImageView view;
        final long startTime;
        final PointF start;
        final PointF control1;
        final PointF control2;
        final PointF end;

        Heart(ImageView view, long startTime, PointF start, PointF control1, PointF control2, PointF end) {
            this.view = view;
            this.startTime = startTime;
            this.start = start;
            this.control1 = control1;
            this.control2 = control2;
            this.end = end;
        }
    }
}
