/*
 * A FrameLayout base class whose static lockState and castState are shared by every player view,
 * so a change made through one view is seen by all of them.
 */
package cn.jzvd.core;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** BasePlayer extends it, so subclasses and callers share these statics. */
public class PlayerState extends FrameLayout {
    /** lockState 1: controls locked in fullscreen; castState 1: casting. */
    public static int lockState, castState;

    public PlayerState(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
