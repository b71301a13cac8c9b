/*
 * Sets insets on grid cells so that every gap between them has the same width, even though each
 * column takes a different share of the spacing.
 */
package cn.jzvd.custom.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** Even gaps between grid cells (and around them with includeEdge). */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int spanCount, spacing;
    private final boolean includeEdge;

    public GridSpacingDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect out, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view), column = position % spanCount;
        // Each column takes a fraction of spacing; with spanCount 3 and spacing 30, column 1 gets
        // left 10 and right 20.
        int left = column * spacing / spanCount, right = (column + 1) * spacing / spanCount;
        // Without includeEdge, right becomes spacing - right and only rows after the first get a
        // top inset. In that case columns 0, 1 and 2 get left/right of 0/20, 10/10 and 20/0, so
        // each gap adds up to 30.
        out.set(includeEdge ? spacing - left : left, (position < spanCount) == includeEdge ? spacing : 0,
                includeEdge ? right : spacing - right, includeEdge ? spacing : 0);
    }
}
