package cn.jzvd.example;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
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

/** Runs the example host under Robolectric; both resolutions last 100 s and take 500 ms to prepare. */
@RunWith(RobolectricTestRunner.class)
public abstract class PlayerTestBase {
    ActivityController<PlayerExampleActivity> controller;
    PlayerExampleActivity activity;
    BelraliaJZVideoPlayerStandard player;

    @Before
    public void setUp() {
        PlayerState.lockState = PlayerState.castState = 0;
        BelraliaJZVideoPlayerStandard.castDevices.clear();
        BelraliaJZVideoPlayerStandard.episodeIndex = 0;
        for (String url : new String[]{PlayerExampleActivity.HD, PlayerExampleActivity.SD}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(100_000, 500));
        }
        network(ConnectivityManager.TYPE_WIFI);
        controller = Robolectric.buildActivity(PlayerExampleActivity.class).setup();
        activity = controller.get();
        player = activity.player;
    }

    @After
    public void tearDown() {
        player.releaseMedia();
        controller.pause().stop().destroy();
    }

    /** -1: no network. */
    void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    void tap(int id) {
        player.findViewById(id).performClick();
        idle(0);
    }

    void play() {
        tap(R.id.start_half_lay);
        idle(600);
    }

    /** Waits for work on other threads (the renderer, CastManager), running the main looper meanwhile. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    TextView row(int i) {
        RecyclerView list = player.selectPanel.findViewById(R.id.recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 600);
        return (TextView) list.getChildAt(i);
    }
}
