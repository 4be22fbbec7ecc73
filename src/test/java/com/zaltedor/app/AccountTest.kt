/*
 * Drives the login and registration screens under Robolectric by filling their text fields,
 * clicking submit, and then checking AuthStore, the latest toast and whether the screen finished.
 * The @Before hook logs out before every test. Usernames get a nanoTime suffix so repeated runs
 * against the same server never reuse a name. The request log from TestSupport.requests shows that
 * a form failing its own checks sends nothing to login.php or register.php.
 */
package com.zaltedor.app

import android.app.Activity
import android.view.View
import android.widget.EditText
import com.zaltedor.app.TestSupport.context
import com.zaltedor.app.TestSupport.requests
import com.zaltedor.app.TestSupport.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AccountTest {

    /**
     * This is a getter, so every use calls AuthStore.get(context) again instead of keeping one
     * instance from construction.
     */
    private val auth get() = AuthStore.get(context)

    @Before
    fun loggedOut() = auth.clear()

    /**
     * The server answer and its toast arrive asynchronously, so this polls with waitFor until the
     * latest toast equals the resource text. The expected text is also the assertion message, so a
     * failure names the toast it waited for.
     */
    private fun waitToast(msg: Int) =
        assertTrue(context.getString(msg), waitFor { ShadowToast.getTextOfLatestToast() == context.getString(msg) })

    /** Fills the fields by id (pairs of view id and text), then taps submit. */
    private fun <T : Activity> submit(cls: Class<T>, submit: Int, vararg fields: Pair<Int, String>): T {
        val a = Robolectric.buildActivity(cls).setup().get()
        for ((id, text) in fields) a.findViewById<EditText>(id).setText(text)
        // The reset comes just before the click, so a toast left by an earlier screen or test
        // cannot satisfy the checks that follow.
        ShadowToast.reset()
        a.findViewById<View>(submit).performClick()
        return a
    }

    private fun register(un: String) = submit(RegisterActivity::class.java, R.id.regSubmit,
        R.id.regUsername to un, R.id.regEmail to "$un@example.com", R.id.regPassword to "secret123")

    private fun login(id: String, pw: String) = submit(LoginActivity::class.java, R.id.loginSubmit,
        R.id.loginIdentifier to id, R.id.loginPassword to pw)

    @Test
    fun registerSavesTheUserAndRejectsATakenName() {
        // The name keeps only the last 9 digits of nanoTime, giving for example "r123456789".
        val un = "r" + System.nanoTime().toString().takeLast(9)
        val first = register(un)
        assertTrue(waitFor { auth.isLoggedIn })
        assertEquals(un, auth.username)
        // A successful registration both stores the user and finishes the screen.
        assertTrue(first.isFinishing)

        // Only the local login is cleared, so the server still holds the name and must refuse it
        // the second time.
        auth.clear()
        register(un)
        waitToast(R.string.auth_err_user_used)
        assertFalse(auth.isLoggedIn)
    }

    @Test
    fun incompleteFormsAreRefusedWithoutARequest() {
        // This counts logged requests whose path ends in login.php or register.php. Equal counts
        // before and after prove neither form reached the server.
        fun sent() = requests().count { it.getString("path").let { p -> p.endsWith("/login.php") || p.endsWith("/register.php") } }
        val before = sent()
        val l = login("demo", "")
        // This is checked at once, without waitFor, so the empty-field toast is raised before any
        // request. The submit button stays enabled for another try.
        assertEquals(context.getString(R.string.auth_fill_all), ShadowToast.getTextOfLatestToast())
        assertTrue(l.findViewById<View>(R.id.loginSubmit).isEnabled)
        // The form's own check refuses the name "ab", again without a request.
        val r = register("ab")
        assertEquals(context.getString(R.string.auth_invalid_fields), ShadowToast.getTextOfLatestToast())
        assertTrue(r.findViewById<View>(R.id.regSubmit).isEnabled)
        assertEquals(before, sent())
    }

    @Test
    fun loginSavesTokenAndUserOrRefusesAWrongPassword() {
        // This user is later accepted with the password "secret123" and the email
        // "<name>@example.com".
        val un = TestSupport.loginNewUser("l")
        auth.clear()
        login(un, "wrong-pass")
        waitToast(R.string.auth_invalid_creds)
        assertFalse(auth.isLoggedIn)

        // The same screen class is tried again after the wrong password, this time with the right
        // one.
        val a = login(un, "secret123")
        assertTrue(waitFor { auth.isLoggedIn })
        assertEquals(un, auth.username)
        assertEquals("$un@example.com", auth.email)
        assertTrue(a.isFinishing)
        // The saved token is the stub's: me.php answers for this user.
        assertEquals(un, AppApi(context).me().body!!.getJSONObject("user").getString("username"))
    }
}
