/*
 * Holds only the callback that ViewAnimator fires when an animation ends.
 */
package cn.jzvd.anim;

public interface ViewAnimation {
    interface AnimationEndListener {
        void onAnimationEnd();
    }
}
