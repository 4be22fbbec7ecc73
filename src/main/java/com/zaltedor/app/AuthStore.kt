/*
 * Keeps the signed-in user's token and profile fields in a private SharedPreferences file behind a
 * lazily created singleton. saveUser writes all fields from a login response in one edit, each
 * property reads or writes a single key, and clear wipes everything. isLoggedIn needs both a
 * non-blank token and a positive user id, so both must be stored for a session to count.
 */
package com.zaltedor.app

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONObject

/**
 * Persisted login state: auth token plus basic user profile (id, username, display name, email).
 * Singleton backed by SharedPreferences.
 */
class AuthStore private constructor(private val prefs: SharedPreferences) {

    /**
     * A stored token with user id 0, the default when none is saved, does not count as logged in.
     */
    val isLoggedIn: Boolean get() = !token.isNullOrBlank() && userId > 0

    var token: String?
        get() = prefs.getString(KEY_TOKEN, null)
        set(v) = prefs.edit().putString(KEY_TOKEN, v).apply()

    var userId: Int
        get() = prefs.getInt(KEY_USER_ID, 0)
        set(v) = prefs.edit().putInt(KEY_USER_ID, v).apply()

    var username: String?
        get() = prefs.getString(KEY_USERNAME, null)
        set(v) = prefs.edit().putString(KEY_USERNAME, v).apply()

    var displayName: String?
        get() = prefs.getString(KEY_DISPLAY, null)
        set(v) = prefs.edit().putString(KEY_DISPLAY, v).apply()

    var email: String?
        get() = prefs.getString(KEY_EMAIL, null)
        set(v) = prefs.edit().putString(KEY_EMAIL, v).apply()

    fun clear() = prefs.edit().clear().apply()

    fun saveUser(json: JSONObject, tokenValue: String) {
        prefs.edit().apply {
            putString(KEY_TOKEN, tokenValue)
            // optInt yields 0 for a missing id, which leaves isLoggedIn false even though a token
            // was saved.
            putInt(KEY_USER_ID, json.optInt("id"))
            // optString yields "" for a missing field, so absent profile values are stored as
            // empty strings rather than null.
            putString(KEY_USERNAME, json.optString("username"))
            putString(KEY_DISPLAY, json.optString("display_name"))
            putString(KEY_EMAIL, json.optString("email"))
            // The single apply commits all five values together rather than one at a time.
            apply()
        }
    }

    companion object {
        private const val PREFS = "gn_auth"
        private const val KEY_TOKEN = "token"
        private const val KEY_USER_ID = "user_id"
        private const val KEY_USERNAME = "username"
        private const val KEY_DISPLAY = "display_name"
        private const val KEY_EMAIL = "email"

        @Volatile private var INSTANCE: AuthStore? = null
        /**
         * Double-checked locking as in AppSettings.get; the application context is used for the
         * preferences so no Activity is retained.
         */
        fun get(context: Context): AuthStore = INSTANCE ?: synchronized(this) {
            INSTANCE ?: AuthStore(
                context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            ).also { INSTANCE = it }
        }
    }
}
