/*
 * A placeholder fragment whose whole view is one TextView showing the screen_history string, with
 * no layout file or state.
 */
package ru.lorririx.volga.ui.history

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import ru.datapax.mosobl.R

class HistoryFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(inflater.context).apply { setText(R.string.screen_history) }
}
