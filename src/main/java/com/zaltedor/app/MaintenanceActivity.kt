/*
 * Shows either an update prompt or a maintenance notice, chosen from intent extras. Update mode
 * needs a positive update code and a non-blank URL, and its button opens that URL. In both modes
 * the body shows the passed message, or a default string when the message is blank, and retry
 * returns RESULT_OK to the launching screen.
 */
package com.zaltedor.app

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

class MaintenanceActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTheme(R.style.Theme_Zaltedor)
        setContentView(R.layout.activity_maintenance)

        val message = intent.getStringExtra(EXTRA_MESSAGE).orEmpty()
        // A missing extra reads as 0, which selects the maintenance notice.
        val updateCode = intent.getIntExtra(EXTRA_UPDATE_CODE, 0)
        val updateUrl = intent.getStringExtra(EXTRA_UPDATE_URL).orEmpty()

        val title = findViewById<TextView>(R.id.maintTitle)
        val body = findViewById<TextView>(R.id.maintBody)
        val retry = findViewById<Button>(R.id.maintRetry)
        val update = findViewById<Button>(R.id.maintUpdate)

        if (updateCode > 0 && updateUrl.isNotBlank()) {
            title.setText(R.string.maint_update_title)
            body.text = message.ifBlank { getString(R.string.maint_update_body) }
            update.visibility = View.VISIBLE
            update.setOnClickListener {
                // ACTION_VIEW hands the URL to whatever app can open it.
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl)))
            }
        } else {
            title.setText(R.string.maint_title)
            body.text = message.ifBlank { getString(R.string.maint_body) }
        }
        retry.setOnClickListener { setResult(Activity.RESULT_OK); finish() }
    }

    companion object {
        const val EXTRA_MESSAGE = "message"
        const val EXTRA_UPDATE_CODE = "update_code"
        const val EXTRA_UPDATE_URL = "update_url"
    }
}
