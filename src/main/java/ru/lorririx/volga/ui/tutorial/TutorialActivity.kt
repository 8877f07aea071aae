/*
 * Shows the tutorial pages in a horizontal RecyclerView that snaps one page at a time. Each page's
 * button runs nextAction, which scrolls to the page after the first visible one, or on the last
 * page closes the activity. The three pages are fixed in onCreate.
 */
package ru.lorririx.volga.ui.tutorial

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import app.tutorial.TutorialAdapter
import ru.datapax.mosobl.R

/**
 * Tutorial pages side by side; the page button moves to the next page, the last one closes.
 */
class TutorialActivity : AppCompatActivity() {

    /**
     * A pager adapter whose pages call nextAction from their button.
     */
    abstract class BaseAdapter<VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {
        /**
         * Set by the activity after the adapter is built, before the adapter is attached to the
         * pager.
         */
        var nextAction: (() -> Unit)? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.tutorial_activity)
        val pager = findViewById<RecyclerView>(R.id.pager)
        val layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        val adapter = TutorialAdapter()
        adapter.items = listOf(
            TutorialAdapter.Item(R.string.tutorial_title_scan, R.string.tutorial_desc_scan, R.drawable.tutorial_scan),
            TutorialAdapter.Item(R.string.tutorial_title_map, R.string.tutorial_desc_map, R.drawable.tutorial_map),
            TutorialAdapter.Item(R.string.tutorial_title_wallet, R.string.tutorial_desc_wallet, R.drawable.tutorial_wallet)
        )
        // With three pages, page 0 gives next 1 and page 1 gives next 2. Page 2 gives next 3,
        // which is not below the count of 3, so the activity finishes. If nothing is visible, the
        // position is −1 and next is 0.
        adapter.nextAction = {
            val next = layoutManager.findFirstVisibleItemPosition() + 1
            if (next < adapter.itemCount) pager.smoothScrollToPosition(next) else finish()
        }
        pager.layoutManager = layoutManager
        pager.adapter = adapter
        // Snaps to whole pages, so once scrolling stops the first visible item is the page on
        // screen.
        PagerSnapHelper().attachToRecyclerView(pager)
    }

    companion object {
        private const val EXTRA_SHOW_TUTORIAL = "extra_show_tutorial"

        fun buildArgs(showTutorial: Boolean): Bundle = Bundle().apply { putBoolean(EXTRA_SHOW_TUTORIAL, showTutorial) }
    }
}
