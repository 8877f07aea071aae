/*
 * Drives the beacon interactor against the test server and shared preferences. Scanned beacons are
 * resolved and merged into stored vehicle beacons, a prompt is gated by the latest ticket's time,
 * and a tutorial trigger is gated by permissions, Bluetooth and two stored delays.
 */
package app.interactors

import android.bluetooth.BluetoothAdapter
import app.data.PrefsStore
import beacons.Beacon
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import permission.PermissionService
import ru.lorririx.volga.TestSupport
import ru.lorririx.volga.await
import ru.lorririx.volga.model.Balance
import ru.lorririx.volga.model.Ticket
import ru.lorririx.volga.services.BeaconService
import ru.lorririx.volga.ui.tutorial.TutorialActivity
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class BeaconTest {
    private val uuid = "f7826da6-4fa2-4e98-8024-bc5b71e0893e"
    /**
     * Builds a scanned beacon with major 1 and the given minor; seen(101) and seen(101, "BB")
     * share a BeaconId but differ in address.
     */
    private fun seen(minor: Int, address: String = "AA:$minor") =
        BeaconService.VehicleBeacon(BeaconService.BeaconId(uuid, 1, minor), address)

    // New beacons resolve to vehicles on the server, cached ones merge, unknown stay bare; non-empty ones saved
    @Test fun updateBeacons() {
        val b = TestSupport.component().beaconInteractor()
        // No cache is passed, so 101 is looked up on the server, and 999, which the server does
        // not know, comes back as an empty Beacon.
        val first = b.updateBeacons(listOf(seen(101), seen(999)), emptyMap()).await().values().single()
        assertEquals("101", first.getValue(seen(101).beaconId).vehicle!!.id)
        assertTrue(first.getValue(seen(999).beaconId).isEmpty())
        // Only the resolved beacon is stored; the empty one for 999 is left out.
        assertEquals(listOf(first.getValue(seen(101).beaconId)), b.getVehicleBeacons().blockingFirst())
        val next = b.updateBeacons(listOf(seen(101, "BB"), seen(102)), first).await().values().single()
        // With first as the cache, 101 keeps its earlier vehicle and takes the newly scanned
        // address "BB".
        assertEquals(Beacon(seen(101).beaconId, first.getValue(seen(101).beaconId).vehicle, "BB"), next[seen(101).beaconId])
        assertEquals("102", next.getValue(seen(102).beaconId).vehicle!!.id)
        assertEquals(2, b.getVehicleBeacons().blockingFirst().size)
        assertTrue(uuid in b.getBeaconUuids().await().values().single())
    }

    // Rule: a prompt at most once per 30 minutes, never within an hour of the last ticket; a refusal keeps the interval
    @Test fun promptThrottle() {
        val b = TestSupport.component().beaconInteractor()
        // valueCount is the number of prompts emitted: a ticket bought now blocks the prompt, and
        // one dated at the epoch allows exactly one.
        assertEquals(0, b.shouldShowPrompt(Balance(tickets = listOf(Ticket(1, Date())))).test().valueCount())
        assertEquals(1, b.shouldShowPrompt(Balance(tickets = listOf(Ticket(1, Date(0))))).test().valueCount())
        assertEquals(0, b.shouldShowPrompt(null).test().valueCount())
    }

    // Rule: tutorial never on first launch, only when a permission or Bluetooth is missing, then postponed; rejection delays longer
    @Test fun tutorialTrigger() {
        val a = Robolectric.buildActivity(TutorialActivity::class.java).setup().get()
        val s = PermissionService(a)
        val b = TestSupport.component().beaconInteractor()
        val prefs = PrefsStore(a.application)
        fun trigger(direct: Boolean) = b.observeTutorialTrigger(s, direct).await().assertNoErrors().values().size
        // Days from now until each stored delay ends, direct key first, so 3.0 means three days
        // ahead.
        fun delays() = listOf("pref_beacon_tutorial_direct_delay", "pref_beacon_tutorial_delay")
            .map { (prefs.observeLong(it).blockingGet() - System.currentTimeMillis()) / 86_400_000.0 }
        assertEquals(0, trigger(false))
        shadowOf(a.application).grantPermissions(*PermissionService.locationPermissions, *PermissionService.bluetoothPermissions)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        assertEquals(0, trigger(false))
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false)
        // With Bluetooth off something is missing, so the tutorial fires and sets the delays
        // checked next.
        assertEquals(1, trigger(false))
        assertEquals(listOf(3L, 30L), delays().map { Math.round(it) })
        assertEquals(0, trigger(true))
        prefs.saveLong("pref_beacon_tutorial_direct_delay", 0).blockingAwait()
        // Clearing only the direct delay lets the direct check fire, while the other check stays
        // blocked by its 30 days.
        assertEquals(listOf(0, 1), listOf(trigger(false), trigger(true)))
        b.rejectTutorial().await().assertComplete()
        assertEquals(listOf(60L, 180L), delays().map { Math.round(it) })
    }
}
