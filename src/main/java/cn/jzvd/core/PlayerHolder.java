package cn.jzvd.core;

/** The player that plays last (at first the first one built); MediaManager's callbacks reach it. */
public class PlayerHolder {
    static BasePlayer current;

    public static BasePlayer getCurrentPlayer() {
        return current;
    }
}
