package app.database

import ib.TariffEntity
import io.reactivex.Completable
import io.reactivex.Maybe

interface TariffDataAccess {
    fun insertAll(entities: List<TariffEntity>): Completable
    fun deleteByLocationId(locationId: Long): Completable
    fun getByLocationId(locationId: Long): Maybe<TariffEntity>
}
