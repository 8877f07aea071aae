/*
 * Tariff rows written by getSingleTariff, and looked up or cleared by location id.
 */
package app.database

import io.reactivex.Completable
import io.reactivex.Maybe

interface TariffDataAccess {
    fun insertAll(entities: List<TariffEntity>): Completable
    fun deleteByLocationId(locationId: Long): Completable
    fun getByLocationId(locationId: Long): Maybe<TariffEntity>
}
