/*
 * Shows a list of items plus, when enabled, one progress footer row at position dataSize, just
 * after the items. Subclasses create and bind item views; the footer gets an inflated progress
 * layout and is never bound. setItems replaces the list and refreshes all rows, while
 * setFooterVisible notifies only the footer row.
 */
package app.paging

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ru.datapax.mosobl.R

abstract class PagingAdapter<T : Any, VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var footerVisible = false

    protected val items: ArrayList<T> = ArrayList()

    companion object {
        const val ITEM_TYPE_DEFAULT = 0
        private const val ITEM_TYPE_PROGRESS = 255
    }


    open val dataSize : Int get() = items.size

    open fun getItem(position: Int): T? = if (position < items.size) items[position] else null

    val isFooterVisible: Boolean get() = footerVisible

    fun setItems(items: List<T>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    fun setFooterVisible(visible: Boolean) {
        if (footerVisible != visible) {
            footerVisible = visible
            if (footerVisible) {
                // The flag is already set, so itemCount includes the footer and itemCount - 1
                // equals dataSize, the footer position.
                notifyItemInserted(itemCount - 1)
            } else {
                // With the flag cleared, itemCount excludes the footer, so itemCount equals
                // dataSize, the removed row's old position.
                notifyItemRemoved(itemCount)
            }
        }
    }

    override fun getItemCount(): Int = dataSize + (if (footerVisible) 1 else 0)

    /**
     * Only position dataSize gets the progress type; with 3 items, position 3 is the footer.
     */
    override fun getItemViewType(position: Int): Int = if (position == dataSize) ITEM_TYPE_PROGRESS else ITEM_TYPE_DEFAULT

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder.itemViewType != ITEM_TYPE_PROGRESS) {
            @Suppress("UNCHECKED_CAST")
            bindItem(holder as VH, position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
        ITEM_TYPE_PROGRESS -> {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.progress_item, parent, false)
            ProgressViewHolder(view)
        }
        else -> createItemViewHolder(parent, viewType)
    }

    protected abstract fun bindItem(holder: VH, position: Int)

    protected abstract fun createItemViewHolder(parent: ViewGroup, viewType: Int): VH

    private class ProgressViewHolder(view: View) : RecyclerView.ViewHolder(view)

}
