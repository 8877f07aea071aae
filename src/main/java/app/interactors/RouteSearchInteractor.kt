/*
 * Backs route search. It interleaves address and station suggestions, loads history only for
 * authorized users, searches routes between two places and keeps the saved route list current.
 * Both new and refreshed route results are written back with saveRoutes before they are
 * re-emitted, and new search results pass through ResultLimiter first. History suggestions and
 * history sync check authorization first and give an empty or completed result when signed out.
 */
package app.interactors

import app.data.AuthRepository
import app.data.RoutesRepository
import app.data.SuggestionRepository
import app.places.Place
import app.util.ResourceManager
import com.yandex.mapkit.geometry.BoundingBox
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import ru.lorririx.volga.model.SearchHistoryPoint
import ru.lorririx.volga.model.SearchPathResult
import ru.lorririx.volga.model.Station
import ru.datapax.mosobl.R
import javax.inject.Inject

class RouteSearchInteractor @Inject constructor(
		private val routesRepository: RoutesRepository,
		private val suggestionRepo  : SuggestionRepository,
		private val authRepository  : AuthRepository,
		private val resources       : ResourceManager
) {

	fun searchSuggestions(query: String, bounding: BoundingBox): Observable<List<Place>> {
		val addresses = searchAddresses(
			query,
			bounding
		)
		val stations  = routesRepository.searchStations(query).subscribeOn(Schedulers.io())
		return Observable.zip(addresses, stations, SuggestionStationZipper)
	}

	private fun searchAddresses(
		query: String,
		bounding: BoundingBox
	): Observable<List<Place>> {
		// When the address_search_enabled resource is false, a single empty list is emitted so the
		// zip in searchSuggestions still gets its address side.
		return if (resources.getBoolean(R.bool.address_search_enabled)) {
			suggestionRepo.searchAddresses(
				query,
				bounding
			)
		} else {
			Observable.just(emptyList())
		}
	}

	fun getSavedRoutes(): Observable<List<SearchPathResult>> = routesRepository.savedRoutes

	fun getHistorySuggestions(): Observable<List<Place>> {
		return authRepository
				.isAuthorized()
				.toObservable()
				.flatMap { authorized ->
					if (authorized) {
						routesRepository.searchHistory(
							resources.getString(R.string.search_routes_history_header),
							20
						)
					} else {
						Observable.just(emptyList<Place>())
					}
				}
				.subscribeOn(Schedulers.io())
	}


	fun resolveSuggestion(suggestion: Place): Observable<Place> {
		return suggestionRepo.obtainCoordinates(suggestion).subscribeOn(Schedulers.io())
	}

	fun searchRoutes(from: Place, to: Place): Observable<List<SearchPathResult>> {
		val myLocationLabel = resources.getString(R.string.my_location_label)
		// The 2/1 arguments mark each end as a station or not. Each trailing boolean is false only
		// when that end carries the my-location label as its name.
		return routesRepository.searchByCoordinates(
			from.lat,
			from.lng,
			to.lat,
			to.lng,
			from.name,
			to.name,
			from.type,
			to.type,
			if (from.isStation) 2 else 1,
			if (to.isStation) 2 else 1,
			from.name != myLocationLabel,
			to.name != myLocationLabel
		)
			.map(ResultLimiter)
			.flatMap { newResults ->
				Observable.defer {
					// the results are saved only once the deferred source is subscribed
					routesRepository.saveRoutes(newResults)
					Observable.just(newResults)
				}
			}
			.subscribeOn(Schedulers.io())
	}

	private object ResultLimiter : Function<List<SearchPathResult>, List<SearchPathResult>> {
		override fun apply(results: List<SearchPathResult>): List<SearchPathResult> {
			// Caps the list at 10 entries: a list of 4 is kept whole, and an empty list yields an
			// empty one.
			return results.subList(0, results.size.coerceAtMost(10))
		}
	}

	fun refreshSavedRoutes(): Observable<List<SearchPathResult>> {
		return routesRepository.savedRoutes
				.flatMap { localResults ->
					val pathIds = localResults.map { it.pathId }
					// Fetches live data only for the path ids of the locally saved routes.
					routesRepository.getRoutesByIds(pathIds).map { liveResults ->
						mergePathResults(
							localResults,
							liveResults
						)
					}
				}
				.flatMap { results ->
					Observable.defer {
						// the results are saved only once the deferred source is subscribed
						routesRepository.saveRoutes(results)
						Observable.just(results)
					}
				}
				.subscribeOn(Schedulers.io())
	}

	private fun mergePathResults(
			base: List<SearchPathResult>,
			actual: List<SearchPathResult>
	): List<SearchPathResult> {
		val actualAsMap = actual.map { it.pathId to it }.toMap()
		// Keeps the local order. A saved route whose pathId appears in the live list is replaced
		// by source.mapNewData(live), and the others stay as they are. When the live list has
		// duplicate pathIds, toMap keeps the last one.
		return base.map { source -> actualAsMap[source.pathId]?.let(source::mapNewData) ?: source }
	}

	fun syncHistory(): Completable {
		return authRepository.isAuthorized()
				.flatMapCompletable { authorized ->
					if (authorized) {
						// andThen subscribes saveHistory only after clearHistory completes, so the
						// fetched points replace the local history instead of being added to it.
						routesRepository
								.getSearchHistory()
								.flatMapCompletable { points: List<SearchHistoryPoint> ->
									routesRepository
											.clearHistory()
											.andThen(routesRepository.saveHistory(points))
								}
					} else {
						Completable.complete()
					}
				}
				.subscribeOn(Schedulers.io())
	}

	private object SuggestionStationZipper :
			BiFunction<List<Place>, List<Station>, List<Place>> {
		override fun apply(
				suggestions: List<Place>,
				stations: List<Station>
		): List<Place> {
			// Walks indexes up to the end of the longer list and puts the address before the
			// station at each index. Addresses A0 and A1 with stations S0, S1 and S2 give A0, S0,
			// A1, S1, S2. Two empty lists give the empty range 0..-1.
			return (0..(suggestions.size - 1).coerceAtLeast(stations.size - 1))
					.map { index: Int ->
						val station = stations.getOrNull(index)?.let { station ->
							Place(
								station.name,
								station.address,
								isStation = true,
								lat = station.lat,
								lng = station.lng
							)
						}
						listOfNotNull(suggestions.getOrNull(index), station)
					}
					.flatten()
		}
	}

}
