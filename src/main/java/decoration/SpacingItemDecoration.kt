package decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

// Gives every item `top` pixels above it and `leftRight` pixels on each side.
class SpacingItemDecoration(private val top: Int, private val leftRight: Int = 0) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(leftRight, top, leftRight, 0)
    }
}
