/*
 * Exercises the profile screen against the stub server for a freshly logged-in user. Each test
 * creates an account through TestSupport.loginNewUser, opens a fully set-up ProfileActivity,
 * clicks its views or the latest alert dialog, and waits for the toast whose text matches a string
 * resource. Results are checked on screen and also through AuthStore and direct AppApi calls.
 * reset() clears the stored auth after each test, so the next test starts logged out.
 */
package com.zaltedor.app

import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    private val ctx get() = TestSupport.context
    /**
     * Fetched through AuthStore.get on each access.
     */
    private val auth get() = AuthStore.get(ctx)

    @After
    fun reset() = auth.clear()

    private fun open() = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
    /**
     * Polls instead of checking once, because the toast follows the server's answer.
     */
    private fun toastIs(res: Int) = TestSupport.waitFor { ShadowToast.getTextOfLatestToast() == ctx.getString(res) }

    @Test
    fun showsTheAccountSavesANameAndRefusesABlankOrBadOne() {
        val name = TestSupport.loginNewUser()
        val a = open()
        assertEquals("@$name", a.findViewById<TextView>(R.id.profUsername).text.toString())
        // The account's email is built from the username that loginNewUser returns.
        assertEquals("$name@example.com", a.findViewById<TextView>(R.id.profEmail).text.toString())
        val display = a.findViewById<EditText>(R.id.profDisplay)
        assertEquals(name, display.text.toString())
        fun save(text: String, res: Int) {
            display.setText(text)
            a.findViewById<View>(R.id.profSave).performClick()
            assertTrue(toastIs(res))
        }
        // A name of only spaces gets auth_invalid_fields, 61 characters get profile_save_failed,
        // and an ordinary name is saved.
        save("  ", R.string.auth_invalid_fields)
        save("x".repeat(61), R.string.profile_save_failed)
        save("New Name", R.string.profile_saved)
        assertEquals("New Name", auth.displayName)
        // Checked on the server as well: me() must return the new display name.
        assertEquals("New Name", AppApi(ctx).me().body!!.getJSONObject("user").getString("display_name"))
    }

    @Test
    fun changesThePasswordRefusingAShortOneAndReportingAWrongCurrentOne() {
        val name = TestSupport.loginNewUser()
        val a = open()
        // Each call opens a new dialog and works on the latest one, so dialogs from earlier calls
        // play no part.
        fun change(current: String, new: String, res: Int) {
            a.findViewById<View>(R.id.profChangePw).performClick()
            val d = ShadowAlertDialog.getLatestAlertDialog()
            d.findViewById<EditText>(R.id.dpCurrent).setText(current)
            d.findViewById<EditText>(R.id.dpNew).setText(new)
            d.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            assertTrue(toastIs(res))
        }
        // secret123 is the account's current password, as the successful change two lines down
        // shows; a new password of three characters is refused.
        change("secret123", "abc", R.string.auth_err_pw_short)
        change("wrong123", "newpass1", R.string.profile_pw_wrong)
        change("secret123", "newpass1", R.string.profile_pw_changed)
        // The new password must work for a fresh login.
        assertTrue(AppApi(ctx).login(name, "newpass1").ok)
        // A token the server rejects makes even a correct change fail with auth_failed.
        auth.token = "expired"
        change("newpass1", "newpass2", R.string.auth_failed)
    }

    @Test
    fun logoutClearsTheAccountAndReturnsHomeAndALoggedOutStartCloses() {
        TestSupport.loginNewUser()
        // Saved before logout, because logging out clears it from the store.
        val token = auth.token
        val a = open()
        a.findViewById<View>(R.id.profLogout).performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertTrue(TestSupport.waitFor { a.isFinishing })
        assertFalse(auth.isLoggedIn)
        val next = shadowOf(a).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertTrue(next.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)
        // The logout call reached the server carrying the old token and got status 200.
        assertTrue(TestSupport.requests().any { it.getString("path").endsWith("/logout.php") &&
            it.getJSONObject("headers").optString("X-App-Token") == token && it.getInt("status") == 200 })

        // Logged out, a fresh ProfileActivity finishes itself straight away.
        assertTrue(open().isFinishing)
    }
}
