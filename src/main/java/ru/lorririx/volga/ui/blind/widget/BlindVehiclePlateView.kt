/*
 * A text view that shows a vehicle's name and its plate number.
 */
package ru.lorririx.volga.ui.blind.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

// The vehicle's name over its plate number.
class BlindVehiclePlateView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {

    /**
     * Null parts are dropped, so a single part shows as one line and two nulls leave the view
     * empty.
     */
    fun bind(name: String?, plateNumber: String?) {
        text = listOfNotNull(name, plateNumber).joinToString("\n")
    }
}
