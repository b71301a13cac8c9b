/*
 * Builds each tab as a centred TextView in code, with no layout file, and styles it from the three
 * settings the setters store. The setters do not notify the adapter, so a change to a mode or to
 * the current position shows only after a rebind. A click reports the holder's position to the
 * listener.
 */
package cn.belralia.moviefans.ui.adapter

import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import cn.belralia.junecore.utils.DensityUtils
import cn.belralia.moviefans.R

/**
 * The home page's row of tab titles. Colour mode 0 gives light titles for the transparent toolbar, 1 dark ones for
 * the white toolbar; tab mode 0 underlines the current tab in white, 1 in dark grey.
 */
class TabItemAdapter(private val titles: List<String>) : RecyclerView.Adapter<TabItemAdapter.Holder>() {

    private var colorMode = 0
    private var tabMode = 0
    /**
     * Starts at the first tab. Only setCurrentPosition moves it, so clicks alone do not change the
     * highlight.
     */
    private var currentPosition = 0
    private var onItemClick: ((Int) -> Unit)? = null

    fun setColorMode(mode: Int) {
        colorMode = mode
    }

    fun setTabMode(mode: Int) {
        tabMode = mode
    }

    fun setCurrentPosition(position: Int) {
        currentPosition = position
    }

    fun setOnItemClick(listener: (Int) -> Unit) {
        onItemClick = listener
    }

    override fun getItemCount() = titles.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val tab = TextView(parent.context)
        // Wraps its text in width and fills the list's height, so every tab is as tall as the row.
        tab.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
        tab.gravity = Gravity.CENTER
        tab.textSize = 16f
        tab.setPadding(DensityUtils.dp2px(12f), 0, DensityUtils.dp2px(12f), 0)
        return Holder(tab)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val tab = holder.itemView as TextView
        tab.text = titles[position]
        tab.setTextColor(tab.resources.getColor(if (colorMode == 0) R.color.cffffff else R.color.c222222))
        val current = position == currentPosition
        tab.typeface = if (current) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
        // Left null for the other tabs, which clears an underline left behind by a recycled
        // holder.
        var marker: GradientDrawable? = null
        if (current) {
            marker = GradientDrawable()
            marker.setColor(tab.resources.getColor(if (tabMode == 0) R.color.cffffff else R.color.c222222))
            // The size gives the marker intrinsic bounds of 20 by 3 dp, which
            // setCompoundDrawablesWithIntrinsicBounds uses to draw it under the text.
            marker.setSize(DensityUtils.dp2px(20f), DensityUtils.dp2px(3f))
        }
        tab.setCompoundDrawablesWithIntrinsicBounds(null, null, null, marker)
        // adapterPosition is read when the click happens, not when the tab is bound.
        tab.setOnClickListener { onItemClick?.invoke(holder.adapterPosition) }
    }

    class Holder(tab: TextView) : RecyclerView.ViewHolder(tab)
}
