/*
 * Shows the signed-in user's account and lets them rename themselves, change their password and
 * log out. onCreate reads the stored session from AuthStore, fills the fields and wires the
 * buttons. Each action runs its AppApi call on the IO dispatcher inside a coroutine launched on
 * Main, then shows a toast or navigates back on the main thread.
 */
package com.zaltedor.app

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Profile / account settings: edit name, change password, logout.
 */
class ProfileActivity : AppCompatActivity() {

    private lateinit var auth: AuthStore
    private lateinit var api: AppApi

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTheme(R.style.Theme_Zaltedor)
        setContentView(R.layout.activity_profile)

        auth = AuthStore.get(this)
        api = AppApi(this)

        if (!auth.isLoggedIn) {
            // Logged out already; close gracefully.
            finish()
            return
        }

        // Missing fields show as empty text rather than "null", and the username always gets an @
        // prefix.
        findViewById<TextView>(R.id.profUsername).text = "@" + (auth.username ?: "")
        findViewById<EditText>(R.id.profDisplay).setText(auth.displayName ?: "")
        findViewById<TextView>(R.id.profEmail).text = auth.email ?: ""

        findViewById<View>(R.id.profClose).setOnClickListener { finish() }
        findViewById<View>(R.id.profSave).setOnClickListener {
            // A whitespace-only name trims to empty and is rejected with a toast before any
            // network call.
            val name = findViewById<EditText>(R.id.profDisplay).text.toString().trim()
            if (name.isEmpty()) {
                Toast.makeText(this, R.string.auth_invalid_fields, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            CoroutineScope(Dispatchers.Main).launch {
                val r = withContext(Dispatchers.IO) { api.updateProfile(name) }
                if (r.ok) {
                    // The locally stored display name changes only after the server accepts the
                    // update, so a failed save leaves AuthStore as it was.
                    auth.displayName = name
                    Toast.makeText(this@ProfileActivity, R.string.profile_saved, Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(this@ProfileActivity, R.string.profile_save_failed, Toast.LENGTH_SHORT).show()
                }
            }
        }
        findViewById<View>(R.id.profChangePw).setOnClickListener { showChangePwDialog() }
        findViewById<View>(R.id.profLogout).setOnClickListener { confirmLogout() }
    }

    /**
     * The dialog's fields are read only when OK is pressed, so their values are taken at
     * confirmation time.
     */
    private fun showChangePwDialog() {
        val view = layoutInflater.inflate(R.layout.dialog_change_password, null)
        val cur = view.findViewById<EditText>(R.id.dpCurrent)
        val neu = view.findViewById<EditText>(R.id.dpNew)
        AlertDialog.Builder(this)
            .setTitle(R.string.profile_change_pw)
            .setView(view)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                val c = cur.text.toString()
                val n = neu.text.toString()
                // Rejects a blank current password or a new one under six characters, and shows
                // the same short-password message for both cases.
                if (c.isBlank() || n.length < 6) {
                    Toast.makeText(this, R.string.auth_err_pw_short, Toast.LENGTH_SHORT).show()
                    return@setPositiveButton
                }
                CoroutineScope(Dispatchers.Main).launch {
                    val r = withContext(Dispatchers.IO) { api.changePassword(c, n) }
                    val msg = when {
                        r.ok -> R.string.profile_pw_changed
                        // The server error code invalid_current_password gets its own message; any
                        // other failure falls back to the generic auth failure text.
                        r.error == "invalid_current_password" -> R.string.profile_pw_wrong
                        else -> R.string.auth_failed
                    }
                    Toast.makeText(this@ProfileActivity, getString(msg), Toast.LENGTH_LONG).show()
                }
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    private fun confirmLogout() {
        AlertDialog.Builder(this)
            .setTitle(R.string.profile_logout)
            .setMessage(R.string.profile_logout_confirm)
            .setPositiveButton(R.string.profile_logout) { _, _ ->
                CoroutineScope(Dispatchers.Main).launch {
                    withContext(Dispatchers.IO) { api.logout() }
                    // The local session is cleared once the logout call returns, and that call's
                    // return value is not inspected.
                    auth.clear()
                    setResult(RESULT_OK)
                    // CLEAR_TOP with SINGLE_TOP returns to an existing MainActivity in the task,
                    // finishing the activities above it and handing it this intent instead of
                    // creating a new instance.
                    startActivity(Intent(this@ProfileActivity, MainActivity::class.java).apply {
                        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    })
                    finish()
                }
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }
}
