/*
 * Keeps the single BasePlayer that MediaManager and PlayerUtils read as the current player.
 */
package cn.jzvd.core;

/** The player that played last (at first, the first one built). */
public class PlayerHolder {
    static BasePlayer current;

    public static BasePlayer getCurrentPlayer() {
        return current;
    }
}
