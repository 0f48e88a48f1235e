/*
 * CoordinatorLayout behavior that hides a TabLayout by sliding it up by its own height when
 * content scrolls forward, and slides it back when content scrolls back. It joins every vertical
 * nested scroll and reacts to the consumed vertical distance. mIsAnimatingOut keeps a slide-out
 * that is already running from being started again. When the slide-out ends the tab bar is set to
 * GONE, and that non-visible state is what lets a later backward scroll call animateIn.
 */
package com.bralerix.plugin.kika.ui.fragment;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;

public class CategoryTabLayoutBehavior extends CoordinatorLayout.Behavior<TabLayout> {

    private static final Interpolator INTERPOLATOR = new FastOutSlowInInterpolator();
    /**
     * True only between the start and the end or cancel of a slide-out.
     */
    boolean mIsAnimatingOut = false;

    public CategoryTabLayoutBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout,
                                       TabLayout child, View directTargetChild, View target, int nestedScrollAxes) {
        // Accepting vertical scrolls is what makes CoordinatorLayout send the later scroll steps
        // to onNestedScroll.
        return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL
                || super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout,
                               final TabLayout child, View target,
                               int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(coordinatorLayout, child, target,
                dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
        // A positive dyConsumed hides the bar only if it is visible and not already sliding out. A
        // negative one shows it only when it is not visible.
        if (dyConsumed > 0 && !mIsAnimatingOut && child.getVisibility() == View.VISIBLE) {
            animateOut(child);
        } else if (dyConsumed < 0 && child.getVisibility() != View.VISIBLE) {
            animateIn(child);
        }
    }

    private void animateIn(View child) {
        // Visibility is set first so the bar is drawn while it moves back to translationY 0.
        // Clearing the listener stops the slide-out listener, which stays on this view's animator,
        // from setting the bar to GONE when this animation ends.
        child.setVisibility(View.VISIBLE);
        ViewCompat.animate(child)
                .translationY(0)
                .setInterpolator(INTERPOLATOR)
                .withLayer()
                .setListener(null)
                .start();
    }

    private void animateOut(final View child) {
        ViewCompat.animate(child)
                .translationY(-child.getHeight())
                .setInterpolator(INTERPOLATOR)
                .withLayer()
                .setListener(new ViewPropertyAnimatorListener() {
                    @Override
                    public void onAnimationStart(View view) {
                        mIsAnimatingOut = true;
                    }

                    @Override
                    public void onAnimationEnd(View view) {
                        mIsAnimatingOut = false;
                        view.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(View view) {
                        mIsAnimatingOut = false;
                    }

                })
                .start();
    }
}
