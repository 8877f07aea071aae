/*
 * Wallet presets: getWalletPresets deletes all or by location, then inserts the server list; reads
 * go by category ids.
 */
package app.database

import io.reactivex.Completable
import io.reactivex.Maybe

interface WalletPresetDataAccess {
    fun deleteAll(): Completable
    fun insertAll(entities: List<WalletPresetEntity>): Completable
    fun deleteByLocationId(locationId: Long): Completable
    fun getByCategoryIds(categoryIds: List<Int>): Maybe<List<WalletPresetEntity>>
}
