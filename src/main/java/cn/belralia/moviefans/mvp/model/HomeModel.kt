/*
 * Fetches the home page categories without authorization and turns each one into a TypeData.
 */
package cn.belralia.moviefans.mvp.model

import android.content.Context
import cn.belralia.moviefans.model.entity.TypeData

class HomeModel {

    fun loadTypes(context: Context, onError: (String) -> Unit, onResult: (List<TypeData>) -> Unit) {
        Api.request(context, "categories", null, null, { json ->
            val data = json.getJSONArray("data")
            (0 until data.length()).map { i ->
                val type = data.getJSONObject(i)
                // A category missing its categories array throws, which Api turns into onError for
                // the whole list.
                val subs = type.getJSONArray("categories")
                TypeData(type.getInt("id"), type.getString("name"), ArrayList((0 until subs.length()).map { subs.getString(it) }))
            }
        }, onError, onResult)
    }
}
