/*
 * Shows vehicle types and a filterable list of routes, both fed by an injected view model.
 * onCreate builds the two lists, wires the listeners, subscribes to the type and route streams,
 * and then asks for the vehicle types. Tapping a type loads its routes, tapping a route asks for
 * its schedule, and search text is trimmed and sent on as a filter. Every view model call uses a
 * safe call, so it does nothing while injectViewModel has not supplied one. The base class load
 * callbacks switch between the progress bar and the routes list.
 */
package ru.lorririx.volga.ui.blind.routeslist

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import decoration.SpacingItemDecoration
import javax.inject.Inject
import utils.KeyboardUtils
import utils.dpToPx
import utils.setVisible
import mvp.BaseMvpActivity
import ru.datapax.mosobl.R
import ru.lorririx.volga.model.Vehicle

class BlindRoutesListActivity : BaseMvpActivity<RoutesListViewModel>() {

    /**
     *   Injections
     */
    private var viewModel: RoutesListViewModel? = null

    /**
     *   Adapters
     */
    private val vehicleTypeAdapter = VehicleTypeAdapter()

    private val routesAdapter = RoutesAdapter()

    /**
     *   Activity lifecycle
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.blind_routes_list_activity)
        setupRecyclers()
        setupListeners()

        // Each emission is a pair of the type ids and the currently selected type.
        viewModel?.vehicleTypesLD()?.observe(this) {
            showVehicleTypes(it.first, it.second)
        }

        viewModel?.routesLD()?.observe(this) {
            showRoutes(it)
        }

        // Types are requested only after both observers are registered.
        viewModel?.loadVehicleTypes()
    }

    private fun setupListeners() {
        vehicleTypeAdapter.onItemClick = { viewModel?.loadRoutesByType(it) }
        routesAdapter.onItemClick = { viewModel?.loadSchedule(it) }

        findViewById<LinearLayout>(R.id.backButton).setOnClickListener {
            finish()
        }

        findViewById<EditText>(R.id.searchText).apply {
            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    // Surrounding whitespace is dropped, so typing "  12 " filters by "12", and
                    // the filter is re-sent on every edit.
                    viewModel?.filterRoutes(s?.trim().toString())
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }
            })
        }

        findViewById<ImageView>(R.id.searchButton).setOnClickListener {
            findViewById<EditText>(R.id.searchText).let {
                it.requestFocus()
                // Puts the cursor after any existing text before the keyboard opens, so typing
                // continues the query.
                it.setSelection(it.text.length)

                KeyboardUtils.showKeyboard(it)
            }
        }
    }

    private fun setupRecyclers() {
        findViewById<RecyclerView>(R.id.vehicleTypeRecycler).apply {
            // A row-direction flexbox lets the type chips wrap onto further lines instead of
            // scrolling.
            layoutManager = FlexboxLayoutManager(this@BlindRoutesListActivity, FlexDirection.ROW)

            adapter = vehicleTypeAdapter
        }

        findViewById<RecyclerView>(R.id.routesRecycler).apply {
            adapter = routesAdapter

            // 6 dp and 12 dp are converted to pixels for the current screen density and used as
            // horizontal and top spacing around each route.
            val smallPadding = dpToPx(6, this@BlindRoutesListActivity.resources)
            val mediumPadding = dpToPx(12, this@BlindRoutesListActivity.resources)

            addItemDecoration(
                SpacingItemDecoration(
                    top = mediumPadding,
                    leftRight = smallPadding
                )
            )
        }
    }

    /**
     *   Presentation
     */
    private fun showRoutes(routes: List<Vehicle>) {
        // The empty label depends only on list size, so an empty result shows it while the adapter
        // still gets the empty list.
        findViewById<TextView>(R.id.emptyView).setVisible(routes.isEmpty())
        routesAdapter.items = routes
        // The whole list is redrawn because the adapter's items are replaced outright.
        routesAdapter.notifyDataSetChanged()
    }

    private fun showVehicleTypes(types: List<Int>, selectedType: Int) {
        vehicleTypeAdapter.items = types
        vehicleTypeAdapter.selectedType = selectedType
        vehicleTypeAdapter.notifyDataSetChanged()
    }

    private fun showProgress(show: Boolean) {
        findViewById<ProgressBar>(R.id.progress).setVisible(show)
        // The progress bar and the routes list are always shown one at a time.
        findViewById<RecyclerView>(R.id.routesRecycler).setVisible(!show)
    }

    /**
     *   Provide data-state changes
     */
    override fun onLoadFinished() {
        // The types list is made visible once the first load finishes, and nothing here hides it
        // again.
        findViewById<RecyclerView>(R.id.vehicleTypeRecycler).setVisible(true)
        showProgress(false)
    }

    override fun onLoadStart(loadId: Int) {
        // loadId is ignored, so every load shows the progress bar.
        showProgress(true)
    }

    /**
     *   Injections
     */
    override fun getViewModel() = viewModel

    @Inject
    fun injectViewModel(viewModel: RoutesListViewModel) {
        this.viewModel = viewModel
    }
}
