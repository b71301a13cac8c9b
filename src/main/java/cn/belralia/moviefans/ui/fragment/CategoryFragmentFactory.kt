/*
 * Packs a category's name, id, tab index and sub-category names into arguments for a new
 * CategoryFragment. That fragment shows the name above the sub-categories, one per line.
 */
package cn.belralia.moviefans.ui.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.belralia.junecore.utils.DensityUtils

object CategoryFragmentFactory {

    /** The page of the category [name] (id [id], tab [index] among the categories) with its sub-categories. */
    fun newInstance(categories: ArrayList<String>, index: Int, name: String, id: Int): Fragment {
        // Values go into arguments rather than fields, so the framework can recreate the fragment
        // with them.
        val args = Bundle()
        args.putStringArrayList("categories", categories)
        args.putInt("index", index)
        args.putString("name", name)
        args.putInt("id", id)
        val fragment = CategoryFragment()
        fragment.arguments = args
        return fragment
    }
}

class CategoryFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val page = TextView(context)
        page.setPadding(DensityUtils.dp2px(16f), DensityUtils.dp2px(16f), DensityUtils.dp2px(16f), 0)
        // The !! assertions mean a fragment made without newInstance throws here; index and id are
        // stored but never read by this view.
        page.text = arguments!!.getString("name") + "\n\n" + arguments!!.getStringArrayList("categories")!!.joinToString("\n")
        return page
    }
}
