/*
 * Persists the login token in a private shared-preferences file. load gives null when no token has
 * been saved, which checkLogin reads as logged out.
 */
package cn.belralia.moviefans.model.entity

import android.content.Context

/** The logged-in user, kept by LoginActivity until the app's data is cleared. */
class User(val token: String) {

    fun save(context: Context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("token", token).apply()
    }

    companion object {
        private const val PREFS = "user"

        fun load(context: Context): User? {
            return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("token", null)?.let { User(it) }
        }
    }
}
