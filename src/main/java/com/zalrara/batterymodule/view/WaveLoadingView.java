/*
 * Draws a circle whose inside fills with coloured water to a height set by the progress value,
 * with a wavy surface that drifts sideways, plus up to three text lines on top. The setters only
 * store state and call invalidate, and onDraw does all the work from that state. Each draw works
 * out the circle from the padded content box, rebuilds the shape and water paths, draws the water
 * clipped to the circle, then the border and the titles. Each draw also asks for another draw
 * about 33 ms later, which keeps the wave moving. The paints and paths are reused across frames
 * and are reset before each use.
 */
package com.zalrara.batterymodule.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.os.SystemClock;
import android.view.View;

import com.zalrara.batterymodule.R;

/**
 * A shape filled with moving water up to the progress value (0 to 100), with a top, centre and
 * bottom title drawn over it.
 */
public class WaveLoadingView extends View {
    /**
     * Length in milliseconds of one full wave cycle; the phase goes from 0 to 1 over this time and
     * then starts again.
     */
    private static final long WAVE_DURATION = 2000;
    /**
     * The number of straight segments used to draw the wave across the circle, which gives 41
     * points from the left edge to the right edge.
     */
    private static final int WAVE_STEPS = 40;
    /**
     * About 30 frames a second.
     */
    private static final long FRAME_INTERVAL = 33;
    /**
     * These paints and paths are created once and reused on every frame, so onDraw allocates no
     * new ones.
     */
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mWavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTitlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCenterTitlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mShapePath = new Path();
    private final Path mWavePath = new Path();
    private ShapeType mShapeType = ShapeType.CIRCLE;
    /**
     * Kept between 0 and 100 by setProgressValue.
     */
    private int mProgressValue;
    private String mTopTitle;
    private String mCenterTitle;
    private String mBottomTitle;

    /**
     * The border and the water share one colour, and the titles are white and centre-aligned so
     * the x passed to drawTitle is the middle of the text.
     */
    public WaveLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int waveColor = ContextCompat.getColor(getContext(), R.color.battery__wave);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        // The border width is 2 dp, so on a screen of density 3 it is 6 px.
        mBorderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        mBorderPaint.setColor(waveColor);
        mWavePaint.setStyle(Paint.Style.FILL);
        mWavePaint.setColor(waveColor);
        mTitlePaint.setColor(Color.WHITE);
        mTitlePaint.setTextAlign(Paint.Align.CENTER);
        mCenterTitlePaint.setColor(Color.WHITE);
        mCenterTitlePaint.setTextAlign(Paint.Align.CENTER);
        mCenterTitlePaint.setFakeBoldText(true);
    }

    public void setShapeType(ShapeType shapeType) {
        mShapeType = shapeType;
        invalidate();
    }

    /**
     * Values outside 0 to 100 are clamped.
     */
    public void setProgressValue(int progressValue) {
        // Clamps the value, so 150 becomes 100 and -5 becomes 0.
        mProgressValue = Math.max(0, Math.min(100, progressValue));
        invalidate();
    }

    public void setTopTitle(String topTitle) {
        mTopTitle = topTitle;
        invalidate();
    }

    public void setCenterTitle(String centerTitle) {
        mCenterTitle = centerTitle;
        invalidate();
    }

    /**
     * Only the centre title changes colour; the top and bottom titles keep the white set in the
     * constructor.
     */
    public void setCenterTitleColor(int color) {
        mCenterTitlePaint.setColor(color);
        invalidate();
    }

    public void setBottomTitle(String bottomTitle) {
        mBottomTitle = bottomTitle;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Half the stroke is taken off the radius so the border stays inside the content box. For
        // example, a 200 x 300 content area with a 6 px stroke gives a radius of 100 - 3 = 97.
        float radius = Math.min(width, height) / 2f - mBorderPaint.getStrokeWidth() / 2f;
        // When the view is too small to hold a circle, nothing is drawn and the next frame is not
        // scheduled, so the wave stops until something else invalidates the view.
        if (radius <= 0) {
            return;
        }
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;

        mShapePath.reset();
        // CIRCLE is the only shape, and default also falls through to the circle.
        switch (mShapeType) {
            case CIRCLE:
            default:
                mShapePath.addCircle(cx, cy, radius, Path.Direction.CW);
                break;
        }

        // The water surface: a sine wave one diameter long, moving right as the phase advances.
        // While the view is on screen it is drawn again each frame, so the wave moves.
        float phase = SystemClock.uptimeMillis() % WAVE_DURATION / (float) WAVE_DURATION;
        // Schedules the next frame from inside onDraw, so the animation runs only while onDraw
        // keeps being called.
        postInvalidateDelayed(FRAME_INTERVAL);
        float left = cx - radius;
        float right = cx + radius;
        float bottom = cy + radius;
        // The water rises in proportion to the progress across the full diameter. With radius 100,
        // bottom 200 and progress 30, waterTop is 200 - 60 = 140.
        float waterTop = bottom - 2 * radius * mProgressValue / 100f;
        // At 0 and 100 the surface is flat, so there is no wave poking above a full circle or
        // below an empty one. Otherwise the wave height is 6% of the radius, for example 6 px at
        // radius 100.
        float amplitude = mProgressValue > 0 && mProgressValue < 100 ? radius * 0.06f : 0f;
        mWavePath.reset();
        // The path starts at the bottom left, follows the wavy surface across, drops to the bottom
        // right and closes, so the filled area is everything below the surface.
        mWavePath.moveTo(left, bottom);
        for (int i = 0; i <= WAVE_STEPS; i++) {
            float x = left + (right - left) * i / WAVE_STEPS;
            // One full sine period spans the width, and subtracting the phase moves the crests
            // right as time passes. At i = 0 with phase 0.25, the angle is -π/2 and sin gives -1,
            // so that point sits one amplitude above waterTop on screen.
            double angle = 2 * Math.PI * ((float) i / WAVE_STEPS - phase);
            mWavePath.lineTo(x, waterTop + amplitude * (float) Math.sin(angle));
        }
        mWavePath.lineTo(right, bottom);
        mWavePath.close();

        // The clip is saved and restored so it applies only to the water. The border is drawn
        // after the restore so its outer half is not cut off.
        canvas.save();
        canvas.clipPath(mShapePath);
        canvas.drawPath(mWavePath, mWavePaint);
        canvas.restore();
        canvas.drawPath(mShapePath, mBorderPaint);

        // Text size follows the radius: at radius 100 the small titles are 16 px and the centre
        // title is 45 px.
        mTitlePaint.setTextSize(radius * 0.16f);
        mCenterTitlePaint.setTextSize(radius * 0.45f);
        // The top and bottom titles are centred half a radius above and below the middle of the
        // circle.
        drawTitle(canvas, mTopTitle, mTitlePaint, cx, cy - radius / 2f);
        drawTitle(canvas, mCenterTitle, mCenterTitlePaint, cx, cy);
        drawTitle(canvas, mBottomTitle, mTitlePaint, cx, cy + radius / 2f);
    }

    /**
     * Draws the text centred on (x, y).
     */
    private void drawTitle(Canvas canvas, String title, Paint paint, float x, float y) {
        // A null or empty title draws nothing.
        if (TextUtils.isEmpty(title)) {
            return;
        }
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Ascent is negative and descent is positive, so moving the baseline down by minus their
        // average centres the glyphs on y. For example, ascent -40 and descent 10 move the
        // baseline down 15 px.
        canvas.drawText(title, x, y - (metrics.ascent + metrics.descent) / 2f, paint);
    }

    public enum ShapeType {
        CIRCLE
    }
}
