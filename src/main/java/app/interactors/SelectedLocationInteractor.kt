/*
 * Lists locations and stores the id of the chosen one in preferences under one key.
 * getSelectedLocation combines the first location list with that stored id to pick one location.
 */
package app.interactors

import app.data.BalanceRepository
import app.data.PrefsStore
import app.map.MapHelper
import app.util.ResourceManager
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import ru.lorririx.volga.model.Location

class SelectedLocationInteractor @Inject constructor(
    private val balanceRepo: BalanceRepository,
    private val prefRepo: PrefsStore,
    private val rm: ResourceManager
) {

    fun getLocations(): Observable<List<Location>> {
        return balanceRepo.getLocations()
            .subscribeOn(Schedulers.io())
    }

    fun getSelectedLocation(): Single<Location> {
        // zip waits for both the first list and the stored id before choosing; an error from
        // either source fails the result.
        return Single.zip(
            getLocations().firstOrError(),
            prefRepo.observeLong(PREF_KEY_SELECTED_LOCATION),
            BiFunction<List<Location>, Long, Location> { list, locationId ->
                val point = MapHelper.getDefaultPoint(rm)
                // Falls back from the matching id to the first location, then to a new Location at
                // the map's default point; with locations 3 and 7 and stored id 5, location 3 is
                // returned.
                list.find { it.id == locationId } ?: list.firstOrNull() ?: Location(
                    latitude = point.latitude,
                    longitude = point.longitude
                )
            }
        )
    }

    /**
     * Writes the key that getSelectedLocation reads.
     */
    fun saveSelectedLocation(locationId: Long): Completable {
        return prefRepo.saveLong(PREF_KEY_SELECTED_LOCATION, locationId)
    }

    companion object {
        private const val PREF_KEY_SELECTED_LOCATION = "pref_selected_location"
    }
}
