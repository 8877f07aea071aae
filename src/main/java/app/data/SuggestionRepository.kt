package app.data

import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.os.Build
import app.places.Place
import com.yandex.mapkit.geometry.BoundingBox
import io.reactivex.Observable
import java.io.IOException
import javax.inject.Inject

/** Address suggestions from the platform geocoder. */
class SuggestionRepository @Inject constructor(context: Context) {

  private val geocoder = Geocoder(context)

  /** Addresses matching [query] that lie inside [bounding]. */
  fun searchAddresses(query: String, bounding: BoundingBox): Observable<List<Place>> =
    geocode(query, MAX_RESULTS).map { addresses ->
      addresses
        .filter {
          it.latitude in bounding.southWest.latitude..bounding.northEast.latitude &&
            it.longitude in bounding.southWest.longitude..bounding.northEast.longitude
        }
        .map { Place(it.featureName ?: query, it.getAddressLine(0).orEmpty(), lat = it.latitude, lng = it.longitude) }
    }

  /** The suggestion with coordinates: its own, or else those the geocoder finds for its name and address. */
  fun obtainCoordinates(suggestion: Place): Observable<Place> =
    if (suggestion.lat != 0.0 || suggestion.lng != 0.0) Observable.just(suggestion)
    else geocode("${suggestion.name} ${suggestion.type}".trim(), 1).map {
      suggestion.copy(lat = it.first().latitude, lng = it.first().longitude)
    }

  // From API 33 the blocking lookup is deprecated in favour of the listener form.
  @Suppress("DEPRECATION")
  private fun geocode(name: String, maxResults: Int): Observable<List<Address>> =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      Observable.create { emitter ->
        geocoder.getFromLocationName(name, maxResults, object : Geocoder.GeocodeListener {
          override fun onGeocode(addresses: MutableList<Address>) {
            emitter.onNext(addresses)
            emitter.onComplete()
          }

          override fun onError(errorMessage: String?) {
            emitter.onError(IOException(errorMessage))
          }
        })
      }
    } else {
      Observable.fromCallable { geocoder.getFromLocationName(name, maxResults).orEmpty() }
    }

  private companion object {
    const val MAX_RESULTS = 10
  }
}
