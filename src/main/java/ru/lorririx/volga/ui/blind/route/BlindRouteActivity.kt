/*
 * Lists the routes for the route ids passed in the intent, shows a vehicle header, and scrolls to
 * a selected route. The activity only renders. It observes three LiveData streams from
 * BlindRoutePresenter for the vehicle, the routes and the selected index. It then calls start with
 * the ids and the initial index. Close, swap and route taps go back to the presenter. onLoading
 * and onLoaded switch between a progress view and the list.
 */
package ru.lorririx.volga.ui.blind.route

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import blindroute.BlindRoutePresenter
import blindroute.RouteAdapter
import decoration.SpacingItemDecoration
import mvp.BaseMvpActivity
import permission.PermissionService
import routes.RouteItem
import ru.lorririx.volga.ui.blind.widget.BlindVehiclePlateView
import ru.datapax.mosobl.R
import scroll.PositionSmoothScroller
import utils.dpToPx
import utils.setVisible
import ru.lorririx.volga.model.Vehicle
import javax.inject.Inject

class BlindRouteActivity : BaseMvpActivity<BlindRoutePresenter>() {

    private var presenter: BlindRoutePresenter? = null
    private val adapter = RouteAdapter()

    /**
     * Read again from the intent on each access; a missing extra yields an empty list.
     */
    private val routeIds: List<Long>
        get() {
            val ids = intent.getLongArrayExtra(EXTRA_ROUTES_IDS)
            return ids?.toList() ?: emptyList()
        }

    /**
     * Defaults to 0, the first route, when the extra is absent.
     */
    private val selectedIndex: Int
        get() = intent.getIntExtra(EXTRA_SELECTED_INDEX, 0)

    override fun getPresenter(): BlindRoutePresenter? {
        return presenter
    }

    @Inject
    fun setPresenter(presenter: BlindRoutePresenter) {
        this.presenter = presenter
    }

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.blind_route_activity)

        setupRecycler()
        setupListeners()

        // Observers tied to this activity's lifecycle deliver only while it is at least started
        // and are removed when it is destroyed.
        getPresenter()?.vehicleData()?.observe(this, Observer<Vehicle> { vehicle ->
            bindVehicle(vehicle)
        })
        getPresenter()?.routesData()?.observe(this, Observer<List<RouteItem>> { routes ->
            updateRoutes(routes)
        })
        getPresenter()?.selectedIndexData()?.observe(this, Observer<Int> { index ->
            scrollToPosition(index)
        })

        // The ids and index are the extras written by buildArgs.
        getPresenter()?.start(PermissionService(this), routeIds, selectedIndex)
    }

    /**
     * Progress and list are mutually exclusive: exactly one of them is visible.
     */
    private fun showLoading(visible: Boolean) {
        findViewById<View>(R.id.progress).setVisible(visible)
        findViewById<View>(R.id.routeRecycler).setVisible(!visible)
    }

    override fun onLoading(requestCode: Int) {
        showLoading(true)
    }

    /**
     * The route, start/end and divider views are revealed on load and are never hidden again by
     * this activity.
     */
    override fun onLoaded() {
        showContent()
        showLoading(false)
    }

    private fun setupRecycler() {
        val recyclerView = findViewById<RecyclerView>(R.id.routeRecycler)
        recyclerView.setAdapter(adapter)
        // Item spacing is 6 dp passed through dpToPx with the current resources.
        val spacing = dpToPx(6, resources)
        recyclerView.addItemDecoration(SpacingItemDecoration(spacing))
    }

    private fun setupListeners() {
        findViewById<View>(R.id.close).setOnClickListener { finish() }
        findViewById<View>(R.id.action_swap).setOnClickListener { getPresenter()?.onSwapClicked() }
        adapter.setOnRouteSelectListener { route ->
            getPresenter()?.onRouteSelected(route)
        }
    }

    private fun updateRoutes(routes: List<RouteItem>) {
        adapter.setItems(routes)
        // setItems is followed by a full refresh, so every row is rebound.
        adapter.notifyDataSetChanged()
    }

    private fun bindVehicle(vehicle: Vehicle) {
        findViewById<BlindVehiclePlateView>(R.id.plate).bind(vehicle.name, vehicle.plateNumber)
        findViewById<TextView>(R.id.fromStationLabel).setText(vehicle.fromStation)
        findViewById<TextView>(R.id.toStationLabel).setText(vehicle.toStation)
    }

    private fun scrollToPosition(position: Int) {
        // Indices at or past the current item count are ignored. For example, index 3 with only 2
        // routes loaded causes no scroll.
        if (position < adapter.itemCount) {
            val smoothScroller = PositionSmoothScroller(this)
            smoothScroller.setTargetPosition(position)
            // If the RecyclerView has no layout manager, the safe call skips the scroll.
            findViewById<RecyclerView>(R.id.routeRecycler).getLayoutManager()?.startSmoothScroll(smoothScroller)
        }
    }

    private fun showContent() {
        findViewById<View>(R.id.routeLayout).setVisible(true)
        findViewById<View>(R.id.startEntLayout).setVisible(true)
        findViewById<View>(R.id.routeDivider).setVisible(true)
    }

    companion object {
        private const val EXTRA_ROUTES_IDS = "extra_routes_ids"
        private const val EXTRA_SELECTED_INDEX = "extra_selected_index"

        /**
         * The ids are stored as a long array, which routeIds turns back into a list.
         */
        fun buildArgs(routesIds: List<Long>, selectedIndex: Int): Bundle {
            return Bundle().apply {
                putLongArray(EXTRA_ROUTES_IDS, routesIds.toLongArray())
                putInt(EXTRA_SELECTED_INDEX, selectedIndex)
            }
        }
    }
}
