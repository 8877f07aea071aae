/*
 * Search history rows: RoutesRepository clears them, inserts lists and reads at most limit.
 */
package app.database

import io.reactivex.Completable
import io.reactivex.Single

interface SearchSuggestionPointDataAccess {
    fun deleteAll(): Completable
    fun insertAll(entities: List<SearchSuggestionPointEntity>): Completable
    fun getLatest(limit: Int): Single<List<SearchSuggestionPointEntity>>
}
