/*
 * Checks resource wiring without a server. Each view binding class is loaded by name through
 * reflection and inflated under the app theme. The maintenance and about screens are built with
 * Robolectric and checked for their text, button visibility and the VIEW intents their buttons
 * start.
 */
package com.zaltedor.app

import android.content.Intent
import android.net.Uri
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ResourcesTest {

    @Test
    fun everyBindingBindsItsOwnLayout() {
        // Inflated under the app theme, so layouts that use its attributes can resolve them.
        val inflater = LayoutInflater.from(ContextThemeWrapper(TestSupport.context, R.style.Theme_Zaltedor))
        // Kept by hand: a new layout's binding is checked only once its name is added here.
        val bindings = listOf(
            "ActivityAbout", "ActivityEqualizer", "ActivityFullPlayer", "ActivityItemList", "ActivityLocalMusic",
            "ActivityLogin", "ActivityMain", "ActivityMaintenance", "ActivityNotifications", "ActivityProfile",
            "ActivityRadio", "ActivityRadioPlayer", "ActivityRegister", "ActivitySearch", "ActivitySettings",
            "DialogChangePassword", "DialogQueue", "DrawerHeader", "ItemListRow", "ItemLocalSong",
            "ItemPlayAllHeader", "ItemQueueTrack", "ItemRadioStation", "ViewMiniPlayer"
        )
        for (name in bindings) {
            // A missing binding throws ClassNotFoundException and fails the test.
            val cls = Class.forName("com.zaltedor.app.databinding.${name}Binding")
            // inflate() inflates the binding's own layout and bind() throws when a view is missing.
            val binding = cls.getMethod("inflate", LayoutInflater::class.java).invoke(null, inflater)
            assertNotNull(name, cls.getMethod("getRoot").invoke(binding))
        }
    }

    @Test
    fun maintenanceShowsTheMessageOrTheUpdate() {
        // A message alone gives the plain title and hides the update button.
        val plain = Robolectric.buildActivity(MaintenanceActivity::class.java,
            Intent().putExtra("message", "Back soon")).setup().get()
        assertEquals(plain.getString(R.string.maint_title), plain.findViewById<TextView>(R.id.maintTitle).text.toString())
        assertEquals("Back soon", plain.findViewById<TextView>(R.id.maintBody).text.toString())
        assertEquals(View.GONE, plain.findViewById<Button>(R.id.maintUpdate).visibility)

        val url = "https://tunesite.example/app/"
        // With update_code and update_url, the update title shows and the button opens the URL in
        // an ACTION_VIEW intent.
        val update = Robolectric.buildActivity(MaintenanceActivity::class.java, Intent()
            .putExtra("message", "Please update").putExtra("update_code", 90).putExtra("update_url", url)).setup().get()
        assertEquals(update.getString(R.string.maint_update_title), update.findViewById<TextView>(R.id.maintTitle).text.toString())
        val button = update.findViewById<Button>(R.id.maintUpdate)
        assertEquals(View.VISIBLE, button.visibility)
        button.performClick()
        val opened = shadowOf(update).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(Uri.parse(url), opened.data)
    }

    @Test
    fun aboutShowsTheVersionAndOpensTheSite() {
        val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        val label = about.findViewById<TextView>(R.id.versionText).text.toString()
        // The label is passed as the assertion message, so a failure shows what was displayed.
        assertTrue(label, label.contains("2.8.6") && label.contains("86"))
        about.findViewById<TextView>(R.id.websiteLink).performClick()
        assertEquals(Uri.parse("https://musicapp.example"), shadowOf(about).nextStartedActivity.data)
    }
}
