/*
 * Passes home categories from HomeModel to a callback given by the caller, using the view for
 * context and messages.
 */
package cn.belralia.moviefans.mvp.presenter

import cn.belralia.moviefans.model.entity.TypeData
import cn.belralia.moviefans.mvp.contract.HomeContract
import cn.belralia.moviefans.mvp.model.HomeModel

class HomePresenter(private val model: HomeModel, private val view: HomeContract.View) {

    /** Hands the categories to [callback]; when they can't be had, a message shows and the list is empty. */
    fun loadTypeData(callback: (List<TypeData>) -> Unit) {
        model.loadTypes(view.getViewContext(), { message ->
            view.showMessage(message)
            // This way the callback runs exactly once, whether the request succeeds or fails.
            callback(emptyList())
        }, callback)
    }
}
