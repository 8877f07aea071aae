/*
 * Checks the map data and nearby-vehicles interactors from a freshly built component against the
 * stub back end. Calls that should succeed go through one(), which waits, checks that there are no
 * errors and returns the single emission. Error cases use await() and assert on the TestObserver.
 * vehiclePointsAndErrors relies on its call order, because the interactor carries vehicle points
 * from one getVehicles call to the next until they are reset.
 */
package ru.lorririx.volga

import com.yandex.mapkit.geometry.Point
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.lorririx.volga.exception.ApiErrorException
import ru.lorririx.volga.model.MapAreaCords
import utils.DateUtils

@RunWith(RobolectricTestRunner::class)
class MapDataTest {
    /**
     * The same area is used by both tests, so the first and third getVehicles calls return the
     * same vehicles.
     */
    private val box = MapAreaCords(44.50, 48.72, 44.53, 48.70)

    // Stations, vehicles, routes, paths, schedules and arrivals from the back end
    @Test fun mapData() {
        val m = TestSupport.component().mapDataInteractor()
        // The leading 1L makes the whole literal list a List<Long>, so it can equal the Long ids.
        assertEquals(listOf(1L, 2, 3, 4, 6), m.getStations(box).one().map { it.id })
        assertEquals(listOf("101", "102", "301"), m.getVehicles(box).one().map { it.id })
        assertEquals("8", m.getRoute(2).one().name)
        // Path stations are compared in path order, not sorted.
        assertEquals(listOf(6L, 2, 4, 5), m.getRoutePath(2).one().map { it.stationId })
        assertEquals(listOf(1L, 2, 3), m.getRoutes().one().map { it.id })
        assertEquals(listOf(1L, 2), m.getStationRoutes(2).one().map { it.id })
        val schedules = m.getSchedules(2, DateUtils.today()).one()
        assertEquals(listOf(1L, 2), schedules.map { it.routeId })
        // These are the same counts, 49 and 70, that the blind schedule screen shows for station
        // 2.
        assertEquals(listOf(49, 70), schedules.map { it.times.size })
        assertEquals(4, m.getRouteArrivals(1).one().size)
        val arrivals = m.getStationArrivals(2).one()
        assertEquals(6, arrivals.size)
        // This asserts that the arrivals already come back sorted by time.
        assertEquals(arrivals.sortedBy { it.time }, arrivals)
        assertEquals("2011", m.getVehicle("201").one().plateNumber)
        assertEquals(listOf(5L), m.getVehicleArrivals("201").one().map { it.stationId })
        assertEquals(listOf("101", "102"), m.getRouteVehicles(1).one().map { it.id })
    }

    // Points carried over to the next list only, stepped per call, cleared on reset; unknown ids fail
    @Test fun vehiclePointsAndErrors() {
        val m = TestSupport.component().mapDataInteractor()
        m.getVehicles(box).one()
        // After the first call, every vehicle in the area has stepsLeft 0.
        assertEquals(mapOf("101" to 0, "102" to 0, "301" to 0), m.getVehiclePoints().await().values().single().mapValues { it.value.stepsLeft })
        // This narrower area returns only vehicle 301, so the points map then drops 101 and 102.
        m.getVehicles(MapAreaCords(44.520, 48.715, 44.522, 48.713)).one()
        assertEquals(mapOf("301" to 9), m.getVehiclePoints().await().values().single().mapValues { it.value.stepsLeft })
        m.getVehicles(box).one()
        // Vehicle 301, present in all three lists, still reports 9. The returning 101 and 102
        // start again at 0.
        assertEquals(mapOf("101" to 0, "102" to 0, "301" to 9), m.getVehiclePoints().await().values().single().mapValues { it.value.stepsLeft })
        m.resetVehicleStates().await().assertComplete()
        assertTrue(m.getVehiclePoints().await().values().single().isEmpty())
        // `?.` makes a missing serverError fail the predicate instead of throwing.
        m.getRoute(99).await().assertError { it is ApiErrorException && it.serverError?.code == 404 }
        m.getVehicle("999").await().assertError(ApiErrorException::class.java)
    }

    // Vehicles near a point are published to observers
    @Test fun nearbyVehicles() {
        val n = TestSupport.component().nearbyVehiclesInteractor()
        // The observer subscribes before the lookup, so the vehicles that the lookup publishes
        // reach it as its single emission.
        val seen = n.getVehicles().test()
        n.getNearbyVehicles(Point(48.7055, 44.5175)).await().assertNoErrors()
        assertEquals(listOf("101"), seen.values().single().map { it.id })
    }
}
