/*
 * Base activity that sets the layout and then calls initPresenter and initView, in that order,
 * during onCreate. It also offers helpers for the status bar, the stored login and a cancel/OK
 * dialog.
 */
package cn.belralia.moviefans.app

import android.app.AlertDialog
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.view.View
import cn.belralia.moviefans.R
import cn.belralia.moviefans.model.entity.User

abstract class BaseActivity<P> : FragmentActivity() {

    /**
     * Null until a subclass's initPresenter assigns it.
     */
    var mPresenter: P? = null

    abstract fun getLayoutId(savedInstanceState: Bundle?): Int

    abstract fun initPresenter()

    abstract fun initView(savedInstanceState: Bundle?)

    /**
     * Empty by default, and onCreate does not call it.
     */
    open fun loadData() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout comes first so that initView can find its views.
        setContentView(getLayoutId(savedInstanceState))
        initPresenter()
        initView(savedInstanceState)
    }

    /**
     * Lays the page out under the status bar and colours the bar (-1 white, 0 transparent), with dark or light
     * icons.
     */
    fun setupToolbar(statusBarColor: Int, darkIcons: Boolean) {
        window.statusBarColor = statusBarColor
        // The light-status-bar flag is what gives dark icons; when darkIcons is false it is left
        // out, so the icons stay light.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                if (darkIcons) View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR else 0
    }

    fun checkLogin(onUser: (User) -> Unit, onNoUser: () -> Unit) {
        // Reads the token written by User.save; a missing token means no user.
        val user = User.load(this)
        if (user != null) onUser(user) else onNoUser()
    }

    fun showConfirmDialog(title: String, message: String, onConfirm: () -> Unit) {
        AlertDialog.Builder(this).setTitle(title).setMessage(message)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(android.R.string.ok) { _, _ -> onConfirm() }
                .show()
    }
}
