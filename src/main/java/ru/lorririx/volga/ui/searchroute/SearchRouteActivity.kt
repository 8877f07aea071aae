/*
 * A route search screen that wires views to a SearchRoutePresenter. The presenter's live data fill
 * the start and end labels and enable the search button, and every click is passed to it. The
 * search area comes from the extras: either bounds from buildArgs, or a point from createIntent
 * widened by pointArea. The companion also holds the result protocol for pickers: resultIntent
 * wraps the chosen item under EXTRA_SUGGESTION, and getSuggestion reads it back.
 */
package ru.lorririx.volga.ui.searchroute

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.TextView
import com.yandex.mapkit.geometry.Point
import mvp.BaseMvpActivity
import ru.datapax.mosobl.R
import ru.lorririx.volga.model.MapAreaCords
import searchroute.SearchRoutePresenter
import javax.inject.Inject

/**
 * Route search: the start and end points (picked from suggestions or on the map), swap, search.
 */
class SearchRouteActivity : BaseMvpActivity<SearchRoutePresenter>() {

    /**
     * Set by injection through setPresenter; if it is still null, onCreate shows the layout and
     * skips all wiring.
     */
    private var presenter: SearchRoutePresenter? = null

    override fun getPresenter() = presenter

    @Inject
    fun setPresenter(presenter: SearchRoutePresenter) {
        this.presenter = presenter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.search_route_activity)
        // Without a presenter, nothing is observed and no click listener is set.
        val presenter = presenter ?: return

        // Bounds take priority over a point. A point array is read as latitude then longitude, the
        // order createIntent writes it. With neither extra, setArea gets null.
        presenter.setArea(intent.getParcelableExtra<MapAreaCords>(EXTRA_BOUNDS) ?: intent.getDoubleArrayExtra(EXTRA_POINT)?.let { pointArea(it[0], it[1]) })
        presenter.getFromLiveData().observe(this) { findViewById<TextView>(R.id.fromLabel).text = it?.name }
        presenter.getToLiveData().observe(this) { findViewById<TextView>(R.id.toLabel).text = it?.name }
        // The button is enabled only on an explicit true; a null value disables it.
        presenter.getCanSearchLiveData().observe(this) { findViewById<View>(R.id.searchButton).isEnabled = it == true }

        findViewById<View>(R.id.fromLabel).setOnClickListener { presenter.chooseFromOnMap() }
        findViewById<View>(R.id.toLabel).setOnClickListener { presenter.chooseToOnMap() }
        findViewById<View>(R.id.fromMapButton).setOnClickListener { presenter.clearFrom() }
        findViewById<View>(R.id.toMapButton).setOnClickListener { presenter.clearTo() }
        findViewById<View>(R.id.swapButton).setOnClickListener { presenter.swapPoints() }
        findViewById<View>(R.id.areaButton).setOnClickListener { presenter.chooseAreaOnMap() }
        findViewById<View>(R.id.searchButton).setOnClickListener { presenter.searchPath() }
    }

    companion object {
        private const val EXTRA_BOUNDS = "extra_bounds"
        private const val EXTRA_POINT = "extra_point"
        /**
         * This key is shared by resultIntent and getSuggestion. SearchItemActivity returns its
         * choice through resultIntent, so both sides stay in step only through these two methods.
         */
        private const val EXTRA_SUGGESTION = "extra_suggestion"
        /**
         * Half the box width, in degrees. For a point at latitude 55.0 and longitude 37.0,
         * pointArea passes 36.9, 55.1, 37.1 and 54.9 to MapAreaCords, in that order.
         */
        private const val AREA_SPAN = 0.1

        fun buildArgs(bounds: MapAreaCords): Bundle = Bundle().apply { putParcelable(EXTRA_BOUNDS, bounds) }

        // A new search screen over the area around the point.
        fun createIntent(point: Point): Intent = Intent()
            .setClassName(R::class.java.name.substringBeforeLast('.'), SearchRouteActivity::class.java.name)
            .putExtra(EXTRA_POINT, doubleArrayOf(point.latitude, point.longitude))

        // The search area around a point: a box of AREA_SPAN degrees each way.
        private fun pointArea(lat: Double, lng: Double) =
            MapAreaCords(lng - AREA_SPAN, lat + AREA_SPAN, lng + AREA_SPAN, lat - AREA_SPAN)

        // The result a picker returns: the chosen Place or MapSuggestion.
        fun resultIntent(suggestion: Parcelable): Intent = Intent().putExtra(EXTRA_SUGGESTION, suggestion)

        /**
         * Null when the intent is null or holds nothing under EXTRA_SUGGESTION.
         */
        fun getSuggestion(intent: Intent?): Parcelable? = intent?.getParcelableExtra(EXTRA_SUGGESTION)
    }
}
