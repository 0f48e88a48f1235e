/*
 * Shows a loading indicator: it inflates a layout holding one image and spins that image around
 * its vertical axis with an endlessly repeating rotation. On each repeat, a listener swaps in the
 * next of five drawables. start() and cancel() control the animator. The listener shares the
 * view's image field and clears it when the animation ends, and hiding the view clears it too.
 */
package com.bralerix.plugin.kika.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ikeyboard.theme.PandaandBear.R;

public class EmojiArtFaceBookAdLoadingView extends LinearLayout {

    /**
     * Frames shown in this order. The listener picks one by taking its counter modulo the array
     * length.
     */
    static final int[] loading_res = {R.drawable.loading1, R.drawable.loading2, R.drawable.loading3, R.drawable.loading4,
            R.drawable.loading5};
    ImageView loadingView;

    ValueAnimator valueAnimator;

    private Context mContext;


    public EmojiArtFaceBookAdLoadingView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public EmojiArtFaceBookAdLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    private void init() {
        LayoutInflater.from(mContext).inflate(R.layout.ad_emoji_art_loading, this);
        loadingView = (ImageView) findViewById(R.id.loading_image);
        // One turn runs from 0 to 360 degrees in 1200 ms, so the image changes about every 1.2
        // seconds.
        valueAnimator = ObjectAnimator.ofFloat(loadingView, "rotationY", 0, 360).setDuration(1200);

        valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        valueAnimator.addListener(new AdsAnimatorListener(this));

    }

    public void cancel() {
        // Only a running animator is cancelled. ValueAnimator then reports the end to the
        // listener, which blanks the image.
        if (valueAnimator != null && valueAnimator.isRunning()) {
            valueAnimator.cancel();
        }
    }

    @Override
    public void setVisibility(int v) {
        super.setVisibility(v);
        // Any hidden state, INVISIBLE or GONE, drops the image. After a restart no frame shows
        // until the next repeat sets one.
        if (v != VISIBLE) {
            if (loadingView != null) {
                loadingView.setImageDrawable(null);
            }
        }
    }

    public void start() {
        if (valueAnimator != null) {
            valueAnimator.start();
        }
    }

    /**
     * Cycles the loading image on each repeat of the rotation animation.
     */
    static class AdsAnimatorListener implements Animator.AnimatorListener {

        private int index;

        final EmojiArtFaceBookAdLoadingView owner;

        AdsAnimatorListener(EmojiArtFaceBookAdLoadingView owner) {
            this.owner = owner;
            index = 0;
        }

        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            owner.loadingView.setImageDrawable(null);
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {
            if (owner.loadingView != null) {
                // Counter values 0 to 4 pick loading1 to loading5, and 5 wraps back to loading1.
                // The counter is never reset, so a restart continues the sequence.
                owner.loadingView.setImageResource(EmojiArtFaceBookAdLoadingView.loading_res[index % EmojiArtFaceBookAdLoadingView.loading_res.length]);
            }
            index++;
        }
    }
}
