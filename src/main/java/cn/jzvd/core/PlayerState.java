package cn.jzvd.core;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** Shared player state; BasePlayer extends it so subclasses and callers reach the same statics. */
public class PlayerState extends FrameLayout {
    /** 1 while the fullscreen controls are locked. */
    public static int lockState;
    /** 1 while casting to a renderer. */
    public static int castState;

    public PlayerState(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
