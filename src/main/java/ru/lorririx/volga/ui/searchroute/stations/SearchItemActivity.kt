/*
 * A place picker. Each change to the search text reloads the suggestion list, and a tap resolves
 * the tapped Place and returns it as the activity result. An empty query shows the search history;
 * otherwise suggestions are searched inside the bounds from the extras, or across the whole world
 * when there are none. Only the latest search and the latest resolve stay subscribed, since
 * starting a new one disposes the old, and onDestroy disposes both.
 */
package ru.lorririx.volga.ui.searchroute.stations

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import app.interactors.RouteSearchInteractor
import app.places.Place
import base.BasePresenter
import com.yandex.mapkit.geometry.BoundingBox
import com.yandex.mapkit.geometry.Point
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import mvp.BaseMvpActivity
import ru.datapax.mosobl.R
import ru.lorririx.volga.model.MapAreaCords
import ru.lorririx.volga.ui.searchroute.SearchRouteActivity
import suggestions.MapSuggestion
import javax.inject.Inject

/**
 * Picks a place from the address and station suggestions for the typed text (the search history
 * while it is empty) and returns it: as a Place, or in MODE_POINT as a MapSuggestion of its point.
 */
class SearchItemActivity : BaseMvpActivity<BasePresenter>() {

    @Inject
    lateinit var interactor: RouteSearchInteractor

    /**
     * Replaced with a new list on each query; rows are bound from its items.
     */
    private val adapter = SuggestionAdapter()
    /**
     * The current suggestion subscription. It is replaced on each text change, so a slow earlier
     * query cannot overwrite the list of a newer one.
     */
    private var search: Disposable? = null
    /**
     * The pending lookup for a tapped item; a second tap disposes the first before it can finish.
     */
    private var resolve: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.search_item_activity)
        findViewById<RecyclerView>(R.id.suggestionsRecycler).adapter = adapter
        adapter.onItemClick = { choose(it) }
        findViewById<EditText>(R.id.searchText).apply {
            addTextChangedListener(object : TextWatcher {
                // Trimmed, so text made only of spaces counts as empty and shows the history.
                override fun afterTextChanged(s: Editable?) = load(s.toString().trim())
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            })
            // setText runs the watcher, so the first list loads here.
            setText(intent.getStringExtra(EXTRA_NAME))
        }
    }

    /**
     * The bounds are read from the intent on every call, not cached.
     */
    private fun load(query: String) {
        val box = intent.getParcelableExtra<MapAreaCords>(EXTRA_BOUNDS)
        // The box runs from Point(bottomLat, leftLng) to Point(topLat, rightLng). For example,
        // 54.9, 36.9, 55.1 and 37.1 give Point(54.9, 36.9) and Point(55.1, 37.1).
        val source: Observable<List<Place>> = when {
            // An empty query wins even when bounds are set, so the history is never limited to the
            // box.
            query.isEmpty() -> interactor.getHistorySuggestions()
            // With no bounds in the extras, the search spans WORLD.
            box == null -> interactor.searchSuggestions(query, WORLD)
            else -> interactor.searchSuggestions(
                query, BoundingBox(Point(box.bottomLat, box.leftLng), Point(box.topLat, box.rightLng))
            )
        }
        // The old subscription is disposed before resubscribing, so only the newest query's
        // results reach the adapter.
        search?.dispose()
        search = source.observeOn(AndroidSchedulers.mainThread()).subscribe({
            // The whole list is replaced and fully redrawn, with no item diffing.
            adapter.items = it
            adapter.notifyDataSetChanged()
        }, { showError(it) })
    }

    private fun choose(place: Place) {
        resolve?.dispose()
        // firstOrError takes only the first resolved value and turns an empty stream into an
        // error, which then shows as a toast.
        resolve = interactor.resolveSuggestion(place).firstOrError().observeOn(AndroidSchedulers.mainThread())
            .subscribe({ resolved ->
                val result = if (intent.getIntExtra(EXTRA_MODE, 0) == MODE_POINT) {
                    // In point mode only the coordinates are returned; the place's name and type
                    // are dropped.
                    MapSuggestion(Point(resolved.lat, resolved.lng))
                } else {
                    resolved
                }
                // Returns RESULT_OK with the choice under SearchRouteActivity's key, where the
                // caller reads it with getSuggestion.
                setResult(Activity.RESULT_OK, SearchRouteActivity.resultIntent(result))
                finish()
            }, { showError(it) })
    }

    private fun showError(error: Throwable) {
        // Falls back to the exception's class name when it has no message.
        Toast.makeText(this, error.message ?: error.javaClass.simpleName, Toast.LENGTH_LONG).show()
    }

    /**
     * Disposes both subscriptions, so no list update or result arrives after the activity is gone.
     */
    override fun onDestroy() {
        search?.dispose()
        resolve?.dispose()
        super.onDestroy()
    }

    /**
     * Uses two-line platform rows, with the name on top and the type below.
     */
    private class SuggestionAdapter : RecyclerView.Adapter<SuggestionAdapter.Holder>() {
        var items: List<Place> = listOf()
        /**
         * Set by the activity; each bind captures the item for that position, so a rebound holder
         * gets a fresh listener.
         */
        var onItemClick: ((Place) -> Unit)? = null

        override fun getItemCount() = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_2, parent, false))

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val item = items[position]
            holder.itemView.findViewById<TextView>(android.R.id.text1).text = item.name
            holder.itemView.findViewById<TextView>(android.R.id.text2).text = item.type
            holder.itemView.setOnClickListener { onItemClick?.invoke(item) }
        }

        class Holder(view: View) : RecyclerView.ViewHolder(view)
    }

    companion object {
        private const val EXTRA_MODE = "extra_mode"
        private const val EXTRA_BOUNDS = "extra_bounds"
        private const val EXTRA_NAME = "extra_name"
        // Mode 2 picks a point (SearchCoordsScreen); 0 and 1 pick a start or an end place.
        private const val MODE_POINT = 2
        /**
         * The whole globe, latitude −90 to 90 and longitude −180 to 180, used when no bounds were
         * passed.
         */
        private val WORLD = BoundingBox(Point(-90.0, -180.0), Point(90.0, 180.0))

        /**
         * The name becomes the initial query through setText in onCreate; null bounds mean a
         * world-wide search.
         */
        fun buildArgs(mode: Int, bounds: MapAreaCords?, name: String? = null): Bundle = Bundle().apply {
            putInt(EXTRA_MODE, mode)
            putParcelable(EXTRA_BOUNDS, bounds)
            putString(EXTRA_NAME, name)
        }
    }
}
