/*
 * The favourites screen's side of the presenter link; getContext supplies the Context that model
 * requests need.
 */
package cn.belralia.moviefans.mvp.contract

import android.content.Context
import cn.belralia.moviefans.model.entity.LikeData

interface FavoriteContract {
    interface View {
        fun showToast(message: String?)
        fun showLikeList(list: List<LikeData>)
        fun closePage()
        fun getContext(): Context
    }
}
