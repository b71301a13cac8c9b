/*
 * Opens the player's sliding select panel for resolutions, episodes and share targets, and checks
 * what a choice reports and how the panel closes. Every panel shares the same open and close
 * checks: the layer becomes visible and the panel reaches translationY 0 within 300 ms, then the
 * layer is GONE 300 ms after a choice or an outside touch. Rows are read through the bracketed
 * format that PlayerTestBase.rows builds.
 */
package cn.jzvd.example;

import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;

import java.util.Arrays;

import cn.jzvd.R;
import cn.jzvd.core.MediaManager;
import cn.jzvd.custom.view.DisplayUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Resolution, episode and share panels. */
public class PlayerPanelsTest extends PlayerTestBase {
    private void assertSlidIn() {
        assertEquals(View.VISIBLE, player.selectPanelLay.getVisibility());
        // The 300 ms of looper time covers the slide animation, so the offset is checked only
        // after it has run.
        idle(300);
        assertEquals(0f, player.selectPanel.getTranslationY(), 0f);
    }

    private void assertSlidOut() {
        idle(300);
        assertEquals(View.GONE, player.selectPanelLay.getVisibility());
    }

    @Test
    public void resolutionPanelSwitchesResolutionAndKeepsPosition() {
        play();
        tap(R.id.fullscreen_lay);
        // About 10.1 s has played before the switch: play() leaves 100 ms after the 500 ms
        // preparation, plus 10 s here.
        idle(10_000);
        tap(R.id.clarity);
        assertSlidIn();
        assertEquals("[HD] SD", rows());
        row(1).performClick();
        // 600 ms lets the new URL finish its 500 ms preparation.
        idle(600);
        assertEquals(PlayerExampleActivity.SD, MediaManager.url);
        assertEquals(3, player.playState);
        long position = player.getCurrentPositionWhenPlaying();
        // The new resolution resumes at the old position, about 10.1 s, plus roughly 100 ms played
        // after preparing, so it stays below 11 s.
        assertTrue(position >= 10_000 && position < 11_000);
        assertEquals("SD", player.clarityText.getText().toString());
        assertSlidOut();
    }

    @Test
    public void episodePanelReportsEpisodeAndMovesMark() {
        tap(R.id.fullscreen_lay);
        tap(R.id.episode_text);
        assertSlidIn();
        assertEquals("[1] 2 3", rows());
        // For example, 228 and 27 px give 201 / 4 = 50 px by integer division.
        assertEquals((DisplayUtils.dpToPx(activity, 228) - DisplayUtils.dpToPx(activity, 27)) / 4, row(2).getWidth());
        row(2).performClick();
        // Clicking the third row reports the value 2, its zero-based index.
        assertEquals(Arrays.asList("3:2"), activity.actions);
        // The bracket moves only after the looper runs, so the rows are read after 20 ms.
        idle(20);
        assertEquals("1 2 [3]", rows());
        assertSlidOut();
    }

    @Test
    public void shareTargetsReportOwnPlatformsAndOutsideTapCloses() {
        for (int target : new int[]{R.id.wx_friend, R.id.wx_circle}) {
            tap(R.id.share_btn);
            assertSlidIn();
            player.selectPanel.findViewById(target).performClick();
            assertSlidOut();
        }
        // The loop's order gives the order of the reports: the first target reports 1 and the
        // second reports 2.
        assertEquals(Arrays.asList(1, 2), activity.shares);
        tap(R.id.share_btn);
        assertSlidIn();
        // A down event at (5, 5) lands on the panel layer itself, which the test treats as outside
        // the panel.
        player.selectPanelLay.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertSlidOut();
    }
}
