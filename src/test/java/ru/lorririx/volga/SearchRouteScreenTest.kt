/*
 * Drives SearchRouteActivity through the user's steps. Robolectric records started activities but
 * does not run them, so pick stands in for SearchItemActivity: it takes the recorded for-result
 * intent, builds the picker from it, chooses a suggestion, and passes the picker's result code and
 * intent back with receiveResult. ends reads the from and to labels as a pair. Each test depends
 * on its order of picks, swaps and searches, and searchRoute also depends on the history synced
 * for its signed-in user.
 */
package ru.lorririx.volga

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.screen.Screen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import ru.datapax.mosobl.R
import ru.lorririx.volga.model.MapAreaCords
import ru.lorririx.volga.ui.maps.MapsActivity
import ru.lorririx.volga.ui.searchroute.SearchRouteActivity
import ru.lorririx.volga.ui.searchroute.stations.SearchItemActivity
import search.SearchPath

@RunWith(RobolectricTestRunner::class)
class SearchRouteScreenTest {
    /**
     * This area is passed to every SearchRouteScreen in the class.
     */
    private val box = MapAreaCords(44.50, 48.75, 44.55, 48.70)

    // Opens the picker the button asks for, chooses the first suggestion for the query and hands its result back.
    private fun pick(a: SearchRouteActivity, button: Int, query: String) {
        a.findViewById<View>(button).performClick()
        // This also drains the plain started-activity record of the same launch. Later
        // peekNextStartedActivity checks then see only what comes after the pick.
        val asked = shadowOf(a).nextStartedActivityForResult.also { shadowOf(a).nextStartedActivity }
        // The picker is built from the very intent the screen sent, so it gets the screen's
        // extras.
        val picker = Robolectric.buildActivity(SearchItemActivity::class.java, asked.intent).setup().get()
        picker.findViewById<EditText>(R.id.searchText).setText(query)
        val list = picker.findViewById<RecyclerView>(R.id.suggestionsRecycler)
        TestSupport.idleUntil { list.adapter!!.itemCount > 0 }
        list.shownRows()[0].performClick()
        // Tapping the first row sets the picker's result and finishes it. The result is read only
        // after that.
        TestSupport.idleUntil { picker.isFinishing }
        // receiveResult matches the original intent to deliver the result to the screen. The idle
        // that follows lets the screen act on it.
        shadowOf(a).receiveResult(asked.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun SearchRouteActivity.ends() =
        findViewById<TextView>(R.id.fromLabel).text.toString() to findViewById<TextView>(R.id.toLabel).text.toString()

    // From and to picked from suggestions, swapped (no route that way: the not-found dialog), the search opens the found route; the next screen syncs the history
    @Test fun searchRoute() {
        val c = TestSupport.component()
        TestSupport.signIn(c, "+79990000063")
        val a = startScreen(Screen.SearchRouteScreen(box))
        pick(a, R.id.fromLabel, "Вокзал")
        pick(a, R.id.toLabel, "Университет")
        assertEquals("Вокзал" to "Университет", a.ends())
        // The search button is enabled once both ends are set.
        assertEquals(true, a.findViewById<View>(R.id.searchButton).isEnabled)
        a.findViewById<View>(R.id.swapButton).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Университет" to "Вокзал", a.ends())
        a.findViewById<View>(R.id.searchButton).performClick()
        // The reversed direction has no route on the back end, so the test waits for the info
        // dialog fragment instead of a new activity.
        TestSupport.idleUntil { a.supportFragmentManager.findFragmentByTag("info_dlg") != null }
        assertEquals(a.getString(R.string.search_route_find_plane_error), ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString())
        // No screen opens while the not-found dialog is shown.
        assertNull(shadowOf(a).peekNextStartedActivity())
        a.findViewById<View>(R.id.swapButton).performClick()
        a.findViewById<View>(R.id.searchButton).performClick()
        // Swapping back restores the order Вокзал to Университет, for which the back end has a
        // route.
        TestSupport.idleUntil { shadowOf(a).peekNextStartedActivity() != null }
        val route = shadowOf(a).nextStartedActivity
        assertEquals(MapsActivity::class.java.name, route.component!!.className)
        // The search path extra carries the two ends as picked.
        assertEquals("Вокзал" to "Университет", route.getParcelableExtra<SearchPath>("extra_search_path")!!.let { it.from.name to it.to.name })
        val again = startScreen(Screen.SearchRouteScreen(box))
        // History syncs in the background, so the test waits until the interactor sees it before
        // opening the picker.
        TestSupport.idleUntil { c.routeSearchInteractor().getHistorySuggestions().blockingFirst().isNotEmpty() }
        again.findViewById<View>(R.id.fromLabel).performClick()
        // The picker opened from the new screen lists the synced history rows.
        val picker = Robolectric.buildActivity(SearchItemActivity::class.java, shadowOf(again).nextStartedActivityForResult.intent).setup().get()
        val list = picker.findViewById<RecyclerView>(R.id.suggestionsRecycler)
        TestSupport.idleUntil { list.adapter!!.itemCount > 0 }
        assertEquals(listOf("История поиска", "Университет", "Вокзал"), list.shownRows().map { it.rowText() })
    }

    // Searching with an end missing only tells so; a point picked for the area opens a new search there
    @Test fun missingEndAndArea() {
        val a = startScreen(Screen.SearchRouteScreen(box))
        pick(a, R.id.fromLabel, "Вокзал")
        a.findViewById<View>(R.id.searchButton).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // With only the from end set, the search shows this toast and starts nothing.
        assertEquals("Геокодер не сработал!", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(a).peekNextStartedActivity())
        // The area picker is driven the same way. Its result opens a new SearchRouteActivity.
        pick(a, R.id.areaButton, "Университет")
        val next = shadowOf(a).nextStartedActivity
        assertEquals(SearchRouteActivity::class.java.name, next.component!!.className)
        // The point extra holds the chosen suggestion's latitude and longitude, in that order.
        assertEquals(listOf(48.716, 44.527), next.getDoubleArrayExtra("extra_point")!!.toList())
    }
}
