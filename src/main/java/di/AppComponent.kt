/*
 * Defines the app-wide singleton graph from the app module, the network module and the activity
 * bindings. The builder binds the App instance, which AppModule turns into Application and
 * Context. inject fills App's own fields, and the accessor methods hand graph objects to code that
 * is not injected itself. Bindings marked @Singleton in the modules live as long as this
 * component.
 */
package di

import app.data.AuthRepository
import app.interactors.AppPromptInteractor
import app.interactors.BalanceInteractor
import app.interactors.BeaconInteractor
import app.interactors.CardInteractor
import app.interactors.ImageCropper
import app.interactors.MapDataInteractor
import app.interactors.NearbyVehiclesInteractor
import app.interactors.NewsHistoryInteractor
import app.interactors.PushTokenInteractor
import app.interactors.RideTicketService
import app.interactors.RouteSearchInteractor
import app.interactors.SelectedLocationInteractor
import app.interactors.WalletInteractor
import dagger.BindsInstance
import dagger.Component
import dagger.android.AndroidInjectionModule
import permission.PermissionRequester
import ru.lorririx.volga.App
import ru.lorririx.volga.interactor.SchoolPassInteractor
import javax.inject.Singleton

@Singleton
@Component(modules = [AndroidInjectionModule::class, AppModule::class, NetworkModule::class, ActivityBindings::class])
interface AppComponent {

    fun inject(app: App)

    fun authRepository(): AuthRepository
    fun appPromptInteractor(): AppPromptInteractor
    fun balanceInteractor(): BalanceInteractor
    fun beaconInteractor(): BeaconInteractor
    fun cardInteractor(): CardInteractor
    fun imageCropper(): ImageCropper
    fun mapDataInteractor(): MapDataInteractor
    fun nearbyVehiclesInteractor(): NearbyVehiclesInteractor
    fun newsHistoryInteractor(): NewsHistoryInteractor
    fun pushTokenInteractor(): PushTokenInteractor
    fun rideTicketService(): RideTicketService
    fun routeSearchInteractor(): RouteSearchInteractor
    fun selectedLocationInteractor(): SelectedLocationInteractor
    fun walletInteractor(): WalletInteractor
    fun schoolPassInteractor(): SchoolPassInteractor
    /**
     * Each accessor returns the graph's binding for that type, so a scoped one is the same
     * instance every time.
     */
    fun permissionRequester(): PermissionRequester

    @Component.Builder
    interface Builder {
        /**
         * The App passed here is the single source of the Application and Context bindings.
         */
        @BindsInstance
        fun application(app: App): Builder
        fun build(): AppComponent
    }
}
