package cn.belralia.moviefans.model.entity

import android.content.Context

/** The logged-in user, kept by LoginActivity until the app's data is cleared. */
class User(val account: String, val token: String) {

    fun save(context: Context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString("account", account).putString("token", token).apply()
    }

    companion object {
        private const val PREFS = "user"

        fun load(context: Context): User? {
            val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            val token = prefs.getString("token", null) ?: return null
            return User(prefs.getString("account", "")!!, token)
        }
    }
}
