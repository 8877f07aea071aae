package app.database

import ib.WalletEntity
import io.reactivex.Completable
import io.reactivex.Maybe

interface WalletDataAccess {
    fun deleteAll(): Completable
    fun insertAll(entities: List<WalletEntity>): Completable
    fun getAll(): Maybe<List<WalletEntity>>
}
