/*
 * Robolectric tests of the likes screen, driven through the real UI: opening it from the home
 * page, logging in, edit mode and deleting. Each test gets a BackendStub, which is closed after
 * the test, and the activities reach it through their normal requests. waitUntil runs the main
 * looper until those answers arrive. The demo account with password 123456 has four liked titles
 * in a fixed order, which the assertions depend on.
 */
package cn.belralia.moviefans

import android.content.DialogInterface
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import cn.belralia.moviefans.ui.activity.FavoriteActivity
import cn.belralia.moviefans.ui.activity.LoginActivity
import cn.belralia.moviefans.ui.activity.MainActivity
import kotlinx.android.synthetic.main.activity_favorite.*
import kotlinx.android.synthetic.main.activity_main.*
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import stubs.BackendStub

@RunWith(RobolectricTestRunner::class)
class FavoriteActivityTest {

    private val backend = BackendStub()

    @After
    fun stopBackend() {
        backend.close()
    }

    /** Opens "my likes" from the home page, as a user does. */
    private fun openLikes(): FavoriteActivity {
        // setupActivity takes MainActivity through create, start and resume.
        val main = Robolectric.setupActivity(MainActivity::class.java)
        main.mineLike.performClick()
        // The click only records the intent; the test builds FavoriteActivity from that intent, so
        // any extras reach it.
        val intent = shadowOf(main).nextStartedActivity
        return Robolectric.buildActivity(FavoriteActivity::class.java, intent).setup().get()
    }

    private fun openLoggedIn(): FavoriteActivity {
        val login = logIn("demo", "123456")
        // LoginActivity finishes once login succeeds, so this waits for the backend's answer to be
        // handled.
        waitUntil { login.isFinishing }
        val likes = openLikes()
        // Four rows are the demo account's likes; waiting for that count makes sure the list has
        // loaded and been laid out.
        waitUntil { likes.recyclerView.childCount == 4 }
        return likes
    }

    /**
     * Reads only the rows currently attached as children, so only rows that have been laid out
     * count.
     */
    private fun titles(likes: FavoriteActivity) = likes.recyclerView.rows().map { it.findViewById<TextView>(R.id.title)!!.text.toString() }

    private fun checks(likes: FavoriteActivity) = likes.recyclerView.rows().map { it.findViewById<CheckBox>(R.id.check)!! }

    @Test
    fun loggedOutSeesEmptyViewAndLoggedInSeesOwnLikes() {
        val loggedOut = openLikes()
        // With no logged-in user, the empty view shows and the edit control on the right is
        // hidden.
        assertEquals(View.VISIBLE, loggedOut.noDataView.visibility)
        assertEquals(View.GONE, loggedOut.right_lay.visibility)

        // An empty field or a wrong password keeps the log-in screen with a message.
        assertFalse(logIn("demo", "").isFinishing)
        // Checked straight away with no wait, because the empty-field message appears without any
        // request.
        assertEquals(loggedOut.getString(R.string.login_empty), ShadowToast.getTextOfLatestToast())
        val wrong = logIn("demo", "nope")
        // The wrong-password message comes from the backend's reply, so the test waits for it
        // before checking that the screen stays open.
        waitUntil { ShadowToast.getTextOfLatestToast() == "Wrong account or password" }
        assertFalse(wrong.isFinishing)

        val likes = openLoggedIn()
        // The titles come in the order the backend returns them for this account.
        assertEquals(listOf("The Long Road", "Night Train", "Blue Harbour", "Paper Moon Kids"), titles(likes))
        assertEquals(View.GONE, likes.noDataView.visibility)
        assertEquals(View.VISIBLE, likes.right_lay.visibility)
    }

    @Test
    fun editModeSelectsAndClearsAll() {
        val likes = openLoggedIn()
        // right_lay switches edit mode on; the checkboxes appear over the next frames, hence the
        // wait.
        likes.right_lay.performClick()
        waitUntil { checks(likes).all { it.visibility == View.VISIBLE } }
        // In edit mode the toolbar's right title becomes Cancel and the bottom select bar shows.
        assertEquals(likes.getString(R.string.cancel), likes.toolbar_right_title2.text.toString())
        assertEquals(View.VISIBLE, likes.selectLay.visibility)

        // select_all toggles: the first tap checks every row, the second clears them all, and the
        // delete button counts the checked rows each time.
        likes.select_all.performClick()
        waitUntil { checks(likes).all { it.isChecked } }
        assertEquals("Delete (4)", likes.delete_btn.text.toString())
        likes.select_all.performClick()
        waitUntil { checks(likes).none { it.isChecked } }
        assertEquals("Delete (0)", likes.delete_btn.text.toString())
    }

    @Test
    fun deletesCheckedRowsThenOneRowThenAsksToLogIn() {
        val likes = openLoggedIn()
        likes.right_lay.performClick()
        waitUntil { checks(likes).all { it.visibility == View.VISIBLE } }
        // Rows 0 and 2 are The Long Road and Blue Harbour, so Night Train and Paper Moon Kids
        // remain after the delete.
        checks(likes)[0].performClick()
        checks(likes)[2].performClick()
        assertEquals("Delete (2)", likes.delete_btn.text.toString())
        likes.delete_btn.performClick()
        waitUntil { likes.recyclerView.childCount == 2 }
        assertEquals(listOf("Night Train", "Paper Moon Kids"), titles(likes))
        // After a batch delete, the screen leaves edit mode and hides the select bar.
        assertFalse(likes.adapter!!.isEditMode())
        assertEquals(View.GONE, likes.selectLay.visibility)

        // A row's delete control asks first.
        likes.recyclerView.getChildAt(0).findViewById<View>(R.id.delete)!!.performClick()
        // The row's delete removes nothing until the dialog's positive button is pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { likes.recyclerView.childCount == 1 }
        assertEquals(listOf("Paper Moon Kids"), titles(likes))

        // Logged out, deleting opens the log-in screen.
        likes.getSharedPreferences("user", 0).edit().clear().commit()
        // The user preferences were just cleared with commit, which writes synchronously, so this
        // confirmed delete runs with no one logged in.
        likes.recyclerView.getChildAt(0).findViewById<View>(R.id.delete)!!.performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // peek leaves the intent in the queue, so nextStartedActivity can still read it in the
        // assertion.
        waitUntil { shadowOf(likes).peekNextStartedActivity() != null }
        assertEquals(LoginActivity::class.java.name, shadowOf(likes).nextStartedActivity.component!!.className)
    }
}
