/*
 * Provides Android context objects and the Room database, and hands out each data access object
 * from that database.
 */
package di

import android.app.Application
import android.content.Context
import app.database.AppDatabase
import app.database.SearchSuggestionPointDataAccess
import app.database.TariffDataAccess
import app.database.WalletDataAccess
import app.database.WalletPresetDataAccess
import dagger.Module
import dagger.Provides
import ru.lorririx.volga.App
import javax.inject.Singleton

@Module
object AppModule {

    /**
     * Both bindings return the same App instance under different types.
     */
    @Provides
    fun application(app: App): Application = app

    @Provides
    fun context(app: App): Context = app

    /**
     * Scoped to the component, so every data access object below comes from one database instance.
     */
    @Provides @Singleton
    fun database(context: Context): AppDatabase = AppDatabase.create(context)

    /**
     * The data access providers are unscoped and ask the database again on each injection, always
     * from the same singleton database.
     */
    @Provides
    fun tariffDao(db: AppDatabase): TariffDataAccess = db.tariffDao()

    @Provides
    fun walletDao(db: AppDatabase): WalletDataAccess = db.walletDao()

    @Provides
    fun walletPresetDao(db: AppDatabase): WalletPresetDataAccess = db.walletPresetDao()

    @Provides
    fun searchSuggestionPointDao(db: AppDatabase): SearchSuggestionPointDataAccess = db.searchSuggestionPointDao()
}
