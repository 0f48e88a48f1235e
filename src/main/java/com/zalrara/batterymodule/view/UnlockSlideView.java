/*
 * Draws a track, a round handle and an arrow, and moves the handle with a drag that starts on it.
 * mOffset, the handle's distance from the left, is the only position state. setOffset clamps it,
 * fades the child view and redraws, and both the drag and the return animation go through it.
 * Letting go at the end calls the listener and resets the handle at once; any other release, or a
 * cancel, animates it back.
 */
package com.zalrara.batterymodule.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A slide-to-unlock bar: a round handle at the left of a rounded track. Dragging the handle fades
 * the child view; letting go at the right end calls the trigger listener, anywhere else the handle
 * slides back.
 */
public class UnlockSlideView extends View {
    /**
     * The value handed to onTrigger for the handle reaching the right end.
     */
    private static final int HANDLE_RIGHT = 1;
    private static final long RETURN_DURATION = 200;
    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mHandlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mArrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mTrack = new RectF();
    private final Path mArrow = new Path();
    private SlideBar.OnTriggerListener mOnTriggerListener;
    private View mChildView;
    private ValueAnimator mReturnAnimator;
    private boolean mDragging;
    private float mDownX;
    private float mDownOffset;
    private float mOffset;

    public UnlockSlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTrackPaint.setColor(Color.argb(64, 255, 255, 255));
        mHandlePaint.setColor(Color.WHITE);
        mArrowPaint.setColor(Color.GRAY);
        mArrowPaint.setStyle(Paint.Style.STROKE);
        mArrowPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        mArrowPaint.setStrokeCap(Paint.Cap.ROUND);
        mArrowPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setOnTriggerListener(SlideBar.OnTriggerListener listener) {
        mOnTriggerListener = listener;
    }

    /**
     * The view that follows the handle: it fades out as the handle nears the end.
     */
    public void setChildView(View view) {
        mChildView = view;
        updateChildView();
    }

    private float getRadius() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
    }

    /**
     * The handle's centre can travel the inner width minus one diameter: a 300 px wide, 60 px tall
     * bar with no padding has radius 30 and a maximum offset of 240.
     */
    private float getMaxOffset() {
        return Math.max(0f, getWidth() - getPaddingLeft() - getPaddingRight() - 2 * getRadius());
    }

    private float getHandleCenterX() {
        return getPaddingLeft() + getRadius() + mOffset;
    }

    private void setOffset(float offset) {
        // Clamping keeps the handle inside the track however far the finger goes.
        mOffset = Math.max(0f, Math.min(offset, getMaxOffset()));
        updateChildView();
        invalidate();
    }

    private void updateChildView() {
        if (mChildView != null) {
            float max = getMaxOffset();
            // Alpha falls linearly with the offset, so halfway along it is 0.5. A track too short
            // to move in leaves the child fully shown.
            mChildView.setAlpha(max > 0 ? 1f - mOffset / max : 1f);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only the horizontal distance is checked, so a touch at the handle's x grabs it
                // at any height in the view. Returning false leaves the gesture to other views.
                if (Math.abs(event.getX() - getHandleCenterX()) > getRadius()) {
                    return false;
                }
                if (mReturnAnimator != null) {
                    // A new grab stops a running slide-back so the two don't both set the offset.
                    mReturnAnimator.cancel();
                }
                mDragging = true;
                mDownX = event.getX();
                // The drag is measured from where the handle stood at touch down, so grabbing it
                // mid-return continues from that spot.
                mDownOffset = mOffset;
                if (getParent() != null) {
                    // Keeps the parent from intercepting the rest of this gesture.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mDragging) {
                    setOffset(mDownOffset + event.getX() - mDownX);
                }
                return mDragging;
            case MotionEvent.ACTION_UP:
                if (!mDragging) {
                    return false;
                }
                mDragging = false;
                setOffset(mDownOffset + event.getX() - mDownX);
                // The max check keeps a track with no room to move from triggering on a bare tap,
                // where an offset of 0 would equal a maximum of 0.
                if (getMaxOffset() > 0 && mOffset >= getMaxOffset()) {
                    // The handle is reset before the listener runs, so it is back at the start
                    // whatever the listener does.
                    setOffset(0);
                    if (mOnTriggerListener != null) {
                        mOnTriggerListener.onTrigger(HANDLE_RIGHT);
                    }
                } else {
                    slideBack();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    slideBack();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void slideBack() {
        // Animates from the current offset to 0 over 200 ms, going through setOffset so the child
        // view fades back in as well.
        mReturnAnimator = ValueAnimator.ofFloat(mOffset, 0f);
        mReturnAnimator.setDuration(RETURN_DURATION);
        mReturnAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Float) animation.getAnimatedValue());
            }
        });
        mReturnAnimator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = getRadius();
        // A zero inner height, as before layout, leaves nothing to draw.
        if (radius <= 0) {
            return;
        }
        mTrack.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        canvas.drawRoundRect(mTrack, radius, radius, mTrackPaint);

        float cx = getHandleCenterX();
        float cy = getPaddingTop() + radius;
        canvas.drawCircle(cx, cy, radius, mHandlePaint);
        // The arrow is a right-pointing chevron reaching a third of the radius above and below the
        // handle's centre.
        float arrow = radius / 3;
        mArrow.reset();
        mArrow.moveTo(cx - arrow / 2, cy - arrow);
        mArrow.lineTo(cx + arrow / 2, cy);
        mArrow.lineTo(cx - arrow / 2, cy + arrow);
        canvas.drawPath(mArrow, mArrowPaint);
    }
}
