package cn.jzvd.example;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

import cn.jzvd.R;
import cn.jzvd.core.MediaManager;
import cn.jzvd.custom.view.DisplayUtils;

import static cn.jzvd.example.PlayerExampleActivity.SD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Issue 6: resolution, episode and share panels. */
public class PlayerPanelsTest extends PlayerTestBase {
    private void assertSlidIn() {
        assertEquals(View.VISIBLE, player.selectPanelLay.getVisibility());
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
        idle(10_000);
        tap(R.id.clarity);
        assertSlidIn();
        assertEquals("HD", row(0).getText().toString());
        assertTrue(row(0).isSelected());
        assertEquals("SD", row(1).getText().toString());
        assertFalse(row(1).isSelected());
        row(1).performClick();
        idle(600);
        assertEquals(SD, MediaManager.url);
        assertEquals(1, player.urlIndex);
        assertEquals(3, player.playState);
        long position = player.getCurrentPositionWhenPlaying();
        assertTrue(position >= 10_000 && position < 11_000);
        assertEquals("SD", player.clarityText.getText().toString());
        assertSlidOut();
    }

    @Test
    public void episodePanelReportsEpisodeAndMovesMark() {
        tap(R.id.fullscreen_lay);
        tap(R.id.episode_text);
        assertSlidIn();
        assertEquals("3", row(2).getText().toString());
        assertTrue(row(0).isSelected());
        int width = (DisplayUtils.dpToPx(activity, 228) - DisplayUtils.dpToPx(activity, 27)) / 4;
        assertEquals(width, row(2).getLayoutParams().width);
        row(2).performClick();
        assertEquals(Collections.singletonList("3:2"), activity.actions);
        idle(20);
        assertTrue(row(2).isSelected());
        assertFalse(row(0).isSelected());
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
        assertEquals(Arrays.asList(1, 2), activity.shares);

        tap(R.id.share_btn);
        assertSlidIn();
        long now = SystemClock.uptimeMillis();
        player.selectPanelLay.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertSlidOut();
    }
}
