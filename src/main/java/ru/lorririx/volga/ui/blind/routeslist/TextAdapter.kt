package ru.lorririx.volga.ui.blind.routeslist

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ru.datapax.mosobl.R

// A list of one-line rows; a tap hands the row's item to onItemClick.
abstract class TextAdapter<T>(private val wrapWidth: Boolean = false) : RecyclerView.Adapter<TextAdapter.Holder>() {

    var items: List<T> = listOf()
    var onItemClick: ((T) -> Unit)? = null

    abstract fun bind(view: TextView, item: T)

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = LayoutInflater.from(parent.context)
            .inflate(android.R.layout.simple_list_item_activated_1, parent, false) as TextView
        if (wrapWidth) view.layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
        return Holder(view)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        bind(holder.view, item)
        holder.view.setOnClickListener { onItemClick?.invoke(item) }
    }

    class Holder(val view: TextView) : RecyclerView.ViewHolder(view)
}

// The name of a vehicle type code, e.g. 0 -> "Автобус"; an unknown code is shown as a number.
fun vehicleTypeName(context: Context, type: Int): String =
    context.resources.getStringArray(R.array.blind_vehicle_types).getOrNull(type) ?: type.toString()
