/*
 * Fetches vehicles around a given location only when geo payment is enabled in resources. Each
 * fetched list is pushed back into the repository, which feeds the stream that getVehicles
 * observes.
 */
package app.interactors

import app.data.VehicleRepository
import com.yandex.mapkit.geometry.Point
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import app.util.ResourceManager
import ru.lorririx.volga.model.Vehicle
import ru.datapax.mosobl.R

class NearbyVehiclesInteractor @Inject constructor(private val repo: VehicleRepository, private val rm: ResourceManager) {

    fun getVehicles(): Observable<List<Vehicle>> =
        repo.observeVehicles()

    fun getNearbyVehicles(currentLocation: Point) =
        Observable.just(rm.getBoolean(R.bool.geo_payment_enabled))
            .filter { it }
            .flatMap {
                repo.getVehicles(currentLocation.latitude, currentLocation.longitude)
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { repo.publishVehicles(it) }
}
