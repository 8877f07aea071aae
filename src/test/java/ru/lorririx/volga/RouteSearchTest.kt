/*
 * Checks the route search interactor: suggestions, route search, saved routes, history and
 * geocoder-based resolving. Stations come from the stub back end, and addresses come from the
 * Robolectric Geocoder shadow, reached through two private fields. History works only for a
 * signed-in user and is read back after syncHistory. rules runs as a guest first and signs in
 * midway, so its checks depend on that order.
 */
package ru.lorririx.volga

import android.location.Address
import android.location.Geocoder
import app.data.RoutesRepository
import app.places.Place
import com.yandex.mapkit.geometry.BoundingBox
import com.yandex.mapkit.geometry.Point
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class RouteSearchTest {
    /**
     * These two fixed places serve as search ends. Their coordinates are what the interactor
     * searches and resolves with.
     */
    private val station = Place("Вокзал", "пл. Вокзальная, 1", true, 48.712, 44.515)
    private val uni = Place("Университет", "пр. Ленина, 28", true, 48.716, 44.527)
    private val box = BoundingBox(Point(48.70, 44.50), Point(48.75, 44.55))
    /**
     * Builds a Russian-locale Address with a name, coordinates and one address line, to feed the
     * Geocoder shadow.
     */
    private fun address(name: String, lat: Double, lng: Double) =
        Address(Locale("ru")).apply { featureName = name; latitude = lat; longitude = lng; setAddressLine(0, "Волгоград") }

    // Station suggestions, a search saved and refreshed, the history synced for the signed-in user
    @Test fun routeSearch() {
        val c = TestSupport.component()
        // Signing in is needed for syncHistory to produce history at the end of the test.
        TestSupport.signIn(c, "+79990000061")
        val r = c.routeSearchInteractor()
        assertEquals(listOf("Центральный парк"), r.searchSuggestions("парк", box).one().map { it.name })
        val found = r.searchRoutes(station, uni).one()
        assertEquals(listOf(listOf("СТ")), found.map { it.routes })
        // A search is saved as it runs, so reading the saved routes returns the same list.
        assertEquals(found, r.getSavedRoutes().one())
        // The saved copy is overwritten with empty routes through the private repository. The
        // check below then shows that the refresh refilled them from the back end.
        r.field<RoutesRepository>("routesRepository").saveRoutes(found.map { it.copy(routes = emptyList()) })
        assertEquals(found.map { it.pathId to it.routes }, r.refreshSavedRoutes().one().map { it.pathId to it.routes })
        r.syncHistory().await().assertComplete()
        // A search from Вокзал to Университет leads to the header row, then Университет, then
        // Вокзал.
        assertEquals(listOf("История поиска", "Университет", "Вокзал"), r.getHistorySuggestions().one().map { it.name })
    }

    // Guests get no history; addresses in the box interleave with stations; resolving; my location is not saved
    @Test fun rules() {
        val c = TestSupport.component()
        val r = c.routeSearchInteractor()
        assertEquals(emptyList<Place>(), r.getHistorySuggestions().one())
        // For a guest, syncHistory still completes without error.
        r.syncHistory().await().assertComplete()
        val geocoder = shadowOf(r.field<Any>("suggestionRepo").field<Geocoder>("geocoder"))
        // The "far" address lies outside the box and is expected to be dropped.
        geocoder.setFromLocation(listOf(address("a0", 48.71, 44.52), address("far", 55.75, 37.62), address("a1", 48.72, 44.53)))
        // The two in-box addresses come out around the station, a0 before it and a1 after it.
        assertEquals(listOf("a0", "Вокзал", "a1"), r.searchSuggestions("Вокзал", box).one().map { it.name })
        // A station place resolves to itself unchanged.
        assertEquals(station, r.resolveSuggestion(station).one())
        // An address place takes the coordinates of the geocoder's first result, a0, which are
        // 48.71 and 44.52.
        val resolved = r.resolveSuggestion(Place("ул. Мира, 2", "Волгоград")).one()
        assertEquals(48.71 to 44.52, resolved.lat to resolved.lng)
        geocoder.setFromLocation(emptyList())
        // With no geocoder results, resolving fails with NoSuchElementException.
        r.resolveSuggestion(Place("Нигде", "")).await().assertError(NoSuchElementException::class.java)
        TestSupport.signIn(c, "+79990000062")
        // The "my location" end carries false as its third argument. The history below shows that
        // only Университет was recorded.
        assertTrue(r.searchRoutes(Place("Моё местоположение", "", false, 48.712, 44.515), uni).one().isNotEmpty())
        r.syncHistory().await().assertComplete()
        assertEquals(listOf("История поиска", "Университет"), r.getHistorySuggestions().one().map { it.name })
    }
}
