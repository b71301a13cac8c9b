package cn.jzvd.core;

/** The player that MediaManager's callbacks reach. */
public class PlayerHolder {
    static BasePlayer current;

    public static BasePlayer getCurrentPlayer() {
        return current;
    }
}
