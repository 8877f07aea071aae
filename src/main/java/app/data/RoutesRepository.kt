/*
 * Serves route search: station and path queries go to ClientApi, search history lives in the Room
 * table, and saved paths are stored as one JSON string in PrefsStore. searchHistory reads the
 * table and puts a header item first, and saveHistory maps server points into table rows. Saved
 * paths are read and written whole through Gson.
 */
package app.data

import app.database.SearchSuggestionPointDataAccess
import app.database.SearchSuggestionPointEntity
import app.places.Place
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.reactivex.Completable
import io.reactivex.Observable
import ru.lorririx.volga.api.ClientApi
import ru.lorririx.volga.api.request.PathsByIdRequest
import ru.lorririx.volga.model.SearchHistoryPoint
import ru.lorririx.volga.model.SearchPathResult
import ru.lorririx.volga.model.Station
import javax.inject.Inject
import javax.inject.Singleton

/** Stations and paths from ClientApi; the search history is stored in the database, the saved paths in preferences. */
@Singleton
class RoutesRepository @Inject constructor(
  private val clientApi: ClientApi,
  private val historyDao: SearchSuggestionPointDataAccess,
  private val prefs: PrefsStore,
  private val gson: Gson
) {

  /**
   * A new Observable on each read; the prefs are read when it is subscribed, not when the property
   * is read.
   */
  val savedRoutes: Observable<List<SearchPathResult>>
    get() = Observable.fromCallable {
      // The default "[]" parses to an empty list when nothing was saved; the TypeToken keeps the
      // List element type, which Gson cannot get from the erased generic.
      gson.fromJson<List<SearchPathResult>>(prefs.getString(KEY_SAVED_ROUTES, "[]"), object : TypeToken<List<SearchPathResult>>() {}.type)
    }

  /**
   * Overwrites the whole stored list; to add one path, pass the old list plus the new one.
   */
  fun saveRoutes(routes: List<SearchPathResult>) = prefs.setString(KEY_SAVED_ROUTES, gson.toJson(routes))

  fun searchStations(query: String): Observable<List<Station>> = clientApi.getStations(query)

  fun getRoutesByIds(pathIds: List<Long>): Observable<List<SearchPathResult>> =
    clientApi.updateStationsPath(PathsByIdRequest(pathIds))

  fun searchByCoordinates(
    startLat: Double, startLng: Double, endLat: Double, endLng: Double,
    startName: String, endName: String, startSubname: String, endSubname: String,
    startTypeId: Int, endTypeId: Int, saveStart: Boolean, saveEnd: Boolean
  ): Observable<List<SearchPathResult>> =
    clientApi.coordinatesPath(startLat, startLng, endLat, endLng, startName, endName, startSubname, endSubname,
      startTypeId, endTypeId, saveStart, saveEnd)

  /** The newest [limit] stored history points, under a [header] item when there are any. */
  fun searchHistory(header: String, limit: Int): Observable<List<Place>> =
    historyDao.getLatest(limit)
      .map { points ->
        val places = points.map { Place(it.name.orEmpty(), it.secondName.orEmpty(), it.isStation == true, it.lat, it.lng) }
        // With no stored points the list stays empty and no header is added; with two points the
        // result is three items, the header Place with empty type first.
        if (places.isEmpty()) places else listOf(Place(header, "")) + places
      }
      .toObservable()

  fun getSearchHistory(): Observable<List<SearchHistoryPoint>> = clientApi.searchHistory()

  fun clearHistory(): Completable = historyDao.deleteAll()

  /**
   * A point counts as a station only when its typeId is 2, so typeId 1 is stored with isStation
   * false.
   */
  fun saveHistory(points: List<SearchHistoryPoint>): Completable =
    historyDao.insertAll(points.map { SearchSuggestionPointEntity(it.id, it.name, it.secondName, it.typeId == 2, it.lat, it.lng) })

  private companion object {
    // Key of the JSON list in PrefsStore.
    const val KEY_SAVED_ROUTES = "pref_saved_routes"
  }
}
