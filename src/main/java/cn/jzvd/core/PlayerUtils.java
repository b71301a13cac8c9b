/*
 * Helpers for the player. They read URLs and names from a resolution map, format times, check for
 * Wi-Fi, and keep a per-URL playback position in private preferences. getPlaybackUrl writes the
 * saved position into PlayerHolder.current, so a current player must exist before it is called.
 */
package cn.jzvd.core;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.LinkedHashMap;
import java.util.Locale;

import cn.jzvd.net.NetworkUtils;

public class PlayerUtils {
    /** The i-th URL of urls[0] (resolution name to URL), or null. */
    public static Object getUrl(Object[] urls, int i) {
        // urls[0] must be a LinkedHashMap, whose insertion order keeps index i stable between
        // calls.
        Object[] list = ((LinkedHashMap<?, ?>) urls[0]).values().toArray();
        return i >= 0 && i < list.length ? list[i] : null;
    }

    public static String getResolutionName(Object[] urls, int i) {
        // Unlike getUrl, this does not check the range: an index outside the map throws
        // ArrayIndexOutOfBoundsException.
        return String.valueOf(((LinkedHashMap<?, ?>) urls[0]).keySet().toArray()[i]);
    }

    /** mm:ss, or h:mm:ss from an hour on. */
    public static String formatTime(long ms) {
        long s = ms / 1000;
        // Example: 3725000 ms is 3725 s, which formats as 1:02:05; 125000 ms formats as 02:05.
        return s >= 3600 ? String.format(Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60)
                : String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }

    public static boolean isWifi(Context context) {
        // 1 is the Wi-Fi code returned by NetworkUtils.getNetworkType.
        return NetworkUtils.getNetworkType(context) == 1;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("jzvd_positions", Context.MODE_PRIVATE);
    }

    public static void savePlaybackPosition(Context context, String url, long ms) {
        // The URL itself is the key, so each video keeps one position; apply writes it in the
        // background.
        prefs(context).edit().putLong(url, ms).apply();
    }

    /** Returns url; the current player starts it from the position saved for it. */
    public static String getPlaybackUrl(Context context, String url) {
        // Sets 0 when nothing has been saved for url.
        PlayerHolder.current.startPosition = prefs(context).getLong(url, 0);
        return url;
    }
}
