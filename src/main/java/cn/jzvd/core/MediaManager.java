/*
 * Holds one MediaPlayer for the whole process and sends its callbacks to whichever BasePlayer was
 * PlayerHolder.current when prepare ran. A caller sets the URL with setUrls or setUrl and the
 * Surface with setSurface, then calls prepare. The posted task releases any old player, builds a
 * new one, wires every listener to the captured BasePlayer and starts an asynchronous prepare.
 * pause, resume, seekTo and setSurface act on the live player and do nothing while none exists.
 * All fields are static, so every player view shares this state.
 */
package cn.jzvd.core;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

/** The process's one MediaPlayer; its callbacks reach the current player on the main thread. */
public class MediaManager {
    /** The URL that plays on the next prepare. */
    public static String url;
    /**
     * Null before the first prepare and after release; every method that uses it checks for null
     * first.
     */
    static MediaPlayer player;
    /**
     * Kept so that a player built later by prepare gets the last surface set, even one set before
     * the player existed.
     */
    static Surface surface;
    private static final Handler handler = new Handler(Looper.getMainLooper());

    /** Takes the resolution list; its first URL plays unless setUrl picks another. */
    public static void setUrls(Object[] urls) {
        // Index 0 picks the first value of the map in urls[0]. If that map is empty, getUrl
        // returns null and String.valueOf turns url into the text "null".
        setUrl(PlayerUtils.getUrl(urls, 0));
    }

    public static void setUrl(Object u) {
        url = String.valueOf(u);
    }

    /** Prepares on the next main-loop turn, so a setUrl right after this still counts. */
    static void prepare() {
        handler.post(() -> {
            release();
            // Captured once, so callbacks from this MediaPlayer keep reaching this view even if
            // PlayerHolder.current changes later.
            BasePlayer p = PlayerHolder.current;
            MediaPlayer mp = player = new MediaPlayer();
            mp.setOnPreparedListener(m -> p.onPrepared());
            mp.setOnCompletionListener(m -> p.onPlayComplete());
            mp.setOnErrorListener((m, what, extra) -> {
                p.onPlayError();
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            });
            mp.setOnInfoListener((m, what, extra) -> {
                // Info codes go to the view unchanged as onBufferUpdate(what, extra).
                p.onBufferUpdate(what, extra);
                return false;
            });
            mp.setOnSeekCompleteListener(m -> p.onSeekComplete(m.getCurrentPosition(), m.getDuration()));
            mp.setOnVideoSizeChangedListener((m, w, h) -> p.onVideoSizeChanged());
            // Runs before setDataSource, so the view enters its preparing state even when the data
            // source then fails and onPlayError follows.
            p.onPrepareStart();
            try {
                mp.setDataSource(url);
                mp.setSurface(surface);
                // prepareAsync returns at once; onPrepared arrives later through the listener set
                // above.
                mp.prepareAsync();
            } catch (Exception e) {
                p.onPlayError();
            }
        });
    }

    static void release() {
        if (player != null) player.release();
        player = null;
    }

    static void setSurface(Surface s) {
        surface = s;
        if (player != null) player.setSurface(s);
    }

    public static void pause() {
        if (player != null) player.pause();
    }

    public static void resume() {
        if (player != null) player.start();
    }

    static void seekTo(long ms) {
        // Milliseconds are narrowed to int for MediaPlayer.seekTo, which holds values up to
        // Integer.MAX_VALUE ms, about 24.8 days.
        if (player != null) player.seekTo((int) ms);
    }
}
