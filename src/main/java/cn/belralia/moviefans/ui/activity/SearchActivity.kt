/*
 * Shows the search layout only; no views are wired and no data is loaded.
 */
package cn.belralia.moviefans.ui.activity

import android.app.Activity
import android.os.Bundle
import cn.belralia.moviefans.R

class SearchActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
    }
}
