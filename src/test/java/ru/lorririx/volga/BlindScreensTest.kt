/*
 * Exercises the blind-mode routes list, route and schedule screens against the stub back end. Each
 * screen is started through startScreen from a Screen value. Each test waits with idleUntil for a
 * visible sign that data has loaded, such as a filled adapter, plate text or a shown view. It then
 * reads rows through shownRows, which forces a 1000×4000 layout, and rowText, and acts by calling
 * performClick on rows or views. The expected names, plates and counts are the ones the stub back
 * end serves, and they match those asserted in MapDataTest.
 */
package ru.lorririx.volga

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.screen.Screen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import ru.datapax.mosobl.R
import ru.lorririx.volga.model.Station
import ru.lorririx.volga.ui.blind.route.BlindRouteActivity
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class BlindScreensTest {
    /**
     * The generic return type lets each call site choose the view type, for example
     * a.v<RecyclerView>(…).
     */
    private fun <V : View> Activity.v(id: Int) = findViewById<V>(id)

    // Vehicle types from the routes, routes of the chosen type, filter with empty view, a tap opens the route screen
    @Test fun routesList() {
        val a = startScreen(Screen.BlindRoutesListScreen)
        val types = a.v<RecyclerView>(R.id.vehicleTypeRecycler)
        val routes = a.v<RecyclerView>(R.id.routesRecycler)
        // Only the routes list is waited on. The types list is read right after, so it has to be
        // filled by then as well.
        TestSupport.idleUntil { routes.adapter!!.itemCount > 0 }
        assertEquals(listOf("Автобус", "Троллейбус", "Трамвай"), types.shownRows().map { it.rowText() })
        // Before any tap, only the routes of the first type are listed.
        assertEquals(listOf("Автобус 2"), routes.shownRows().map { it.rowText() })
        // The next assertion runs with no idling, so the new filter has to take effect on the
        // click itself.
        types.shownRows()[1].performClick()
        assertEquals(listOf("Троллейбус 8"), routes.shownRows().map { it.rowText() })
        // The queries are padded with spaces: " 9 " matches no route and shows emptyView, while "
        // 8 " still finds trolleybus 8.
        a.v<EditText>(R.id.searchText).setText(" 9 ")
        assertEquals(0, routes.shownRows().size)
        assertEquals(View.VISIBLE, a.v<View>(R.id.emptyView).visibility)
        a.v<EditText>(R.id.searchText).setText(" 8 ")
        routes.shownRows()[0].performClick()
        // nextStartedActivity takes the recorded intent off the shadow's list.
        val next = shadowOf(a).nextStartedActivity
        assertEquals(BlindRouteActivity::class.java.name, next.component!!.className)
        // The extra holds only the tapped route's id, which is 2.
        assertEquals(listOf(2L), next.getLongArrayExtra("extra_routes_ids")!!.toList())
    }

    // The routes by id, the selected one marked, the vehicle found for it (with location permission), swapped direction; a tap changes route
    @Test fun route() {
        // Location permissions are granted before the screen starts, so the vehicle lookup can run
        // as soon as it opens.
        shadowOf(TestSupport.app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)
        // The second argument selects by position: with ids 1, 2 and 3 and the value 1, the second
        // row (route id 2, trolleybus 8) is marked activated.
        val a = startScreen(Screen.BlindRouteScreen(listOf(1L, 2L, 3L), 1))
        val plate = a.v<TextView>(R.id.plate)
        // Filled plate text is the signal that the vehicle for the selected route has arrived.
        TestSupport.idleUntil { plate.text.isNotEmpty() }
        val list = a.v<RecyclerView>(R.id.routeRecycler)
        assertEquals(listOf("Автобус 2", "Троллейбус 8", "Трамвай СТ"), list.shownRows().map { it.rowText() })
        assertEquals(listOf(false, true, false), list.shownRows().map { it.isActivated })
        // The plate label shows the route title and the plate number on separate lines.
        assertEquals("Троллейбус 8\n2011", plate.text.toString())
        assertEquals("Университет" to "Мамаев курган", a.v<TextView>(R.id.fromStationLabel).text.toString() to a.v<TextView>(R.id.toStationLabel).text.toString())
        assertEquals(View.GONE to View.VISIBLE, a.v<View>(R.id.progress).visibility to list.visibility)
        a.v<View>(R.id.action_swap).performClick()
        // The old plate stays on screen until the reversed direction loads, so the test waits for
        // the new number instead of for any text.
        TestSupport.idleUntil { plate.text.endsWith("2024") }
        assertEquals("Мамаев курган" to "Университет", a.v<TextView>(R.id.fromStationLabel).text.toString() to a.v<TextView>(R.id.toStationLabel).text.toString())
        list.shownRows()[0].performClick()
        // The test waits for the title prefix because the trolleybus text stays until the bus data
        // arrives.
        TestSupport.idleUntil { plate.text.startsWith("Автобус") }
        assertEquals("Автобус 2\nА123ВС34", plate.text.toString())
        assertEquals(listOf(true, false, false), list.shownRows().map { it.isActivated })
    }

    // The station's vehicles, departures of the chosen vehicle and date with the nearest marked and scrolled to
    @Test fun schedule() {
        val a = startScreen(Screen.BlindScheduleScreen(Station(2, "Площадь Павших Борцов")))
        val vehicles = a.v<RecyclerView>(R.id.vehiclesRecycler)
        val deps = a.v<RecyclerView>(R.id.scheduleRecycler)
        TestSupport.idleUntil { deps.adapter!!.itemCount > 0 }
        assertEquals(listOf("2", "8"), vehicles.shownRows().map { it.rowText() })
        // The first vehicle has 49 departures. After the tap, a count of exactly 70 is the only
        // sign that the second vehicle's schedule has loaded.
        assertEquals(49, deps.adapter!!.itemCount)
        vehicles.shownRows()[1].performClick()
        TestSupport.idleUntil { deps.adapter!!.itemCount == 70 }
        assertEquals("Троллейбус 8", a.v<TextView>(R.id.routeTitleView).text.toString())
        // days is the offset from today and marked is the expected number of "nearest" rows:
        // tomorrow gives 1 and yesterday gives 0.
        for ((days, marked) in listOf(1 to 1, -1 to 0)) {
            a.v<View>(R.id.dateLayout).performClick()
            val day = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, days) }
            (ShadowDialog.getLatestDialog() as DatePickerDialog).apply {
                // Calendar.MONTH is zero-based, as updateDate expects, so the value is passed
                // unchanged.
                updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH))
                getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            }
            TestSupport.idleUntil { deps.visibility == View.VISIBLE }
            // The label is compared with utils.formatDate on the same day, so the test does not
            // rely on a fixed format.
            assertEquals(utils.formatDate(day.time, a), a.v<TextView>(R.id.dateLabel).text.toString())
            assertEquals(marked, deps.shownRows().count { it.rowText().contains("ближайший") })
            // When one row is marked, it is the first row shown, so the list has scrolled to it.
            if (marked == 1) assertTrue(deps.shownRows()[0].rowText().contains("ближайший"))
        }
        // Station id 99 has no data on the back end, so the empty label is expected.
        val empty = startScreen(Screen.BlindScheduleScreen(Station(99, "Нет такой")))
        TestSupport.idleUntil { empty.v<View>(R.id.emptyLabel).visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, empty.v<View>(R.id.emptyLabel).visibility)
    }
}
