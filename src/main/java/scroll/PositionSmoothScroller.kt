package scroll

import android.content.Context
import androidx.recyclerview.widget.LinearSmoothScroller

// Scrolls until the target item is at the start of the list.
class PositionSmoothScroller(context: Context) : LinearSmoothScroller(context) {

    override fun getVerticalSnapPreference() = SNAP_TO_START
}
