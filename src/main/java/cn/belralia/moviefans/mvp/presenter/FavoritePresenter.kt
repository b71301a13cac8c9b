/*
 * Connects the favourites view to FavoriteModel. Errors go to showToast and results go straight to
 * the view, with no state kept between calls.
 */
package cn.belralia.moviefans.mvp.presenter

import cn.belralia.moviefans.mvp.contract.FavoriteContract
import cn.belralia.moviefans.mvp.model.FavoriteModel

class FavoritePresenter(private val model: FavoriteModel, private val view: FavoriteContract.View) {

    fun refreshLikes(auth: String) {
        // deleteLikes reuses the same auth for its reload.
        model.loadLikes(view.getContext(), auth, view::showToast, view::showLikeList)
    }

    /** Once the backend has deleted them, the list is fetched again so the deleted rows go. */
    fun deleteLikes(type: Int, ids: String, auth: String) {
        model.deleteLikes(view.getContext(), type, ids, auth, view::showToast) { refreshLikes(auth) }
    }
}
