/*
 * Inflates the recommend layout for the pager without attaching it, as the framework attaches
 * fragment views itself.
 */
package cn.belralia.moviefans.ui.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import cn.belralia.moviefans.R

/** The home page's first page. */
class RecommendFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_recommend, container, false)
    }
}
