package blindroute

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import routes.RouteItem
import tb.vehicleTypeName

class RouteAdapter : RecyclerView.Adapter<RouteAdapter.Holder>() {

    private var items: List<RouteItem> = listOf()
    private var listener: ((RouteItem) -> Unit)? = null

    fun setItems(items: List<RouteItem>) {
        this.items = items
    }

    fun setOnRouteSelectListener(listener: (RouteItem) -> Unit) {
        this.listener = listener
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(
        LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_activated_1, parent, false) as TextView
    )

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.view.text = "${vehicleTypeName(holder.view.context, item.type)} ${item.name}"
        holder.view.isActivated = item.isSelected
        holder.view.setOnClickListener { listener?.invoke(item) }
    }

    class Holder(val view: TextView) : RecyclerView.ViewHolder(view)
}
