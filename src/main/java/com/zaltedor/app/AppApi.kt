/*
 * Blocking HTTP helpers for the app API, all sharing one lazily built OkHttpClient. Every request
 * passes through baseHeaders, which adds client identity, the current stream quality and, when
 * present, the auth token. The post, get and delete methods run the request through execute, which
 * folds the HTTP status and the JSON "ok" field into one ApiResult. The endpoint wrappers only
 * build paths, query strings and JSON bodies for those three methods. searchSuggest is separate:
 * it targets its own URL and returns the parsed JSON, or null, without building an ApiResult.
 */
package com.zaltedor.app

import android.content.Context
import android.os.Build
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import java.net.URLEncoder
import java.util.concurrent.TimeUnit

/**
 * Lightweight wrappers around the app API endpoints. All methods block, so call
 * them from a background thread. Responses are returned as an ApiResult whose
 * ok flag mirrors the top-level "ok" field. If the HTTP transport fails the
 * result has ok=false, code 0 and the exception message (or "network_error")
 * as error.
 */
class AppApi(private val context: Context) {

    companion object {
        const val URL = "https://musicapp.example/api/app/"
        private val JSON = "application/json; charset=utf-8".toMediaType()
    }

    /**
     * Built on the first request, then reused by every call on this instance; the timeout values
     * below are in seconds.
     */
    private val client: OkHttpClient by lazy {
        val builder = OkHttpClient.Builder()
        val unit = TimeUnit.SECONDS
        // Connect, read and write timeouts; retry on connection failure.
        builder.connectTimeout(15L, unit)
        builder.readTimeout(30L, unit)
        builder.writeTimeout(30L, unit)
        builder.retryOnConnectionFailure(true)
        builder.build()
    }

    /**
     * Looked up once per instance, but its token is read again on every request in baseHeaders.
     */
    private val auth: AuthStore = AuthStore.get(context)

    /**
     * Runs on every request, so a quality setting or token changed between calls is sent with the
     * next request. With no token, the X-App-Token header is left off.
     */
    private fun baseHeaders(req: Request.Builder): Request.Builder {
        req.header("X-Client-Id", "musicapp-android")
        req.header("X-Client-Version", BuildConfig.VERSION_NAME)
        req.header("X-Client-Version-Code", BuildConfig.VERSION_CODE.toString())
        req.header("X-Stream-Quality", AppSettings.get(context).effectiveQuality(context))
        req.header("User-Agent", "MusicApp-Android/2.8.6")
        auth.token?.let { req.header("X-App-Token", it) }
        return req
    }

    /**
     * code is the HTTP status, or 0 when no response arrived; body holds the parsed JSON even when
     * ok is false.
     */
    data class ApiResult(val ok: Boolean, val code: Int, val body: JSONObject?, val error: String?)

    /* ── One-shot execution; transport exceptions become a failed result ── */
    private fun execute(req: Request): ApiResult {
        return try {
            client.newCall(req).execute().use { resp ->
                val raw = resp.body?.string() ?: ""
                val json = runCatching { JSONObject(raw) }.getOrNull()
                // Both checks must pass: HTTP 200 with {"ok":false,"error":"x"} gives ok=false and
                // error "x"; HTTP 500 with {"ok":true} also gives ok=false; a non-JSON body gives
                // ok=false and a null body.
                val ok = resp.code in 200..299 && (json?.optBoolean("ok") == true)
                // An empty or missing "error" field becomes a null error.
                val err = json?.optString("error")?.takeIf { it.isNotEmpty() }
                ApiResult(ok, resp.code, json, err)
            }
        } catch (e: Exception) {
            // Covers timeouts and I/O failures; callers can tell these apart from server errors by
            // code 0.
            ApiResult(false, 0, null, e.message ?: "network_error")
        }
    }

    fun post(path: String, body: JSONObject): ApiResult {
        val rb = body.toString().toRequestBody(JSON)
        // path is appended to URL as given, so it may carry a query string, whose values must
        // already be URL-safe.
        val req = baseHeaders(Request.Builder().apply { url("$URL$path"); method("POST", rb) }).build()
        return execute(req)
    }

    fun get(path: String): ApiResult {
        val req = baseHeaders(Request.Builder().apply { url("$URL$path"); method("GET", null) }).build()
        return execute(req)
    }

    fun delete(path: String, body: JSONObject? = null): ApiResult {
        // A DELETE always sends a JSON body; with none given it sends an empty object.
        val rb = (body?.toString() ?: "{}").toRequestBody(JSON)
        val req = baseHeaders(Request.Builder().apply { url("$URL$path"); method("DELETE", rb) }).build()
        return execute(req)
    }

