/*
 * Dagger generates an injector subcomponent for each return type listed here. This lets
 * AndroidInjection.inject, which BaseMvpActivity calls in onCreate, fill that class's @Inject
 * fields from the app graph. An activity that calls inject but is missing from this list fails at
 * that call, because no injector factory is bound for it. The module takes effect only because
 * AppComponent lists it among its modules.
 */
package di

import dagger.Module
import dagger.android.ContributesAndroidInjector
import ru.lorririx.volga.services.push.PushService
import ru.lorririx.volga.ui.auth.AuthActivity
import ru.lorririx.volga.ui.blind.route.BlindRouteActivity
import ru.lorririx.volga.ui.blind.routeslist.BlindRoutesListActivity
import ru.lorririx.volga.ui.blind.schedule.BlindScheduleActivity
import ru.lorririx.volga.ui.cards.choose.ChooseCardActivity
import ru.lorririx.volga.ui.history.HistoryActivity
import ru.lorririx.volga.ui.root.RootActivity
import ru.lorririx.volga.ui.scan.ScanActivity
import ru.lorririx.volga.ui.searchroute.SearchRouteActivity
import ru.lorririx.volga.ui.searchroute.stations.SearchItemActivity
import ru.lorririx.volga.ui.splash.SplashActivity

/** Every activity that injects itself (all BaseMvpActivity subclasses), and PushService. */
@Module
abstract class ActivityBindings {
    /**
     * Each generated subcomponent is a child of AppComponent, so every singleton in the app graph
     * can be injected into these classes.
     */
    @ContributesAndroidInjector abstract fun authActivity(): AuthActivity
    @ContributesAndroidInjector abstract fun scanActivity(): ScanActivity
    @ContributesAndroidInjector abstract fun blindRouteActivity(): BlindRouteActivity
    @ContributesAndroidInjector abstract fun blindRoutesListActivity(): BlindRoutesListActivity
    @ContributesAndroidInjector abstract fun blindScheduleActivity(): BlindScheduleActivity
    @ContributesAndroidInjector abstract fun chooseCardActivity(): ChooseCardActivity
    @ContributesAndroidInjector abstract fun historyActivity(): HistoryActivity
    @ContributesAndroidInjector abstract fun searchRouteActivity(): SearchRouteActivity
    @ContributesAndroidInjector abstract fun searchItemActivity(): SearchItemActivity
    @ContributesAndroidInjector abstract fun splashActivity(): SplashActivity
    @ContributesAndroidInjector abstract fun rootActivity(): RootActivity
    /**
     * A service uses the same mechanism, through the Service overload of AndroidInjection.inject.
     */
    @ContributesAndroidInjector abstract fun pushService(): PushService
}
