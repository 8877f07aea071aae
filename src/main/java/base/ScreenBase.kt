package base

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import utils.dpToPx

/**
 * A plain screen: its only content is its label (android:label in the manifest).
 */
open class ScreenBase : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val padding = dpToPx(16, resources)
        setContentView(TextView(this).apply {
            text = title
            textSize = 20f
            setPadding(padding, padding, padding, padding)
        })
    }
}