    /* ── Endpoint convenience wrappers ─────────────────────────── */
    fun register(username: String, email: String, password: String, displayName: String) = post("register.php", JSONObject().apply {
        // device_info joins the device model and the Android release.
        put("username", username); put("email", email); put("password", password); put("display_name", displayName)
        put("device_info", Build.MODEL + " / Android " + Build.VERSION.RELEASE)
    })
    fun login(identifier: String, password: String) = post("login.php", JSONObject().apply {
        put("identifier", identifier); put("password", password)
        put("device_info", Build.MODEL + " / Android " + Build.VERSION.RELEASE)
    })
    fun logout() = post("logout.php", JSONObject())
    fun me() = get("me.php")
    /**
     * With a null displayName the body is an empty object.
     */
    fun updateProfile(displayName: String?) = post("update_profile.php", JSONObject().apply { if (displayName != null) put("display_name", displayName) })
    fun changePassword(current: String, new: String) = post("change_password.php", JSONObject().apply {
        put("current_password", current); put("new_password", new)
    })

    /**
     * type and limit go into the query string as they are, without encoding.
     */
    fun listFavorites(type: String = "song", limit: Int = 100) = get("favorites.php?type=$type&limit=$limit")
    fun addFavorite(type: String, id: Int) = post("favorites.php", JSONObject().apply { put("type", type); put("id", id) })
    fun removeFavorite(type: String, id: Int) = delete("favorites.php", JSONObject().apply { put("type", type); put("id", id) })
    fun isFavorite(type: String, id: Int) = get("favorites.php?check=1&type=$type&id=$id")

    fun listPlaylists() = get("playlists.php")
    fun createPlaylist(name: String) = post("playlists.php", JSONObject().apply { put("name", name) })
    fun deletePlaylist(id: Int) = delete("playlists.php", JSONObject().apply { put("id", id) })
    fun getPlaylist(id: Int) = get("playlists.php?id=$id")
    /**
     * The action goes in the query string and both ids go in the JSON body.
     */
    fun playlistAddSong(playlistId: Int, songId: Int) = post("playlists.php?action=add_song", JSONObject().apply {
        put("playlist_id", playlistId); put("song_id", songId)
    })
    fun playlistRemoveSong(playlistId: Int, songId: Int) = post("playlists.php?action=remove_song", JSONObject().apply {
        put("playlist_id", playlistId); put("song_id", songId)
    })

    fun recentPlays(limit: Int = 50) = get("history.php?limit=$limit")
    fun logPlay(songId: Int, duration: Int = 0) = post("history.php", JSONObject().apply {
        put("song_id", songId); put("duration", duration)
    })
    /**
     * Sends an empty JSON object as the DELETE body.
     */
    fun clearHistory() = delete("history.php")

    fun getDownloadUrl(songId: Int, quality: Int) = get("download.php?id=$songId&quality=$quality")
    /**
     * For example, limit 20 with unreadOnly gives "notifications.php?limit=20&unread=1"; without
     * unreadOnly the unread parameter is left off.
     */
    fun listNotifications(unreadOnly: Boolean = false, limit: Int = 50) = get("notifications.php?limit=$limit" + if (unreadOnly) "&unread=1" else "")
    fun markNotificationRead(id: Int) = post("notifications.php?action=mark_read", JSONObject().apply { put("id", id) })
    fun markAllNotificationsRead() = post("notifications.php?action=mark_all_read", JSONObject())
    fun unreadNotificationsCount() = get("notifications.php?action=unread_count")
    fun heartbeat() = post("heartbeat.php", JSONObject().apply {
        // ts is whole seconds since the epoch, because integer division drops the milliseconds.
        put("event", "open"); put("ts", System.currentTimeMillis() / 1000)
    })
    fun config() = get("config.php")
    fun trendingFiller(limit: Int = 30): ApiResult = get("recommendations.php?limit=$limit")
    fun registerDevice(deviceId: String, pushToken: String? = null) = post("register_device.php", JSONObject().apply {
        put("device_id", deviceId); put("platform", "android")
        // Each Build field falls back to an empty string if null.
        put("model", Build.MODEL ?: ""); put("manufacturer", Build.MANUFACTURER ?: "")
        put("os_version", Build.VERSION.RELEASE ?: ""); put("app_version", BuildConfig.VERSION_NAME)
        put("app_version_code", BuildConfig.VERSION_CODE)
        // push_token is left out of the body when no token is given.
        if (pushToken != null) put("push_token", pushToken)
    })

    /* Search suggestion endpoint; returns null when the request fails. */
    fun searchSuggest(query: String, limit: Int = 12): JSONObject? {
        // The query is trimmed and then form-encoded, so "  a b " becomes "a+b".
        val q = URLEncoder.encode(query.trim(), "UTF-8")
        // An absolute URL outside the /app/ base, run directly rather than through execute. The
        // HTTP status is ignored, so an error response that carries a JSON body is still returned.
        val req = baseHeaders(Request.Builder().apply { url("https://musicapp.example/api/search_suggest.php?q=$q&type=all&limit=$limit"); method("GET", null) }).build()
        return try {
            client.newCall(req).execute().use { resp ->
                runCatching { JSONObject(resp.body?.string() ?: "") }.getOrNull()
            }
        } catch (_: Exception) { null }
    }
}
