/*
 * Wallet rows: getBalance clears all then inserts; loadLocalBalance reads all.
 */
package app.database

import io.reactivex.Completable
import io.reactivex.Maybe

interface WalletDataAccess {
    fun deleteAll(): Completable
    fun insertAll(entities: List<WalletEntity>): Completable
    fun getAll(): Maybe<List<WalletEntity>>
}
