/*
 * Loads and deletes likes through Api with the given Authorization value; the callbacks arrive on
 * the main thread.
 */
package cn.belralia.moviefans.mvp.model

import android.content.Context
import cn.belralia.moviefans.model.entity.LikeData

class FavoriteModel {

    fun loadLikes(context: Context, auth: String, onError: (String) -> Unit, onResult: (List<LikeData>) -> Unit) {
        // Each element of data becomes a LikeData with selected left at 0, so a fresh list starts
        // unchecked.
        Api.request(context, "likes", auth, null, { json ->
            val data = json.getJSONArray("data")
            (0 until data.length()).map { data.getJSONObject(it).let { like -> LikeData(like.getInt("id"), like.getString("title")) } }
        }, onError, onResult)
    }

    /** [ids] is comma-separated; [type] 1 is videos. */
    fun deleteLikes(context: Context, type: Int, ids: String, auth: String, onError: (String) -> Unit, onDone: () -> Unit) {
        // The reply body is ignored; only success or failure matters.
        Api.request(context, "likes/delete", auth, mapOf("type" to type, "ids" to ids), {}, onError, { onDone() })
    }
}
