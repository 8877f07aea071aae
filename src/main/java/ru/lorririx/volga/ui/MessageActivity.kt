/*
 * Shows one message, given as a string resource id in the launching intent, under a toolbar with
 * an empty title whose up arrow closes the screen.
 */
package ru.lorririx.volga.ui

import android.view.MenuItem
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import ru.datapax.mosobl.R

class MessageActivity : AppCompatActivity() {

    // String resource id of the message to show
    private fun getExtraMessage(): Int {
        // Yields -1 when the intent or the extra is missing.
        return intent?.getIntExtra(EXTRA_MESSAGE, -1) ?: -1
    }

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.message_activity)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The title is blanked so the message text is the only content.
        supportActionBar?.setTitle("")

        val messageTextView = findViewById<TextView>(R.id.messageText)
        messageTextView.setText(getExtraMessage())
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow arrives as android.R.id.home and finishes this activity instead
        // of navigating to a parent.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        private const val EXTRA_MESSAGE = "extra_message"
    }
}
