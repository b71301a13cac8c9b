/*
 * Hosts the home layout with no presenter and exposes its status-bar helpers publicly.
 */
package cn.belralia.moviefans.ui.activity

import android.os.Bundle
import cn.belralia.moviefans.R
import cn.belralia.moviefans.app.BaseActivity
import kotlinx.android.synthetic.main.activity_main.*
import org.jetbrains.anko.startActivity

/** The start: the home page, and the way to "my likes". */
class MainActivity : BaseActivity<Any>() {

    override fun getLayoutId(savedInstanceState: Bundle?) = R.layout.activity_main

    override fun initPresenter() {}

    override fun initView(savedInstanceState: Bundle?) {
        mineLike.setOnClickListener { startActivity<FavoriteActivity>() }
    }

    fun setStatusBarStyle(color: Int, darkIcons: Boolean) {
        setupToolbar(color, darkIcons)
    }

    fun getStatusBarHeight(): Int {
        // Looks the height up in the platform's own dimension resources. An id of 0 means the name
        // is absent, giving a height of 0.
        val id = resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) resources.getDimensionPixelSize(id) else 0
    }
}
