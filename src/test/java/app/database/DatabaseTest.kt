/*
 * Robolectric tests of AppDatabase, built from the test application. The first test stores
 * tariffs, wallets, presets and suggestion points and reads them back through their queries. The
 * second checks that inserting again replaces rows, that deletes work by location and in full, and
 * what empty lookups emit. JUnit makes a new instance per test, so each test gets the database
 * that its own instance creates.
 */
package app.database

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.lorririx.volga.TestSupport
import ru.lorririx.volga.await
import ru.lorririx.volga.model.Wallet
import ru.lorririx.volga.model.WalletType
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class DatabaseTest {
    private val db = AppDatabase.create(TestSupport.app)
    private val type = WalletType(5, 1, "Кошелёк", 7, 30)

    // Tariffs by location, wallets with type and meta, presets by category, latest suggestions.
    @Test fun localStore() {
        // Two tariffs, of which only the second has location 8, so the lookup returns exactly that
        // one.
        db.tariffDao().insertAll(listOf(TariffEntity(1, 35, 30, 7), TariffEntity(2, 40, 34, 8))).await().assertComplete()
        assertEquals(TariffEntity(2, 40, 34, 8), db.tariffDao().getByLocationId(8).await().values().single())
        val w = WalletEntity(3, "w", 100, Date(1000), null, Date(2000), type, Wallet.Meta("4111", "visa", null, "gw"))
        // The second wallet has a null type and meta, showing that both nullable fields come back
        // intact.
        db.walletDao().insertAll(listOf(w, w.copy(id = 4, type = null, meta = null))).await().assertComplete()
        assertEquals(listOf(w, w.copy(id = 4, type = null, meta = null)), db.walletDao().getAll().await().values().single())
        val p = WalletPresetEntity(9, "p", 1, 2, 3, Date(5), type)
        // The second preset's type has categoryId 3, outside the queried 1 and 2, so only p comes
        // back.
        db.walletPresetDao().insertAll(listOf(p, p.copy(id = 10, type = type.copy(categoryId = 3)))).await().assertComplete()
        assertEquals(listOf(p), db.walletPresetDao().getByCategoryIds(listOf(1, 2)).await().values().single())
        // Five points with ids 1 to 5; the fourth field is null for id 1, true for even ids and
        // false for odd ones.
        val s = (1..5).map { SearchSuggestionPointEntity(it, "n$it", null, if (it == 1) null else it % 2 == 0, 1.5, 2.5) }
        db.searchSuggestionPointDao().insertAll(s).await().assertComplete()
        // getLatest(2) returns only the last two points, ids 5 then 4.
        assertEquals(listOf(s[4], s[3]), db.searchSuggestionPointDao().getLatest(2).await().values().single())
    }

    // Rules: saving again replaces rows; deletes by location or all; nothing stored gives empty answers.
    @Test fun replaceAndDelete() {
        // A location with no tariff emits no value at all, not a null or empty one.
        assertEquals(0, db.tariffDao().getByLocationId(7).await().valueCount())
        assertEquals(listOf(emptyList<WalletEntity>()), db.walletDao().getAll().await().values())
        db.tariffDao().insertAll(listOf(TariffEntity(1, 35, 30, 7))).await()
        // Reinserting id 1 with new values replaces the old row instead of failing or adding a
        // second one.
        db.tariffDao().insertAll(listOf(TariffEntity(1, 50, 45, 7), TariffEntity(2, 40, 34, 8))).await()
        assertEquals(TariffEntity(1, 50, 45, 7), db.tariffDao().getByLocationId(7).await().values().single())
        db.tariffDao().deleteByLocationId(7).await()
        // After deleting location 7, that location has no tariff while location 8 still has one.
        assertEquals(0 to 1, db.tariffDao().getByLocationId(7).await().valueCount() to db.tariffDao().getByLocationId(8).await().valueCount())
        val p = WalletPresetEntity(9, "p", 1, 2, 3, null, type)
        // One preset is in location 7 and its copy in location 8, so deleting location 7 leaves
        // only id 10.
        db.walletPresetDao().insertAll(listOf(p, p.copy(id = 10, type = type.copy(locationId = 8)))).await()
        db.walletPresetDao().deleteByLocationId(7).await()
        assertEquals(listOf(10L), db.walletPresetDao().getByCategoryIds(listOf(1)).await().values().single().map { it.id })
        db.walletPresetDao().deleteAll().await()
        // After deleteAll, the list lookup still emits once with an empty list, unlike the tariff
        // lookup, which emits nothing.
        assertEquals(listOf(emptyList<WalletPresetEntity>()), db.walletPresetDao().getByCategoryIds(listOf(1)).await().values())
        db.searchSuggestionPointDao().insertAll(listOf(SearchSuggestionPointEntity(1, "a", null, true, 0.0, 0.0))).await()
        db.searchSuggestionPointDao().deleteAll().await()
        // Clearing the suggestions likewise leaves getLatest emitting a single empty list.
        assertEquals(listOf(emptyList<SearchSuggestionPointEntity>()), db.searchSuggestionPointDao().getLatest(5).await().values())
    }
}
