/*
 * Collects views, a from and to translationY, a duration and an end listener through chained
 * setters. start then snaps each view to from and animates it to to.
 */
package cn.jzvd.anim;

import android.view.View;

/** Moves views' translationY from one value to another, then calls the end listener. */
public class ViewAnimator {
    private final View[] views;
    /**
     * Both are 0 until translateY sets them.
     */
    private float from, to;
    private long duration;
    private ViewAnimation.AnimationEndListener endListener;

    private ViewAnimator(View[] views) {
        this.views = views;
    }

    public static ViewAnimator animate(View... views) {
        return new ViewAnimator(views);
    }

    public ViewAnimator translateY(float from, float to) {
        this.from = from;
        this.to = to;
        return this;
    }

    public ViewAnimator setDuration(long ms) {
        duration = ms;
        return this;
    }

    public ViewAnimator withEndAction(ViewAnimation.AnimationEndListener listener) {
        endListener = listener;
        return this;
    }

    public void start() {
        for (View v : views) {
            v.setTranslationY(from);
            // Only the first view gets the end action, so the listener runs once however many
            // views move. With no views, start does nothing.
            v.animate().translationY(to).setDuration(duration)
                    .withEndAction(v == views[0] && endListener != null ? endListener::onAnimationEnd : null);
        }
    }
}
