/*
 * Shared helpers for the Robolectric tests: a polling wait on the main looper, the attached rows
 * of a RecyclerView, and logging in through the real LoginActivity.
 */
package cn.belralia.moviefans

import android.os.Looper
import android.support.v7.widget.RecyclerView
import cn.belralia.moviefans.ui.activity.LoginActivity
import kotlinx.android.synthetic.main.activity_login.*
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Lets the main thread run (frames, posted answers from the backend) until [check] holds. */
fun waitUntil(check: () -> Boolean) {
    // 300 rounds of 20 ms looper time plus a 10 ms real sleep give about 6 s of looper time and 3
    // s of wall time to work on other threads, such as the backend's.
    repeat(300) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        // check runs after each idle, so even a condition that is already true costs one 20 ms
        // idle.
        if (check()) return
        Thread.sleep(10)
    }
    throw AssertionError("timed out")
}

/**
 * Returns only the children currently laid out, not every adapter item.
 */
fun RecyclerView.rows() = (0 until childCount).map { getChildAt(it) }

/** Logs in through LoginActivity as a user would. */
fun logIn(account: String, password: String): LoginActivity {
    val login = Robolectric.setupActivity(LoginActivity::class.java)
    login.account.setText(account)
    login.password.setText(password)
    // Returns right after the click, so callers wait for the outcome themselves.
    login.loginBtn.performClick()
    return login
}
