/*
 * Gives each test a freshly created PlayerExampleActivity and its player, with Wi-Fi active and
 * both example URLs playable by ShadowMediaPlayer. Static player state is reset before each build,
 * and media is released and the activity destroyed after each test. All timing is simulated by
 * idling the main looper, so waits are exact in looper time. The helpers tap views by id, start
 * playback past the preparation, read the select panel's rows, and poll conditions set by threads
 * outside the looper.
 */
package cn.jzvd.example;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import cn.jzvd.R;
import cn.jzvd.core.PlayerState;
import cn.jzvd.custom.view.BelraliaJZVideoPlayerStandard;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The example host under Robolectric, on Wi-Fi; both resolutions last 100 s and prepare in 500 ms. */
@RunWith(RobolectricTestRunner.class)
public abstract class PlayerTestBase {
    ActivityController<PlayerExampleActivity> controller;
    PlayerExampleActivity activity;
    BelraliaJZVideoPlayerStandard player;

    @Before
    public void setUp() {
        // lockState, castState and castDevices are static and outlive a test, so they are reset
        // before the activity reads them.
        PlayerState.lockState = PlayerState.castState = 0;
        BelraliaJZVideoPlayerStandard.castDevices.clear();
        for (String url : new String[]{PlayerExampleActivity.HD, PlayerExampleActivity.SD}) {
            // Media info is keyed by the exact URL string, so any other URL cannot be prepared.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(100_000, 500));
        }
        // The network is set before the activity is built, so onCreate and the first start already
        // see Wi-Fi.
        network(ConnectivityManager.TYPE_WIFI);
        // setup() runs create, start, post-create, resume and makes the activity visible.
        controller = Robolectric.buildActivity(PlayerExampleActivity.class).setup();
        activity = controller.get();
        player = activity.player;
    }

    @After
    public void tearDown() {
        // The player's media is released first; destroy() then runs onDestroy, which unregisters
        // the receiver and stops the timer and listener.
        player.releaseMedia();
        controller.pause().stop().destroy();
    }

    /** type -1: no network. */
    static void network(int type) {
        // A null active network info means no connection at all.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                        NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    static void idle(long ms) {
        // Advances the main looper clock by ms and runs every task due by then; idle(0) runs only
        // tasks that are already due.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** Waits for other threads (renderer, CastManager), running the main looper meanwhile. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 100 polls of 50 ms each, about 5 s of real time, before the final assertion
        // fails.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            // idle(0) lets callbacks that the other thread posted to the main looper run between
            // polls.
            idle(0);
        }
        assertTrue(condition.getAsBoolean());
    }

    void tap(int id) {
        player.findViewById(id).performClick();
        // Runs whatever the click posted to the looper, so callers can check results right away.
        idle(0);
    }

    void play() {
        tap(R.id.start_half_lay);
        // 600 ms covers the 500 ms preparation and leaves about 100 ms of playback.
        idle(600);
    }

    View row(int i) {
        // getChildAt returns null past the last child, which is what ends the loop in rows().
        return ((RecyclerView) player.selectPanel.findViewById(R.id.recycler_view)).getChildAt(i);
    }

    /** The open panel's rows, the marked one in brackets. */
    String rows() {
        StringBuilder b = new StringBuilder();
        for (int i = 0; row(i) != null; i++) {
            TextView t = (TextView) row(i);
            // For example, three rows with the first selected give "[1] 2 3" once the trailing
            // space is trimmed.
            b.append(t.isSelected() ? "[" + t.getText() + "] " : t.getText() + " ");
        }
        return b.toString().trim();
    }
}
