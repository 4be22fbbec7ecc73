/*
 * Tests the local-music screen against a fake media store. FakeMediaProvider keeps audio rows in
 * an in-memory SQLite table, and addSong fills it through the content resolver. The granted test
 * adds songs, grants the audio permission and starts the playback service and LocalMusicActivity.
 * It then checks the cleaned, sorted rows, the search filter, the stats line, and that a tapped
 * row plays through the activity's MediaController. The denied test answers the permission request
 * with a denial and expects the empty view. The finally block resets the queue, service and
 * auto-queue setting so later tests start clean.
 */
package com.zaltedor.app

import android.Manifest
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.pm.PackageManager
import android.content.pm.ProviderInfo
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.provider.MediaStore.Audio.Media
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.media3.session.MediaController
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The host's MediaStore: Robolectric has no media provider, so audio rows live in an in-memory table. */
class FakeMediaProvider : ContentProvider() {
    private lateinit var db: SQLiteDatabase
    override fun onCreate(): Boolean {
        // SQLiteDatabase.create(null) opens an in-memory database, so each provider instance
        // starts with an empty table and row ids begin at 1.
        db = SQLiteDatabase.create(null)
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, title, artist, album, duration INTEGER, _data," +
            " album_id INTEGER, _size INTEGER, is_music INTEGER)")
        return true
    }
    /**
     * The new row id is appended to the caller's URI, so the first song inserted on
     * Media.EXTERNAL_CONTENT_URI becomes .../audio/media/1, which the playback assertion relies
     * on.
     */
    override fun insert(uri: Uri, v: ContentValues?) = ContentUris.withAppendedId(uri, db.insert("audio", null, v))
    override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
        db.query("audio", p, s, a, null, null, o)
    override fun getType(uri: Uri): String? = null
    /**
     * Updates and deletes change nothing and report zero rows; these tests only insert and read.
     */
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
}

/**
 * The tall h1500dp screen lets the RecyclerView lay out every row, so childCount equals the number
 * of listed songs.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1500dp")
class LocalMusicTest {

    /**
     * Every song gets the same album and a 185 000 ms duration. A music value of 0 marks a
     * non-music row, which the screen is expected to leave out.
     */
    private fun addSong(title: String, artist: String, music: Int = 1) {
        TestSupport.context.contentResolver.insert(Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
            put(Media.TITLE, title); put(Media.ARTIST, artist); put(Media.ALBUM, "Tapes"); put(Media.DURATION, 185_000)
            put(Media.DATA, "/sdcard/Music/$title"); put(Media.ALBUM_ID, 0); put(Media.IS_MUSIC, music)
        })
    }

    private fun titles(r: RecyclerView) = (0 until r.childCount).map {
        r.getChildAt(it).findViewById<TextView>(R.id.local_song_title).text.toString()
    }

    @Test
    fun grantedListsCleanedRowsFiltersAndPlaysTheTappedOne() {
        // Registers the fake under the media authority so MediaStore URIs reach it; only this test
        // does so.
        Robolectric.buildContentProvider(FakeMediaProvider::class.java).create(ProviderInfo().apply { authority = "media" })
        addSong("Tere Bina.mp3", "Meera Kapoor (pagalworld.com)")
        addSong("Neon Rain [djmaza.com].MP3", "Lantern Lane")
        addSong("Paper Moon", "")
        addSong("Ringtone", "", music = 0)
        shadowOf(TestSupport.context as android.app.Application).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO)
        // Endless playback would fetch recommendations after the last row; that is not this job.
        val settings = AppSettings.get(TestSupport.context).apply { autoQueueEnabled = false }
        val service = TestSupport.startPlaybackService()
        try {
            val activity = Robolectric.buildActivity(LocalMusicActivity::class.java).setup().get()
            val list = activity.findViewById<RecyclerView>(R.id.local_recycler)
            // Four rows were inserted, but the one with IS_MUSIC 0 is expected to be dropped,
            // leaving three.
            assertTrue(TestSupport.waitFor { list.childCount == 3 })
            // Titles lose their file extension in either case and any bracketed site tag, and are
            // sorted by title.
            assertEquals(listOf("Neon Rain", "Paper Moon", "Tere Bina"), titles(list))
            assertEquals("Meera Kapoor", list.getChildAt(2).findViewById<TextView>(R.id.local_song_artist).text.toString())
            // 185 000 ms is 185 s, shown as 3 minutes and 5 seconds.
            assertEquals("3:05", list.getChildAt(0).findViewById<TextView>(R.id.local_duration).text.toString())
            assertEquals("3 of 3", activity.findViewById<TextView>(R.id.local_stats).text.toString())

            // The search matches the artist without regard to case, so one row remains and the
            // stats read 1 of 3.
            activity.findViewById<EditText>(R.id.local_search).setText("kapoor")
            assertTrue(TestSupport.waitFor { titles(list) == listOf("Tere Bina") })
            assertEquals("1 of 3", activity.findViewById<TextView>(R.id.local_stats).text.toString())

            list.getChildAt(0).performClick()
            // The private field is read again on each poll because the controller may still be
            // null while it connects.
            val field = LocalMusicActivity::class.java.getDeclaredField("controller").apply { isAccessible = true }
            val controller = { field.get(activity) as MediaController? }
            assertTrue(TestSupport.waitFor { controller()?.currentMediaItem?.mediaMetadata?.title?.toString() == "Tere Bina" })
            // The item plays from its content URI: row id 1 appended to the external audio URI.
            assertEquals("content://media/external/audio/media/1",
                controller()!!.currentMediaItem!!.localConfiguration!!.uri.toString())
            assertEquals("Tere Bina", PlayerQueue.current?.title)
        } finally {
            PlayerQueue.setQueue(emptyList())
            service.destroy()
            settings.autoQueueEnabled = true
        }
    }

    @Test
    fun deniedShowsTheEmptyView() {
        // No fake provider is set up and no permission is granted, so the activity asks for
        // READ_MEDIA_AUDIO during setup.
        val activity = Robolectric.buildActivity(LocalMusicActivity::class.java).setup().get()
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.READ_MEDIA_AUDIO), request.requestedPermissions.toList())
        // The denial is fed back under the request code the activity itself used.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_DENIED))
        assertTrue(TestSupport.waitFor { activity.findViewById<View>(R.id.local_empty).visibility == View.VISIBLE })
        assertEquals(0, activity.findViewById<RecyclerView>(R.id.local_recycler).adapter!!.itemCount)
    }
}
