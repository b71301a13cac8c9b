/*
 * Checks the login form locally and sends account and password as a form to the login path. On
 * success it stores the returned token and closes.
 */
package cn.belralia.moviefans.ui.activity

import android.app.Activity
import android.os.Bundle
import android.widget.Toast
import cn.belralia.moviefans.R
import cn.belralia.moviefans.model.entity.User
import cn.belralia.moviefans.mvp.model.Api
import kotlinx.android.synthetic.main.activity_login.*

/** Logs in with account and password; the backend's token is kept for BaseActivity.checkLogin. */
class LoginActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        loginBtn.setOnClickListener {
            // Only the account is trimmed; the password is sent exactly as typed.
            val name = account.text.toString().trim()
            val pass = password.text.toString()
            if (name.isEmpty() || pass.isEmpty()) {
                showToast(getString(R.string.login_empty))
            } else {
                // A reply without a token field fails in the parser and shows as a toast, like any
                // server error.
                Api.request(this, "login", null, mapOf("account" to name, "password" to pass), { it.getString("token") }, ::showToast) { token ->
                    User(token).save(this)
                    finish()
                }
            }
        }
    }

    private fun showToast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }
}
