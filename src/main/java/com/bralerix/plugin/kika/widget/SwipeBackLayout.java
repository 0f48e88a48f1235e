package com.bralerix.plugin.kika.widget;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Once a drag edge is set, lets the user drag its content away from that edge. Released past a
 * quarter of the layout's height, the drag closes the activity; released earlier, the content
 * slides back.
 */
public class SwipeBackLayout extends FrameLayout {

    public enum DragEdge {
        TOP
    }

    /**
     * The part of the height a drag must pass to close the activity.
     */
    private static final float FINISH_FRACTION = 0.25F;

    private DragEdge mDragEdge;
    private ViewDragHelper mDragHelper;
    private View mTarget;
    private int mTargetTop;
    private int mDraggingOffset;

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mDragHelper = ViewDragHelper.create(this, 1.0F, new DragHelperCallback());
    }

    public void setDragEdge(DragEdge dragEdge) {
        mDragEdge = dragEdge;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (getChildCount() > 0) {
            mTarget = getChildAt(0);
            mTargetTop = mTarget.getTop();
            mDraggingOffset = 0;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A drag away from the top edge only starts while the content is scrolled to its start.
        if (!canDrag() || ViewCompat.canScrollVertically(mTarget, -1)) {
            mDragHelper.cancel();
            return false;
        }
        return mDragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!canDrag()) {
            return super.onTouchEvent(event);
        }
        mDragHelper.processTouchEvent(event);
        return true;
    }

    private boolean canDrag() {
        return mDragEdge != null && mTarget != null;
    }

    @Override
    public void computeScroll() {
        if (mDragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private class DragHelperCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return child == mTarget;
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            return getHeight();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            return child.getLeft();
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // Dragged from the top edge, the content only moves down, at most by the height.
            return Math.min(Math.max(top, mTargetTop), mTargetTop + getHeight());
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            mDraggingOffset = top - mTargetTop;
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            if (mDraggingOffset > getHeight() * FINISH_FRACTION) {
                ((Activity) getContext()).finish();
            } else if (mDragHelper.settleCapturedViewAt(releasedChild.getLeft(), mTargetTop)) {
                ViewCompat.postInvalidateOnAnimation(SwipeBackLayout.this);
            }
        }
    }
}
