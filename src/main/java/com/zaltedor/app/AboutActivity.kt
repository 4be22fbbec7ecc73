/*
 * Shows the build's version name and code, opens the website when its link is tapped, and closes
 * from the action bar's up arrow.
 */
package com.zaltedor.app

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

class AboutActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        supportActionBar?.setTitle(getString(R.string.about_title))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The version_label string must take the version name and then the code as its two format
        // arguments.
        findViewById<TextView>(R.id.versionText).text =
            getString(R.string.version_label, BuildConfig.VERSION_NAME, BuildConfig.VERSION_CODE)

        findViewById<TextView>(R.id.websiteLink).setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://musicapp.example")))
        }
    }

    /**
     * Up navigation only finishes this activity, returning to whichever screen launched it.
     */
    override fun onSupportNavigateUp(): Boolean { finish(); return true }
}
