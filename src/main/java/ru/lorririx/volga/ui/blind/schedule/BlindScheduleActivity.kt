/*
 * Shows the departure schedule for a single station as a horizontal strip of vehicles above a list
 * of departures for a chosen date. The station arrives as a Parcelable extra; its name becomes the
 * title and the view model loads the station's vehicles. Each non-null StationSchedule from
 * scheduleLD then rebinds the title, the vehicle strip, the route title and the departures.
 * Tapping a vehicle makes it the selected one and requests its departures. selectedDate starts at
 * today, is read by the date picker and the date label, and is changed only by the picker
 * callback.
 */
package ru.lorririx.volga.ui.blind.schedule

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import decoration.SpacingItemDecoration
import javax.inject.Inject
import utils.DateUtils
import utils.dpToPx
import utils.formatDate
import utils.setVisible
import mvp.BaseMvpActivity
import ru.lorririx.volga.ui.maps.widget.MapRouteTitleView
import ru.datapax.mosobl.R
import ru.lorririx.volga.model.Station
import ru.lorririx.volga.model.Vehicle
import java.util.Date

class BlindScheduleActivity : BaseMvpActivity<ScheduleViewModel>() {

    /**
     *   Injections
     */
    private var viewModel: ScheduleViewModel? = null

    /**
     *   Adapters
     */
    private val vehicleAdapter = VehicleAdapter()

    private val scheduleAdapter = DepartureAdapter()

    /**
     *   State
     */
    private var selectedDate = DateUtils.today()

    /**
     *   Activity lifecycle
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.blind_schedule_activity)
        setupRecyclers()
        setupListeners()

        // The label shows the initial date before any schedule arrives.
        showDateLabel()

        viewModel?.scheduleLD()?.observe(this) { schedule ->
            schedule?.let {
                bindSchedule(schedule)
            }
        }

        // Without this extra nothing is loaded and the title keeps its layout text.
        intent.getParcelableExtra<Station>(ARG_STATION)?.let { station ->
            findViewById<TextView>(R.id.titleLabel).text = station.name
            viewModel?.loadVehicles(station)
        }
    }

    private fun setupListeners() {
        findViewById<LinearLayout>(R.id.backButton).setOnClickListener {
            finish()
        }

        findViewById<LinearLayout>(R.id.dateLayout).setOnClickListener {
            // The picker opens at the current selectedDate, and its callback receives the chosen
            // time in milliseconds, which both reloads departures and updates the label.
            DatePickerHelper.show(
                context = this,
                timeMillis = selectedDate.time,
                callback = {
                    selectedDate = Date(it)
                    viewModel?.loadDepartures(selectedDate)
                    showDateLabel()
                })
        }
    }

    private fun setupRecyclers() {
        findViewById<RecyclerView>(R.id.vehiclesRecycler).apply {
            layoutManager = LinearLayoutManager(this@BlindScheduleActivity, LinearLayoutManager.HORIZONTAL, false)

            val smallPadding = dpToPx(8, this@BlindScheduleActivity.resources)
            val mediumPadding = dpToPx(16, this@BlindScheduleActivity.resources)

            addItemDecoration(
                SpacingItemDecoration(
                    top = mediumPadding,
                    leftRight = smallPadding
                )
            )

            adapter = vehicleAdapter
        }

        // Vehicle taps go through selectVehicle, which updates selection before any reload.
        vehicleAdapter.onItemClick = { selectVehicle(it) }

        findViewById<RecyclerView>(R.id.scheduleRecycler).apply {
            layoutManager = LinearLayoutManager(this@BlindScheduleActivity)
            adapter = scheduleAdapter
        }
    }

    companion object {
        /**
         * Callers must build the extras with buildArgs so that the key matches.
         */
        private const val ARG_STATION = "extra_station"

        /**
         * The station is put under the private key, so this is the only way for callers to produce
         * matching extras.
         */
        fun buildArgs(station: Station): Bundle {
            return Bundle().apply {
                putParcelable(ARG_STATION, station)
            }
        }
    }

    /**
     *   Presentation
     */
    private fun selectVehicle(vehicle: Vehicle) {
        vehicleAdapter.items.forEach {
            // Every item is reset, and only items equal to the tapped vehicle stay selected.
            it.isSelected = it == vehicle
        }

        // A full refresh is needed because any item's selection may have changed.
        vehicleAdapter.notifyDataSetChanged()
        viewModel?.loadVehicleDepartures(vehicle)
    }

    private fun bindSchedule(data: StationSchedule) {
        findViewById<TextView>(R.id.titleLabel).text = data.station.name

        // A null vehicle list is shown as an empty strip.
        vehicleAdapter.items = data.vehicles ?: listOf()
        vehicleAdapter.notifyDataSetChanged()

        showDepartures(data.departures)

        // The route title uses the first selected vehicle, and if none is selected it keeps its
        // previous content.
        data.vehicles?.firstOrNull { it.isSelected }?.let {
            findViewById<MapRouteTitleView>(R.id.routeTitleView).setData(it)
        }
    }

    private fun showDepartures(departures: Departures?) {
        // A null Departures means loading, which shows progress and hides the date row. Empty
        // items show the empty label instead of the list, and null items inside a non-null
        // Departures show neither.
        findViewById<ProgressBar>(R.id.progress).setVisible(departures == null)
        findViewById<LinearLayout>(R.id.dateLayout).setVisible(departures != null)
        findViewById<TextView>(R.id.emptyLabel).setVisible(departures?.items?.isEmpty() == true)
        findViewById<RecyclerView>(R.id.scheduleRecycler).setVisible(departures?.items?.isNotEmpty() == true)

        scheduleAdapter.items = departures?.items ?: listOf()
        scheduleAdapter.notifyDataSetChanged()

        // indexOfFirst returns -1 when no departure is marked nearest, so the list scrolls only to
        // a real position.
        departures?.items?.indexOfFirst { it.isNearest }?.let {
            if (it >= 0) {
                findViewById<RecyclerView>(R.id.scheduleRecycler).apply {
                    scrollToPosition(it)
                }
            }
        }
    }

    private fun showDateLabel() {
        // The date is formatted with this activity as context, so it follows the current locale
        // settings.
        findViewById<TextView>(R.id.dateLabel).text = formatDate(selectedDate, this)
    }

    /**
     * Returns the injected view model, or null before injection.
     */
    override fun getViewModel() = viewModel

    @Inject
    fun injectViewModel(viewModel: ScheduleViewModel) {
        this.viewModel = viewModel
    }
}
