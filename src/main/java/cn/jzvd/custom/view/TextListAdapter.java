/*
 * Binds any list to RecyclerView rows inflated from one text layout, marks the row at
 * selectedIndex as selected, and reports taps to an optional SelectListener. Subclasses only pass
 * in their list and width; RatioAdapter also moves selectedIndex. Each row's text is
 * String.valueOf of its item, so items can be strings or objects with a useful toString.
 */
package cn.jzvd.custom.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import cn.jzvd.R;

/** Rows (cells of itemWidth px) of item texts, selectedIndex marked; a tap reports its position. */
public class TextListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public interface SelectListener {
        void onSelect(int position);
    }

    private final Context context;
    private final List<?> items;
    /**
     * 0 or less keeps the layout's own width; a value above 0 sets every row to that many pixels.
     */
    private final int itemWidth;
    /**
     * Public and never clamped; a value outside the list marks no row.
     */
    public int selectedIndex;
    private SelectListener selectListener;

    TextListAdapter(Context context, List<?> items, int selectedIndex, int itemWidth) {
        this.context = context;
        this.items = items;
        this.selectedIndex = selectedIndex;
        this.itemWidth = itemWidth;
    }

    public void setSelectListener(SelectListener listener) {
        selectListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.belralia_item_text, parent, false);
        // Applied to the inflated params before the holder is returned; inflating with
        // attachToRoot false gives the view its params from parent.
        if (itemWidth > 0) view.getLayoutParams().width = itemWidth;
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The layout's root is cast to TextView, so belralia_item_text must have a TextView as its
        // root.
        TextView text = (TextView) holder.itemView;
        text.setText(String.valueOf(items.get(position)));
        // setSelected lets a selector drawable or colour in the layout show the mark.
        text.setSelected(position == selectedIndex);
        text.setOnClickListener(v -> {
            // getAdapterPosition is read at tap time, so the reported position stays correct after
            // rows move; with no listener set, a tap does nothing.
            if (selectListener != null) selectListener.onSelect(holder.getAdapterPosition());
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
