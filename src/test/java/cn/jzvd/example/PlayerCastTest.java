/*
 * Robolectric tests of casting from the example player to a local DlnaRenderer. Each test adds a
 * CastDevice named TV for that renderer to the shared castDevices list, and afterwards stops
 * CastManager and the renderer. play, tap, rows, row, await and idle come from PlayerTestBase.
 * Assertions read both the renderer's own uri, state and position and the player's views.
 */
package cn.jzvd.example;

import android.view.View;
import android.widget.SeekBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import cn.jzvd.R;
import cn.jzvd.core.PlayerState;
import cn.jzvd.stub.DlnaRenderer;
import cn.jzvd.upnp.CastManager;
import cn.jzvd.upnp.bean.CastDevice;

import static cn.jzvd.custom.view.BelraliaJZVideoPlayerStandard.castDevices;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Casting to the renderer stand-in, whose videos last 100 s. */
public class PlayerCastTest extends PlayerTestBase {
    private DlnaRenderer tv;

    @Before
    public void startRenderer() throws Exception {
        // With a 100_000 ms video, one unit of seek bar progress is one second, so progress 60
        // means 60000 ms.
        tv = new DlnaRenderer(100_000);
        // castDevices is a static list, so this device is offered to every player built during the
        // test.
        castDevices.add(new CastDevice("TV", tv.controlUrl()));
    }

    @After
    public void stopRenderer() {
        // Stopping the cast first cancels its position poll before the renderer closes.
        CastManager.getInstance().stop();
        tv.stop();
    }

    private void castToTv() throws InterruptedException {
        play();
        tap(R.id.cast_btn);
        // rows() gives the device list as text, here the single name TV.
        assertEquals("TV", rows());
        row(0).performClick();
        // The touch-intercept view shows only after connect has sent SetAVTransportURI and Play
        // and reported success.
        await(() -> player.touchInterceptView.getVisibility() == View.VISIBLE);
        // The renderer must have received PlayerExampleActivity.HD, the URL that was playing when
        // the cast started.
        assertEquals(PlayerExampleActivity.HD, tv.uri);
        assertEquals("PLAYING", tv.state);
    }

    private void assertCastIcon(int drawable) {
        assertEquals(drawable, shadowOf(player.fullPlayIcon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void castFollowsRendererAndSeekBarSeeksIt() throws InterruptedException {
        castToTv();
        SeekBar bar = player.progressSeekBar;
        // The tracking callbacks are called directly to act out a drag; progress 60 on a 100 s
        // video asks the renderer to seek to 60 s.
        player.onStartTrackingTouch(bar);
        bar.setProgress(60);
        player.onStopTrackingTouch(bar);
        // The range up to 62000 ms allows for the renderer playing on between the seek and the
        // check.
        await(() -> tv.position() >= 60_000 && tv.position() < 62_000);
        // Progress is reset by hand, so only the one-second poll can bring it back near 60.
        bar.setProgress(0);
        await(() -> bar.getProgress() >= 60 && bar.getProgress() <= 62);
    }

    @Test
    public void castPauseResumeChangeAndQuit() throws InterruptedException {
        castToTv();
        // cast_start_lay toggles Pause and Play, and the full-screen icon shows the action the
        // next tap will take.
        tap(R.id.cast_start_lay);
        await(() -> tv.state.equals("PAUSED_PLAYBACK"));
        assertCastIcon(R.drawable.belralia_full_play_icon);
        tap(R.id.cast_start_lay);
        await(() -> tv.state.equals("PLAYING"));
        assertCastIcon(R.drawable.belralia_full_pause_icon);
        // change_cast reopens the device list; quit_cast ends the cast.
        tap(R.id.change_cast);
        assertEquals("TV", rows());
        tap(R.id.quit_cast);
        await(() -> tv.state.equals("STOPPED"));
        // After quitting, castState and playState are both 0 and the intercept overlay is gone.
        assertEquals(0, PlayerState.castState);
        assertEquals(0, player.playState);
        assertEquals(View.GONE, player.touchInterceptView.getVisibility());
    }

    @Test
    public void deviceWithoutUrlSendsNothing() throws InterruptedException {
        // Inserted at index 0, so row 0 is the device with a null URL.
        castDevices.add(0, new CastDevice("No URL", null));
        play();
        tap(R.id.cast_btn);
        row(0).performClick();
        // The real sleep gives any background request time to start, then idle runs posted
        // main-thread work, before the test checks that nothing reached the renderer.
        Thread.sleep(300);
        idle(500);
        assertNull(tv.uri);
        assertEquals(0, PlayerState.castState);
        // The selection panel stays open, so another device can still be picked.
        assertEquals(View.VISIBLE, player.selectPanelLay.getVisibility());
    }
}
