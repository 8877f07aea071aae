/*
 * Shows ticket history as a list that grows a page at a time. PageLoader decides which pages to
 * request, and it shares one LoadingCondition with the subscriber. Each page is fetched through
 * the interactor, appended to tickets and handed to the adapter, whose footer shows while a fetch
 * is running. onCreate requests the first page, and the EndlessScrollListener is given this
 * activity as its VisibleRangeListener so scrolling can request more. Every subscription goes into
 * one CompositeDisposable, which is cleared in onDestroy.
 */
package ru.lorririx.volga.ui.history

import android.os.Bundle
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.interactors.NewsHistoryInteractor
import app.paging.EndlessScrollListener
import app.paging.LoadingCondition
import app.paging.LoadingConsumer
import app.paging.Page
import app.paging.PageLoader
import app.paging.PagingAdapter
import app.paging.VisibleRangeListener
import base.BasePresenter
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import mvp.BaseMvpActivity
import ru.datapax.mosobl.R
import ru.lorririx.volga.model.Ticket
import javax.inject.Inject

/**
 * Ticket history, a page at a time: the next page loads when the list is scrolled near its end.
 */
class HistoryActivity : BaseMvpActivity<BasePresenter>(), VisibleRangeListener {

    /**
     * The source of every page fetch in load.
     */
    @Inject
    lateinit var interactor: NewsHistoryInteractor

    /**
     * Shared state: PageLoader gets it here, LoadingConsumer gets it per subscription, and the
     * error path calls stopLoading on it directly.
     */
    private val loadingCondition = LoadingCondition()
    private val pageLoader = PageLoader(loadingCondition)
    private val adapter = TicketAdapter()
    /**
     * Every ticket loaded so far, in page order; the adapter receives this whole list after each
     * page, not just the new rows.
     */
    private val tickets = ArrayList<Ticket>()
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.history_activity)
        findViewById<RecyclerView>(R.id.historyRecycler).apply {
            layoutManager = LinearLayoutManager(this@HistoryActivity)
            adapter = this@HistoryActivity.adapter
            addOnScrollListener(EndlessScrollListener(this@HistoryActivity))
        }
        // Only the first page is requested here; later pages come only through
        // onVisibleRangeChanged.
        load(pageLoader.loadFirstPage())
    }

    override fun onVisibleRangeChanged(firstVisible: Int, lastVisible: Int) {
        // Passes the last visible position and the current item count so the loader can judge
        // whether the end is near; whatever it emits runs through the same load path.
        load(pageLoader.loadPageNearEnd(lastVisible, adapter.dataSize))
    }

    /**
     * Within one call, concatMap fetches pages one after another in the order they were requested,
     * so tickets are appended in page order.
     */
    private fun load(pages: Observable<Page>) {
        disposables.add(pages
            .doOnNext { adapter.setFooterVisible(true) }
            .concatMap { interactor.getTicketHistory(it) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : LoadingConsumer<List<Ticket>>(loadingCondition, { page ->
                adapter.setFooterVisible(false)
                // tickets only grows, and setItems always gets the full accumulated list.
                tickets.addAll(page)
                adapter.setItems(tickets)
            }) {}, {
                // On error, the loading state is released, the footer hidden and the message
                // shown. The failed stream ends there, so only a later load call requests again.
                loadingCondition.stopLoading()
                adapter.setFooterVisible(false)
                Toast.makeText(this, it.message, Toast.LENGTH_LONG).show()
            }))
    }

    override fun onDestroy() {
        // Clearing drops any fetch still in flight, so no callback touches the views after
        // destruction.
        disposables.clear()
        super.onDestroy()
    }

    /**
     * Binds tickets into ticket_item rows; items and the footer come from PagingAdapter.
     */
    private class TicketAdapter : PagingAdapter<Ticket, TicketHolder>() {

        override fun createItemViewHolder(parent: ViewGroup, viewType: Int) =
            TicketHolder(LayoutInflater.from(parent.context).inflate(R.layout.ticket_item, parent, false))

        override fun bindItem(holder: TicketHolder, position: Int) {
            val ticket = items[position]
            val context = holder.itemView.context
            holder.itemView.findViewById<TextView>(R.id.routeLabel).text = ticket.routeName
            // Shows the date and time in the device's formats, joined by a space; a ticket with no
            // time gets null text, which shows as an empty label.
            holder.itemView.findViewById<TextView>(R.id.timeLabel).text =
                ticket.time?.let { DateFormat.getDateFormat(context).format(it) + " " + DateFormat.getTimeFormat(context).format(it) }
            // The price is formatted through the card_cash_format string resource.
            holder.itemView.findViewById<TextView>(R.id.priceLabel).text =
                context.getString(R.string.card_cash_format, ticket.price)
        }
    }

    private class TicketHolder(view: View) : RecyclerView.ViewHolder(view)
}
