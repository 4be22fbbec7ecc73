/*
 * Registers a new account from the four form fields. It checks the input on the device first, then
 * sends the request off the main thread. On success it stores the returned user and token through
 * AuthStore and closes with RESULT_OK. onCreate wires the views and click handlers. doRegister
 * disables submit while the call runs and turns server error codes into localized toasts. The
 * coroutine scope lives only as long as the screen.
 */
package com.zaltedor.app

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Patterns
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Native register screen. */
class RegisterActivity : AppCompatActivity() {

    /**
     * Built in onCreate and called only from the IO dispatcher inside doRegister, so the network
     * call never runs on the main thread.
     */
    private lateinit var api: AppApi
    private lateinit var auth: AuthStore
    private lateinit var progress: ProgressBar
    private lateinit var submit: Button
    // Cancelled in onDestroy, so no answer lands on a destroyed screen
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTheme(R.style.Theme_Zaltedor)
        setContentView(R.layout.activity_register)
        api = AppApi(this)
        auth = AuthStore.get(this)

        val name = findViewById<EditText>(R.id.regDisplay)
        val username = findViewById<EditText>(R.id.regUsername)
        val email = findViewById<EditText>(R.id.regEmail)
        val password = findViewById<EditText>(R.id.regPassword)
        progress = findViewById(R.id.regProgress)
        submit = findViewById(R.id.regSubmit)

        findViewById<TextView>(R.id.regGoLogin).setOnClickListener {
            startActivity(Intent(this, LoginActivity::class.java))
            finish()
        }
        findViewById<View>(R.id.regClose).setOnClickListener { finish() }

        submit.setOnClickListener {
            // Username and email are trimmed and lowercased before checking and sending. The
            // password is kept exactly as typed, so surrounding spaces count toward its length.
            val dn = name.text.toString().trim()
            val un = username.text.toString().trim().lowercase()
            val em = email.text.toString().trim().lowercase()
            val pw = password.text.toString()
            // Example: username "ab" or a 5-character password shows the invalid-fields toast. The
            // display name is never checked here.
            if (un.length < 3 || em.isEmpty() || pw.length < 6) {
                Toast.makeText(this, R.string.auth_invalid_fields, Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }
            if (!Patterns.EMAIL_ADDRESS.matcher(em).matches()) {
                Toast.makeText(this, R.string.auth_bad_email, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // A blank display name falls back to the normalized username, so "  " with username
            // "Alice" sends "alice" as the display name.
            doRegister(un, em, pw, if (dn.isBlank()) un else dn)
        }
    }

    private fun doRegister(un: String, em: String, pw: String, dn: String) {
        // Submit stays disabled while the request is in flight so a second tap cannot start a
        // parallel registration. Both views are restored before the result is inspected, whatever
        // the outcome.
        progress.visibility = View.VISIBLE; submit.isEnabled = false
        scope.launch {
            val r = withContext(Dispatchers.IO) { api.register(un, em, pw, dn) }
            progress.visibility = View.GONE; submit.isEnabled = true
            val b = r.body
            // Success needs ok, a body, a non-blank token and a user object. An ok response
            // missing either field falls through to the error toast, where an unmatched or null
            // error maps to auth_failed.
            if (r.ok && b != null) {
                val token = b.optString("token")
                val user = b.optJSONObject("user")
                if (user != null && token.isNotBlank()) {
                    auth.saveUser(user, token)
                    Toast.makeText(this@RegisterActivity, R.string.auth_welcome, Toast.LENGTH_SHORT).show()
                    // Tells the launching screen that an account was created and the user is now
                    // signed in.
                    setResult(Activity.RESULT_OK)
                    finish()
                    return@launch
                }
            }
            val msg = when (r.error) {
                "username_already_registered" -> R.string.auth_err_user_used
                "email_already_registered" -> R.string.auth_err_email_used
                "username_too_short" -> R.string.auth_err_user_short
                "password_too_short" -> R.string.auth_err_pw_short
                "invalid_email" -> R.string.auth_bad_email
                "too_many_attempts" -> R.string.auth_rate_limited
                else -> R.string.auth_failed
            }
            Toast.makeText(this@RegisterActivity, getString(msg), Toast.LENGTH_LONG).show()
        }
    }
}
