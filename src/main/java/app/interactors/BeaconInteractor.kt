/*
 * Keeps beacon data up to date and decides when to show the beacon-mapping prompt and the beacon
 * tutorial. updateBeacons merges freshly scanned beacons with a cache, asks the repository for
 * vehicles only where merging gave nothing, and saves the result. shouldShowPrompt gates a prompt
 * by a last-prompt time kept in memory. The tutorial flow instead relies on two deadlines kept in
 * PrefsStore, which rejectTutorial and the internal postpone step push forward.
 */
package app.interactors

import android.bluetooth.BluetoothAdapter
import android.os.Build
import app.data.BeaconRepository
import app.data.PrefsStore
import beacons.Beacon
import beacons.BeaconMerger
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.MaybeSource
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import permission.PermissionService
import app.util.ResourceManager
import ru.lorririx.volga.model.Balance
import ru.lorririx.volga.model.BeaconUuid
import ru.lorririx.volga.services.BeaconService
import java.util.concurrent.Callable
import javax.inject.Inject

class BeaconInteractor @Inject constructor(
    private val beaconRepo: BeaconRepository,
    private val prefRepo: PrefsStore,
    private val rm: ResourceManager
) {

    /**
     * Only shouldShowPrompt reads and writes this; it lives in memory, so it starts at 0 for each
     * new instance and the first check always passes the prompt interval.
     */
    private var lastPromptTime: Long = 0

    private val beaconMerger = BeaconMerger()

    // Beacons that could not be merged with the cache are resolved to vehicles through the repository
    fun updateBeacons(
        newVehicleBeacons: List<BeaconService.VehicleBeacon>,
        cachedBeacons: Map<BeaconService.BeaconId, Beacon>
    ): Single<Map<BeaconService.BeaconId, Beacon>> {
        // associateBy keeps the last entry when two scanned beacons share an id, and this lookup
        // is what turns an unmerged id back into its scanned beacon.
        val beaconsMapping = newVehicleBeacons.associateBy { it.beaconId }
        val newBeacons = newVehicleBeacons.associate { vehicleBeacon ->
            vehicleBeacon.beaconId to beaconMerger.merge(cachedBeacons[vehicleBeacon.beaconId], vehicleBeacon)
        }.toMutableMap()
        // Only ids whose merge returned null are looked up, each by its own repository call; a
        // failed call yields a bare Beacon(beaconId) instead of failing the whole Single. With no
        // unmerged ids the stream is empty, toList gives an empty list and the merged map passes
        // through unchanged.
        return Observable.fromIterable(newBeacons.filterValues { it == null }.map { entry -> beaconsMapping[entry.key]!! }).flatMap { vehicleBeacon: BeaconService.VehicleBeacon ->
            val beaconId = vehicleBeacon.beaconId
            beaconRepo.getVehicle(beaconId.uuid, beaconId.major, beaconId.minor, vehicleBeacon.address)
                .map { result -> beaconMerger.fromVehicle(result, beaconsMapping.getValue(beaconId)) }
                .onErrorReturnItem(Beacon(beaconId))
        }.toList().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).map {
            // Lookup results replace the null placeholders; the map holds only ids from
            // newVehicleBeacons, so cached beacons absent from this scan are not in the result.
            it.forEach { newBeacons[it.beaconId] = it }
            newBeacons.toMap()
        }.map {
            // The cast is needed because filterValues keeps the nullable value type even after the
            // nulls are gone.
            @Suppress("UNCHECKED_CAST")
            it.filterValues { it != null } as Map<BeaconService.BeaconId, Beacon>
        }.doOnSuccess {
            // Beacons reporting isEmpty() stay in the returned map but are not saved.
            beaconRepo.saveBeacons(it.filterValues { !it.isEmpty() }.values.toList())
        }
    }

    fun getVehicleBeacons(): Observable<List<Beacon>> = beaconRepo.getVehicleBeacons()

    fun getBeaconUuids(): Observable<List<String>> =
        beaconRepo.getBeacons().map<List<String>>(BeaconUuidMapper).subscribeOn(Schedulers.io())

    /**
     * Defer makes the clock and lastPromptTime be read at subscription rather than at call time,
     * so a reused Maybe is checked anew each time. Emitting records the time, so another
     * subscription within the interval completes empty.
     */
    fun shouldShowPrompt(balance: Balance?): Maybe<Unit> =
        Maybe.defer(Callable<MaybeSource<out Unit>> {
            // With no balance or no ticket time the activation time is 0, so only the prompt
            // interval matters. For example, a ticket time 40 minutes ago blocks the prompt, since
            // 40 is under 60 minutes.
            val lastActivatedTime = balance?.tickets?.firstOrNull()?.time?.time ?: 0L

            if (System.currentTimeMillis() > lastPromptTime + BEACON_MAPPING_PROMPT_INTERVAL &&
                System.currentTimeMillis() > lastActivatedTime + BEACON_MAPPING_POST_ACTIVATION_INTERVAL
            ) {
                lastPromptTime = System.currentTimeMillis()
                Maybe.just(Unit)
            } else {
                Maybe.empty<Unit>()
            }
        })

    /**
     * Emits once when the tutorial is due. That requires that this is not the first launch, that
     * location or Bluetooth permission is missing or Bluetooth is off or absent, that both
     * resource flags are on, and that the chosen stored deadline has passed. withoutDelay selects
     * the direct deadline, and both deadlines are postponed before emitting, so the next call
     * waits again.
     */
    fun observeTutorialTrigger(service: PermissionService, withoutDelay: Boolean) =
        checkFirstLaunch()
                .filter { !it }
                .flatMapSingleElement { _ ->
                    Single.zip(service.hasPermissions(*PermissionService.locationPermissions), hasBluetoothPermissions(service), BiFunction<Boolean, Boolean, Boolean> { locationPermission, bluetoothPermission, ->
                        val bt: BluetoothAdapter? = BluetoothAdapter.getDefaultAdapter()
                        // A null adapter counts as disabled, so a device without Bluetooth can
                        // still trigger the tutorial.
                        val bluetoothEnabled = bt != null && bt.isEnabled
                        !(locationPermission && bluetoothPermission && bluetoothEnabled)
                    })
                }.toObservable()
                .filter { it }
                .filter { rm.getBoolean(ru.datapax.mosobl.R.bool.ibeacon_enabled) }
                .filter { rm.getBoolean(ru.datapax.mosobl.R.bool.ibeacon_tutorial_enabled) }
                .flatMap { Observable.zip(prefRepo.observeLong("pref_beacon_tutorial_delay").toObservable(), prefRepo.observeLong("pref_beacon_tutorial_direct_delay").toObservable(),
                                                BiFunction<Long, Long, Long> { delay, directDelay, -> if (withoutDelay) directDelay else delay }) }
                .filter { System.currentTimeMillis() > it }
                .flatMap {
                    // The postpone writes complete before Unit is emitted; firstElement then ends
                    // the stream after this first emission.
                    postponeTutorialDelay().andThen(Observable.just(Unit))
                }.firstElement()

    /**
     * Both deadlines are measured from one timestamp: the direct one 60 days ahead and the other
     * 180 days ahead, longer than the postpone step.
     */
    fun rejectTutorial(): Completable {
        val currentTimestamp = System.currentTimeMillis()
        return prefRepo.saveLong("pref_beacon_tutorial_direct_delay",
                currentTimestamp + TUT_DIRECT_REJECT_DELAY)
                .andThen(prefRepo.saveLong("pref_beacon_tutorial_delay",
                        currentTimestamp + TUT_REJECT_DELAY))
    }

    // Emits the stored first-launch flag and clears it
    private fun checkFirstLaunch(): Single<Boolean> {
        // The pref defaults to true, so the first call sees true and clears it, and
        // observeTutorialTrigger filters that call out; later calls see false.
        return prefRepo.observeBoolean("pref_first_launch", true)
                .flatMap { prefRepo.saveBoolean("pref_first_launch", false).andThen(Single.just(it)) }
    }

    // Bluetooth runtime permissions exist only since Android 12
    private fun hasBluetoothPermissions(service: PermissionService): Single<Boolean> {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            service.hasPermissions(*PermissionService.bluetoothPermissions)
        } else {
            Single.just(true)
        }
    }

    /**
     * Sets the direct deadline 3 days and the regular one 30 days from now; it runs only once the
     * tutorial has been triggered.
     */
    private fun postponeTutorialDelay(): Completable {
        val currentTimestamp = System.currentTimeMillis()
        return prefRepo.saveLong("pref_beacon_tutorial_direct_delay",
                currentTimestamp + TUT_DIRECT_POSTPONE_DELAY)
                .andThen(prefRepo.saveLong("pref_beacon_tutorial_delay",
                        currentTimestamp + TUT_POSTPONE_DELAY))
    }

    object BeaconUuidMapper : Function<List<BeaconUuid>, List<String>> {
        override fun apply(t: List<BeaconUuid>): List<String> {
            return t.map { it.uuid }
        }
    }

    companion object {
        /**
         * Values are milliseconds added to System.currentTimeMillis(): 30 minutes between prompts
         * and 1 hour after the latest ticket time.
         */
        private const val BEACON_MAPPING_PROMPT_INTERVAL = 1800000L
        private const val BEACON_MAPPING_POST_ACTIVATION_INTERVAL = 3600000L
        private const val TUT_DIRECT_POSTPONE_DELAY = 259200000L
        private const val TUT_POSTPONE_DELAY = 2592000000L
        private const val TUT_DIRECT_REJECT_DELAY = 5184000000L
        private const val TUT_REJECT_DELAY = 15552000000L
    }
}
