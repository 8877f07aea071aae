package base

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

/**
 * A plain screen: its only content is its label (android:label in the manifest).
 */
open class ScreenBase : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val padding = (16 * resources.displayMetrics.density).toInt()
        setContentView(TextView(this).apply {
            text = title
            textSize = 20f
            setPadding(padding, padding, padding, padding)
        })
    }
}
