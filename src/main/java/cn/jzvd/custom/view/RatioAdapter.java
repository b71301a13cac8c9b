/*
 * Shows a list of name strings through TextListAdapter and lets the caller move the marked row.
 */
package cn.jzvd.custom.view;

import android.content.Context;

import java.util.List;

public class RatioAdapter extends TextListAdapter {
    public interface RatioSelectListener extends SelectListener {
    }

    public RatioAdapter(Context context, List<String> names, int selectedIndex) {
        super(context, names, selectedIndex, 0);
    }

    /** Moves the mark. */
    public void setSelected(int position) {
        // notifyDataSetChanged rebinds every row, so the old row loses its mark and the new row
        // gains it.
        selectedIndex = position;
        notifyDataSetChanged();
    }
}
