/*
 * Builds the app's Room database by hand: the schema is the SQL in CREATE_TABLES, and the open
 * delegate runs it when the file is first created. TABLES names the same four tables for dropping,
 * clearing and the InvalidationTracker, so a new table goes into both lists. Each DAO is made
 * lazily around this instance and handed out through its DataAccess interface. Schema validation
 * always passes, so Room does not check the file's tables against CREATE_TABLES.
 */
package app.database

import android.content.Context
import androidx.room.InvalidationTracker
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.RoomOpenDelegate
import androidx.room.RoomOpenDelegateMarker
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL

/**
 * The local store over the four entities, handing out the DAOs of app.database. Its schema is
 * written here, in the form those DAOs read and write (no Room compiler run).
 */
class AppDatabase : RoomDatabase() {

    /**
     * Lazy, so each DAO is built once, on first request, and every caller shares it.
     */
    private val tariffDao by lazy { TariffDao(this) }
    private val walletDao by lazy { WalletDao(this) }
    private val walletPresetDao by lazy { WalletPresetDao(this) }
    private val searchSuggestionPointDao by lazy { SearchSuggestionPointDao(this) }

    fun tariffDao(): TariffDataAccess = tariffDao

    fun walletDao(): WalletDataAccess = walletDao

    fun walletPresetDao(): WalletPresetDataAccess = walletPresetDao

    fun searchSuggestionPointDao(): SearchSuggestionPointDataAccess = searchSuggestionPointDao

    /**
     * The same IDENTITY_HASH goes in as both the identity hash and the legacy hash.
     */
    override fun createOpenDelegate(): RoomOpenDelegateMarker =
        object : RoomOpenDelegate(VERSION, IDENTITY_HASH, IDENTITY_HASH) {
            override fun createAllTables(connection: SQLiteConnection) {
                // IF NOT EXISTS makes the statements harmless on a file that already has the
                // tables.
                CREATE_TABLES.forEach { connection.execSQL(it) }
            }

            override fun dropAllTables(connection: SQLiteConnection) {
                // Uses TABLES, not CREATE_TABLES, so the two lists must name the same tables.
                TABLES.forEach { connection.execSQL("DROP TABLE IF EXISTS `$it`") }
            }

            override fun onCreate(connection: SQLiteConnection) {}

            override fun onOpen(connection: SQLiteConnection) {
                // Registers the tables with the InvalidationTracker on each open; without it,
                // observers of table changes are not told of writes.
                internalInitInvalidationTracker(connection)
            }

            override fun onPreMigrate(connection: SQLiteConnection) {}

            override fun onPostMigrate(connection: SQLiteConnection) {}

            // Reports any schema as valid, so a column mismatch shows up only when a DAO query
            // fails.
            override fun onValidateSchema(connection: SQLiteConnection) = ValidationResult(true, null)
        }

    /**
     * Tracks exactly the names in TABLES, with no shadow tables or view mappings.
     */
    override fun createInvalidationTracker() = InvalidationTracker(this, emptyMap(), emptyMap(), *TABLES)

    /**
     * Passing false clears the rows of the four TABLES.
     */
    override fun clearAllTables() = performClear(false, *TABLES)

    companion object {
        private const val VERSION = 1
        // Room stores this in the database file and checks it on open, together with VERSION.
        private const val IDENTITY_HASH = "volga-1"
        private val TABLES = arrayOf("TariffEntity", "WalletEntity", "WalletPresetEntity", "SearchSuggestionPointEntity")
        // The wallet type columns, prefixed wt_, used in both the wallet and preset tables; all
        // are nullable, so a null type is stored as all NULLs.
        private const val WALLET_TYPE_COLUMNS =
            "`wt_id` INTEGER, `wt_categoryId` INTEGER, `wt_name` TEXT, `wt_locationId` INTEGER, `wt_pricePerItem` INTEGER"
        // Run in this order on creation; no table references another, so the order does not
        // matter.
        private val CREATE_TABLES = listOf(
            "CREATE TABLE IF NOT EXISTS `TariffEntity` (`id` INTEGER NOT NULL, `cashPrice` INTEGER NOT NULL, " +
                "`cardPrice` INTEGER NOT NULL, `locationId` INTEGER NOT NULL, PRIMARY KEY(`id`))",
            "CREATE TABLE IF NOT EXISTS `WalletEntity` (`id` INTEGER NOT NULL, `name` TEXT, `amount` INTEGER NOT NULL, " +
                "`estimateTime` INTEGER, `startTime` INTEGER, `time` INTEGER, $WALLET_TYPE_COLUMNS, `meta_cardPan` TEXT, " +
                "`meta_cardType` TEXT, `meta_merchantId` TEXT, `meta_gateway` TEXT, PRIMARY KEY(`id`))",
            "CREATE TABLE IF NOT EXISTS `WalletPresetEntity` (`id` INTEGER NOT NULL, `name` TEXT, `amount` INTEGER NOT NULL, " +
                "`price` INTEGER NOT NULL, `estimatePeriod` INTEGER NOT NULL, `startTime` INTEGER, $WALLET_TYPE_COLUMNS, " +
                "PRIMARY KEY(`id`))",
            "CREATE TABLE IF NOT EXISTS `SearchSuggestionPointEntity` (`id` INTEGER NOT NULL, `name` TEXT, `secondName` TEXT, " +
                "`isStation` INTEGER, `lat` REAL NOT NULL, `lng` REAL NOT NULL, PRIMARY KEY(`id`))"
        )

        // applicationContext keeps the database from holding an activity; the lambda gives Room
        // the instance to use.
        fun create(context: Context): AppDatabase =
            Room.databaseBuilder(context.applicationContext, "volga.db") { AppDatabase() }.build()
    }
}
