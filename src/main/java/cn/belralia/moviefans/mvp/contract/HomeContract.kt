/*
 * The home screen's side of the presenter link; getViewContext feeds model requests.
 */
package cn.belralia.moviefans.mvp.contract

import android.content.Context

interface HomeContract {
    interface View {
        fun showLoading()
        fun showMessage(message: String)
        fun getViewContext(): Context
    }
}
