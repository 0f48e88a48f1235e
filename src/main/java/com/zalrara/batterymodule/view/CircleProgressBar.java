/*
 * Draws a faint full ring with a white 90-degree arc on top. While the bar is started, each onDraw
 * sets the arc's angle from the uptime clock and schedules the next frame, so the arc turns once
 * every 1.5 seconds. Calling stop ends that chain of frames.
 */
package com.zalrara.batterymodule.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring with a bright arc turning around it while started.
 */
public class CircleProgressBar extends View {
    private static final long TURN_DURATION = 1500;
    private static final float ARC_SWEEP = 90f;
    /**
     * About 30 frames a second.
     */
    private static final long FRAME_INTERVAL = 33;
    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private boolean mRunning;
    private float mAngle;

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float stroke = 3 * getResources().getDisplayMetrics().density;
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(stroke);
        mRingPaint.setColor(Color.argb(64, 255, 255, 255));
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeWidth(stroke);
        mArcPaint.setStrokeCap(Paint.Cap.ROUND);
        mArcPaint.setColor(Color.WHITE);
    }

    public void start() {
        mRunning = true;
        invalidate();
    }

    /**
     * The arc stays where it stands.
     */
    public void stop() {
        mRunning = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = mRingPaint.getStrokeWidth() / 2;
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float size = Math.min(width, height);
        if (size <= 0) {
            return;
        }
        if (mRunning) {
            // The angle comes from the clock rather than a frame counter, so late frames don't
            // slow the turn: 750 ms into a turn gives 180 degrees.
            mAngle = SystemClock.uptimeMillis() % TURN_DURATION * 360f / TURN_DURATION;
            // Posting the next redraw from onDraw keeps frames coming only while mRunning is set
            // and the view is drawn.
            postInvalidateDelayed(FRAME_INTERVAL);
        }
        float left = getPaddingLeft() + (width - size) / 2;
        float top = getPaddingTop() + (height - size) / 2;
        // The oval is inset by half the stroke width so the whole stroke stays inside the centred
        // square.
        mOval.set(left + half, top + half, left + size - half, top + size - half);
        canvas.drawOval(mOval, mRingPaint);
        // Canvas measures angles from the right, so subtracting 90 puts angle 0 at the top.
        canvas.drawArc(mOval, mAngle - 90f, ARC_SWEEP, false, mArcPaint);
    }
}
