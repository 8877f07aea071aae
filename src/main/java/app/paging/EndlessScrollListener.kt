package app.paging

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Reports the visible range to the listener after each scroll event.
 * Only lists with a LinearLayoutManager are handled; the report is posted to the RecyclerView.
 */
class EndlessScrollListener(private val listener: VisibleRangeListener?): RecyclerView.OnScrollListener(){

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val layoutManager = recyclerView.layoutManager
        if (layoutManager is LinearLayoutManager) {
            // Posting runs the position lookup after this scroll callback returns, not during it.
            recyclerView.post {
                val firstVisible = layoutManager.findFirstVisibleItemPosition()
                // findFirstVisibleItemPosition returns -1 when nothing is visible, for example in
                // an empty list; such events are dropped.
                if (firstVisible >= 0) {
                    listener ?.onVisibleRangeChanged(firstVisible, layoutManager.findLastVisibleItemPosition())
                }
            }
        }
    }

}
