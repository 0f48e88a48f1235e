package com.bralerix.plugin.kika.ui;

import android.content.Context;
import android.os.Build;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.ikeyboard.theme.PandaandBear.R;

/**
 * Behavior that animates the movement of an {@link ImageView} depending on
 * the movement of another {@link View} (in this case the {@link AppBarLayout}).
 */

public class DesignerBehavior extends CoordinatorLayout.Behavior<ImageView> {

    /**
     * The {@link Context}.
     */
    private final Context mContext;

    /**
     * The margin of the avatar in the top (in pixels).
     */
    private int mMarginTop;


    /**
     * The height of the toolbar.
     */
    private int mToolbarHeight;

    /**
     * The height of the dependency (in this case the {@link android.support.design.widget.AppBarLayout}
     * holding the toolbar)
     */
    private int mDependencyStartHeight;

    /**
     * The start value of the avatar in the Y axis.
     */
    private int mStartYPosition;

    /**
     * The final value of the avatar in the Y axis when total scrolling has happened.
     */
    private int mFinalYPosition;

    /**
     * The final height of the avatar view when total scrolling has happened,
     * i.e. its minimum height.
     */
    private int mFinalHeight;

    /**
     * The start height of the avatar view
     */
    private int mStartHeight;

    private int mStartXPosition;

    private int mFinalXPosition;

    /**
     * The maximum possible size of the avatar, i.e. its actual size.
     */
    private float mChildMaxSize;

    /**
     * Constructor required for inflation from a layout xml file.
     */
    @SuppressWarnings("unused")
    public DesignerBehavior(Context context, AttributeSet attrs) {
        mContext = context;
        init();
        mMarginTop = mContext.getResources()
                .getDimensionPixelSize(R.dimen.designer_avatar_margin_top);
    }

    /**
     * Method for reading values defined in dimens file.
     */
    private void bindDimensions() {
        mChildMaxSize = mContext.getResources()
                .getDimension(R.dimen.designer_avatar_max_size);
    }

    /**
     * Initializes dimensions.
     */
    private void init() {
        bindDimensions();
    }

    /**
     * Lazy init some properties which require the views to be already laid out.
     *
     * @param child      The avatar.
     * @param dependency The dependency, i.e. the AppBarLayout holding the Toolbar.
     */
    private void maybeInitProperties(ImageView child, View dependency) {

        // Zero means "not captured yet"; each value is read once after layout and then kept. A
        // value that really measures 0 is read again on the next call.
        if (mToolbarHeight == 0) {

            // the toolbar height stays 0 if the dependency holds no toolbar
            Toolbar toolbar = (Toolbar) dependency.findViewById(R.id.toolbar);
            if (toolbar != null) {
                mToolbarHeight = toolbar.getHeight();
            }
        }

        if ((mFinalHeight == 0))
            mFinalHeight = mContext.getResources()
                    .getDimensionPixelOffset(R.dimen.designer_avatar_min_size);

        if (mStartYPosition == 0) {
            // Read on the first dependency change, so the avatar must be in its expanded position
            // then.
            mStartYPosition = (int) (child.getY());
        }

        if (mFinalYPosition == 0) {
            // Centres the collapsed avatar in the toolbar below the status bar, e.g. 60 + (140 -
            // 80) / 2 = 90.
            mFinalYPosition = getStatusBarHeight()
                    + (mToolbarHeight - mFinalHeight) / 2;
        }

        if (mStartHeight == 0) {
            mStartHeight = child.getHeight();
        }

        if (mStartXPosition == 0)
            mStartXPosition = (int) (child.getX());

        if (mDependencyStartHeight == 0) {
            mDependencyStartHeight = dependency.getHeight();
        }

        if ((mFinalXPosition == 0))
            mFinalXPosition = mToolbarHeight +
                    mContext.getResources().getDimensionPixelOffset(R.dimen.abc_action_bar_content_inset_material);
    }

    /**
     * Height of the system status bar, only taken into account from API 21 on.
     */
    public int getStatusBarHeight() {
        int result = 0;
        // Before API 21 this returns 0, and the scroll maths counts the status bar as taking no
        // space.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int resourceId = mContext.getResources()
                    .getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = mContext.getResources().getDimensionPixelSize(resourceId);
            }
        }
        return result;
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, ImageView child, View dependency) {
        // Only an AppBarLayout sibling drives the avatar's movement.
        return dependency instanceof AppBarLayout;
    }

    /**
     * Moves and resizes the avatar between its expanded and collapsed state.
     */
    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, ImageView child, View dependency) {

        maybeInitProperties(child, dependency);

        // Scroll range of the app bar: its laid-out height minus the status bar and toolbar that
        // stay visible.
        final int maxScrollDistance = mDependencyStartHeight - getStatusBarHeight() - mToolbarHeight;
        // 1 when fully expanded, 0 when collapsed; e.g. start height 400, status bar 60, toolbar
        // 140 gives a range of 200, and a bottom of 300 gives (300-60-140)/200 = 0.5.
        float expandedPercentageFactor = (float) (dependency.getBottom() - getStatusBarHeight() - mToolbarHeight) / maxScrollDistance;
        // Example: start Y 200, final Y 90, factor 0.5 subtracts 55, placing the avatar at Y 145.
        float distanceYToSubtract = ((mStartYPosition - mFinalYPosition)
                * (1f - expandedPercentageFactor));
        float distanceXToSubtract = ((mStartXPosition - mFinalXPosition)
                * (1f - expandedPercentageFactor));
        float heightToSubtract = ((mStartHeight - mFinalHeight) * (1f - expandedPercentageFactor));

        child.setY(mStartYPosition - distanceYToSubtract);
        child.setX(mStartXPosition - distanceXToSubtract);

        CoordinatorLayout.LayoutParams lp =
                (CoordinatorLayout.LayoutParams) child.getLayoutParams();

        // Width and height both come from mStartHeight, so the avatar stays square while it
        // shrinks.
        lp.width = (int) (mStartHeight - heightToSubtract);
        lp.height = (int) (mStartHeight - heightToSubtract);
        child.setLayoutParams(lp);
        // True tells CoordinatorLayout that this child's size or position changed.
        return true;
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, ImageView child, int layoutDirection) {
        return super.onLayoutChild(parent, child, layoutDirection);

    }

}
