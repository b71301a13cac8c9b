/*
 * Runs the player through start, pause, completion, replay, fullscreen with lock, episode and
 * resolution UI, error retry and network changes. Every step advances simulated time on the main
 * looper, so durations are worked out from the 100 s media and the 500 ms preparation set up in
 * PlayerTestBase. The checks read the player's public state fields, MediaManager.url, the
 * Robolectric shadow toasts and dialogs, and the action lists kept by PlayerExampleActivity. Some
 * tests depend on earlier steps in the same method, for example the map that gets an entry after
 * setUpUi, or the order of reported actions.
 */
package cn.jzvd.example;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.view.OrientationEventListener;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.LinkedHashMap;

import cn.jzvd.R;
import cn.jzvd.core.MediaManager;
import cn.jzvd.custom.view.BelraliaJZVideoPlayerStandard;

import static cn.jzvd.example.PlayerExampleActivity.HD;
import static cn.jzvd.example.PlayerExampleActivity.SD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Playback, controls, fullscreen, lock, network, retry. */
public class PlayerPlaybackTest extends PlayerTestBase {
    /** Taps start, waits ms, checks the state. */
    private void start(long ms, int state) {
        tap(R.id.start_half_lay);
        idle(ms);
        // The state is read after the wait, so a wait of 0 sees the state set directly by the
        // click.
        assertEquals(state, player.playState);
    }

    private static void assertVisibility(int visibility, View... views) {
        for (View v : views) assertEquals(visibility, v.getVisibility());
    }

    @Test
    public void startPauseResumeCompleteReplayNoUrlAndMobileData() {
        // With no time passed, the state is the one set by the tap itself.
        start(0, 1);
        // 0.5 s of preparation leaves about 10.1 s played out of 100 s, so the bar and the time
        // label both read 10.
        idle(10_600);
        assertEquals(10, player.progressSeekBar.getProgress());
        assertEquals("00:10", player.currentTimeText.getText().toString());
        start(0, 5);
        // The remaining 90 s or so is shorter than 91 s, so playback reaches its end before state
        // 6 is checked.
        start(91_000, 6);
        // A tap after the end restarts playback, and 600 ms covers the 500 ms preparation again.
        start(600, 3);

        player.resetState();
        LinkedHashMap<String, String> urls = new LinkedHashMap<>();
        // An empty map leaves the player with no URL, so the tap only shows the no_url toast.
        player.setUpUi(new Object[]{urls}, 0, 0, "None");
        tap(R.id.start_half_lay);
        assertEquals(activity.getString(R.string.no_url), ShadowToast.getTextOfLatestToast());

        network(ConnectivityManager.TYPE_MOBILE);
        // HD goes into the same map already passed to setUpUi, and the next start depends on the
        // player seeing it.
        urls.put("HD", HD);
        // On mobile data the tap opens a confirmation dialog instead of preparing, so the state is
        // still 0 after 600 ms.
        start(600, 0);
        // -1 is DialogInterface.BUTTON_POSITIVE.
        ShadowAlertDialog.getLatestAlertDialog().getButton(-1).performClick();
        idle(600);
        assertTrue(player.mobileDataAllowed);
        assertEquals(3, player.playState);
    }

    @Test
    public void fullscreenLockAndBack() throws Exception {
        // The parent is captured before fullscreen so that the return to it can be checked after
        // back.
        View normalParent = (View) player.getParent(), likeCacheShare = player.findViewById(R.id.like_cache_share);
        play();
        tap(R.id.fullscreen_lay);
        // Fullscreen moves the player into the window's content view.
        assertSame(activity.findViewById(android.R.id.content), player.getParent());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        assertVisibility(View.VISIBLE, player.episodeText, likeCacheShare, player.clarityText);
        assertEquals("HD", player.clarityText.getText().toString());

        tap(R.id.lock_screen);
        assertVisibility(View.GONE, player.topControls, player.bottomControls, player.startButton);
        assertVisibility(View.VISIBLE, player.lockScreen);
        // The listener is fetched by reflection so that a reading can be fed to it directly.
        Field rotation = BelraliaJZVideoPlayerStandard.class.getDeclaredField("orientationListener");
        rotation.setAccessible(true);
        idle(2500);
        ((OrientationEventListener) rotation.get(player)).onOrientationChanged(350);
        assertEquals(2, player.screenState);
        tap(R.id.lock_screen);
        assertVisibility(View.VISIBLE, player.topControls, player.bottomControls, player.startButton);

        tap(R.id.back);
        assertSame(normalParent, player.getParent());
        assertVisibility(View.GONE, player.episodeText, likeCacheShare);
        assertVisibility(View.VISIBLE, player.fullscreenLay);
    }

    @Test
    public void likeCacheNewVideoAndRetry() {
        // These two taps come before playback and produce the first two entries, "0:-1" and
        // "1:-1".
        tap(R.id.like_btn);
        tap(R.id.cache_btn);
        play();
        player.setUpVideo(SD, "Next");
        idle(600);
        assertEquals(SD, MediaManager.url);
        assertEquals(3, player.playState);
        assertEquals("Next", player.titleText.getText().toString());

        // No MediaInfo is registered for this URL, so ShadowMediaPlayer cannot prepare it and the
        // player ends in state 7 with the retry view shown.
        player.setUpVideo("http://127.0.0.1:8/unknown.mp4", "Bad");
        idle(0);
        assertEquals(7, player.playState);
        assertVisibility(View.VISIBLE, player.retryView);
        tap(R.id.parse_error_lay);
        assertVisibility(View.GONE, player.retryView);
        // The retry tap adds the third entry, in order after the like and cache taps.
        assertEquals(Arrays.asList("0:-1", "1:-1", "11:-1"), activity.actions);
    }

    @Test
    public void networkLossSavesPositionAndWifiResumesFromIt() {
        play();
        // play() leaves about 100 ms of playback, so the position is about 20.1 s when the network
        // drops.
        idle(20_000);
        network(-1);
        // Changing the shadow network info is not announced by itself; this broadcast is what
        // reaches the receiver registered in onCreate.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(5_000);
        // The position is stored in the "jzvd_positions" preferences under the URL string.
        long saved = activity.getSharedPreferences("jzvd_positions", 0).getLong(HD, -1);
        assertTrue(saved >= 20_000 && saved < 21_000);
        network(ConnectivityManager.TYPE_WIFI);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // 600 ms covers the 500 ms re-preparation, so playback resumes within a second of the
        // saved position.
        idle(600);
        assertEquals(HD, MediaManager.url);
        long position = player.getCurrentPositionWhenPlaying();
        assertTrue(position >= saved && position < saved + 1000);
    }
}
