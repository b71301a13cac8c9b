/*
 * Puts one BelraliaJZVideoPlayerStandard at full width and 220 dp high, and gives it two
 * resolution URLs, a title and three episode labels. It keeps whatever the player's static
 * listeners report in two public lists that the tests read back. Back presses go to the player
 * first. onDestroy undoes the receiver, the timer and the orientation listener before the activity
 * goes away.
 */
package cn.jzvd.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import cn.jzvd.custom.view.BelraliaJZVideoPlayerStandard;
import cn.jzvd.custom.view.DisplayUtils;

/** The player library's example host: one player with two resolutions, a title and three episodes. */
public class PlayerExampleActivity extends Activity {
    /**
     * PlayerTestBase registers media info for these exact strings with ShadowMediaPlayer, so
     * renaming them there or here alone leaves the player unable to prepare them.
     */
    public static final String HD = "http://127.0.0.1:8/hd.mp4", SD = "http://127.0.0.1:8/sd.mp4";
    public BelraliaJZVideoPlayerStandard player;
    /** What the listeners reported: "type:value" actions and share platforms. */
    public final List<String> actions = new ArrayList<>();
    public final List<Integer> shares = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        player = new BelraliaJZVideoPlayerStandard(this);
        // A width of -1 is MATCH_PARENT.
        root.addView(player, new FrameLayout.LayoutParams(-1, DisplayUtils.dpToPx(this, 220)));
        setContentView(root);
        // Insertion order matters: the panel lists HD before SD, which the tests read as "[HD]
        // SD".
        LinkedHashMap<String, String> resolutions = new LinkedHashMap<>();
        resolutions.put("HD", HD);
        resolutions.put("SD", SD);
        player.setUpUi(new Object[]{resolutions}, 0, 0, "Example", new ArrayList<>(Arrays.asList("1", "2", "3")));
        player.registerNetworkReceiver(this);
        // Both listeners are static fields, so each new activity replaces the previous instance's
        // lambdas and later reports land in this instance's lists.
        BelraliaJZVideoPlayerStandard.actionListener = (type, value) -> actions.add(type + ":" + value);
        BelraliaJZVideoPlayerStandard.shareListener = shares::add;
    }

    @Override
    public void onBackPressed() {
        if (!player.backPress()) super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // This undoes the registration made in onCreate with the same activity.
        player.unregisterNetworkReceiver(this);
        player.stopSpeedTimer();
        player.stopOrientationListener();
        super.onDestroy();
    }
}
