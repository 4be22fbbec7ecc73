/*
 * Collects an identifier and password, sends them through AppApi.login on the IO dispatcher and,
 * when the reply carries both a non-blank token and a user object, stores them through AuthStore,
 * returns RESULT_OK and closes. Every other outcome re-enables the form and maps the server's
 * error code to a toast. Views and helpers are bound in onCreate before the submit listener can
 * start doLogin.
 */
package com.zaltedor.app

import android.app.Activity
import android.content.Intent
import android.os.Bundle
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

class LoginActivity : AppCompatActivity() {

    /**
     * These lateinit fields are assigned in onCreate, and doLogin reads them, so it must not run
     * before onCreate has finished.
     */
    private lateinit var api: AppApi
    private lateinit var auth: AuthStore
    private lateinit var progress: ProgressBar
    private lateinit var submit: Button
    // Cancelled in onDestroy, so no answer lands on a destroyed screen
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    override fun onDestroy() {
        // Cancelling here stops a pending login from touching views after the activity is
        // destroyed.
        scope.cancel()
        super.onDestroy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTheme(R.style.Theme_Zaltedor)
        setContentView(R.layout.activity_login)
        api = AppApi(this)
        auth = AuthStore.get(this)

        val identifier = findViewById<EditText>(R.id.loginIdentifier)
        val password = findViewById<EditText>(R.id.loginPassword)
        progress = findViewById(R.id.loginProgress)
        submit = findViewById(R.id.loginSubmit)
        val goRegister = findViewById<TextView>(R.id.loginGoRegister)
        val close = findViewById<View>(R.id.loginClose)

        // The register screen replaces this one, so pressing back from it does not return here.
        goRegister.setOnClickListener { startActivity(Intent(this, RegisterActivity::class.java)); finish() }
        close.setOnClickListener { finish() }
        submit.setOnClickListener {
            // The identifier is trimmed but the password is not, so spaces in a password are kept.
            val idText = identifier.text.toString().trim()
            val pw = password.text.toString()
            if (idText.isEmpty() || pw.isEmpty()) {
                Toast.makeText(this, R.string.auth_fill_all, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            doLogin(idText, pw)
        }
    }

    private fun doLogin(identifier: String, password: String) {
        progress.visibility = View.VISIBLE
        // Disabling submit while the request runs keeps repeated taps from starting parallel
        // logins.
        submit.isEnabled = false
        scope.launch {
            // The blocking call runs on IO, and the coroutine resumes on Main, so the view updates
            // below run on the UI thread.
            val res = withContext(Dispatchers.IO) { api.login(identifier, password) }
            progress.visibility = View.GONE
            submit.isEnabled = true
            if (res.ok && res.body != null) {
                val token = res.body.optString("token")
                val user = res.body.optJSONObject("user")
                // A successful reply that lacks either value falls through to the error mapping
                // below.
                if (token.isNotBlank() && user != null) {
                    auth.saveUser(user, token)
                    Toast.makeText(this@LoginActivity, R.string.auth_logged_in, Toast.LENGTH_SHORT).show()
                    // return@launch skips the failure toast after a successful login.
                    setResult(Activity.RESULT_OK); finish(); return@launch
                }
            }
            // Any code that is not listed here, including a null error, falls back to the generic
            // auth_failed message.
            val msg = when (res.error) {
                "missing_credentials" -> R.string.auth_fill_all
                "invalid_credentials" -> R.string.auth_invalid_creds
                "too_many_attempts" -> R.string.auth_rate_limited
                "account_disabled" -> R.string.auth_disabled
                else -> R.string.auth_failed
            }
            Toast.makeText(this@LoginActivity, getString(msg), Toast.LENGTH_LONG).show()
        }
    }
}
