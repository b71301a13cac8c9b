/*
 * Shows episodes as text rows through TextListAdapter, using String.valueOf of each item; cells
 * are itemWidth pixels wide when itemWidth is above 0.
 */
package cn.jzvd.custom.view;

import android.content.Context;

import java.util.List;

public class EpisodeAdapter extends TextListAdapter {
    public interface EpisodeSelectListener extends SelectListener {
    }

    public EpisodeAdapter(Context context, List<?> episodes, int selectedIndex, int itemWidth) {
        super(context, episodes, selectedIndex, itemWidth);
    }
}
