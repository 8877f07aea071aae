package app.screen

import android.content.Context
import android.content.Intent
import ru.lorririx.volga.ui.root.RootActivity
import javax.inject.Inject

/**
 * Builds the intent of the home screen.
 */
class IntentFactory @Inject constructor(private val context: Context) {

    fun createIntent(): Intent = Intent(context, RootActivity::class.java)
}
