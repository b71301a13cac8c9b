/*
 * Shows a fixed list of LikeData. setEditMode only stores the flag, so rows change once they are
 * bound again. Checking a row writes straight into its item's selected field and then tells the
 * selection listener.
 */
package cn.belralia.moviefans.ui.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import cn.belralia.moviefans.R
import cn.belralia.moviefans.model.entity.LikeData
import kotlinx.android.synthetic.main.item_like.view.*

/** Rows of liked videos: a check box in edit mode, a delete control out of it. */
class FavoriteAdapter(private val list: List<LikeData>) : RecyclerView.Adapter<FavoriteAdapter.Holder>() {

    // Read at bind time, so rows already on screen keep their old look until they are rebound.
    private var editMode = false
    private var onDelete: ((Int) -> Unit)? = null
    private var onSelectionChanged: (() -> Unit)? = null

    fun setOnDeleteListener(listener: (Int) -> Unit) {
        onDelete = listener
    }

    fun setOnSelectionChanged(listener: () -> Unit) {
        onSelectionChanged = listener
    }

    fun setEditMode(edit: Boolean) {
        editMode = edit
    }

    fun isEditMode() = editMode

    override fun getItemCount() = list.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_like, parent, false))

    // The listeners are replaced on every bind, so a recycled row always acts on its current item.
    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = list[position]
        val row = holder.itemView
        row.title.text = item.title
        row.check.visibility = if (editMode) View.VISIBLE else View.GONE
        row.delete.visibility = if (editMode) View.GONE else View.VISIBLE
        // A click has already toggled the box when the listener runs, so isChecked there is the
        // new state.
        row.check.isChecked = item.selected == 1
        row.check.setOnClickListener {
            item.selected = if (row.check.isChecked) 1 else 0
            onSelectionChanged?.invoke()
        }
        // Hands back the item's id, not its position.
        row.delete.setOnClickListener { onDelete?.invoke(item.id) }
    }

    class Holder(row: View) : RecyclerView.ViewHolder(row)
}
