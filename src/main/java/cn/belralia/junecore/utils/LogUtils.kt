/*
 * Sends a message to the Android debug log under a tag.
 */
package cn.belralia.junecore.utils

import android.util.Log

object LogUtils {
    fun log(tag: String, msg: String) {
        Log.d(tag, msg)
    }
}
