/*
 * Helpers for pixel conversion and view visibility, each also exposed as a top-level function that
 * delegates to the object.
 */
package utils

import android.content.res.Resources
import android.view.View
import kotlin.math.roundToInt

object DimenUtils {

    /**
     * Rounds to the nearest pixel: 10 dp at density 2.75 is 27.5, which gives 28 px.
     */
    fun dpToPx(dp: Int, resources: Resources): Int = (dp * resources.displayMetrics.density).roundToInt()

    fun setVisible(view: View, visible: Boolean) {
        // Hidden views use GONE, so they also give up their space.
        view.visibility = if (visible) View.VISIBLE else View.GONE
    }
}

fun dpToPx(dp: Int, resources: Resources): Int = DimenUtils.dpToPx(dp, resources)

fun View.setVisible(visible: Boolean) = DimenUtils.setVisible(this, visible)
