/*
 * Models the app's navigation destinations as a sealed hierarchy: each one pairs a target class
 * with the extras Bundle that class's builder makes, or carries a ready Intent instead. A caller
 * reads activityClass, extras, intent, isRoot and isNewTask to start the destination. Every
 * destination is Parcelable, so it can be nested inside another screen's extras, as RootScreen and
 * AuthScreen do with a return screen. Only constructor arguments are parceled; on read the
 * constructor runs again and rebuilds extras through the same builder, so each subclass's write
 * and read order must match exactly. Destinations without arguments are Kotlin objects whose
 * parcel form is one int marker mapped back to the singleton.
 */
package app.screen

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import hub.HubTarget
import base.ScreenBase
import destination.DestinationTarget
import search.SearchPath
import login.PhoneLogin
import ru.lorririx.volga.model.Balance
import ru.lorririx.volga.model.Card
import ru.lorririx.volga.model.MapAreaCords
import ru.lorririx.volga.model.NewsItem
import ru.lorririx.volga.ui.auth.AuthActivity
import ru.lorririx.volga.ui.blind.route.BlindRouteActivity
import ru.lorririx.volga.ui.blind.routeslist.BlindRoutesListActivity
import ru.lorririx.volga.ui.blind.schedule.BlindScheduleActivity
import ru.lorririx.volga.ui.cards.add.AddCardActivity
import ru.lorririx.volga.ui.cards.choose.ChooseCardActivity
import ru.lorririx.volga.ui.cards.operations.CardOperationsActivity
import ru.lorririx.volga.ui.cards.replenish.CardReplenishCashActivity
import ru.lorririx.volga.ui.cards.replenish.CardReplenishPassActivity
import ru.lorririx.volga.ui.error.ErrorPaymentActivity
import ru.lorririx.volga.ui.history.HistoryActivity
import ru.lorririx.volga.ui.history.HistoryFragment
import ru.lorririx.volga.ui.maps.MapsActivity
import ru.lorririx.volga.ui.menu.MenuActivity
import ru.lorririx.volga.ui.menu.MenuFragment
import ru.lorririx.volga.ui.news.NewsActivity
import ru.lorririx.volga.ui.news.NewsItemActivity
import ru.lorririx.volga.ui.operations.OperationsActivity
import ru.lorririx.volga.ui.operations.card.MobileCardOperationsActivity
import ru.lorririx.volga.ui.replenish.cash.ReplenishCashActivity
import ru.lorririx.volga.ui.replenish.pass.ReplenishPassActivity
import ru.lorririx.volga.ui.ride.RideActivity
import ru.lorririx.volga.ui.root.RootActivity
import ru.lorririx.volga.ui.scan.ScanActivity
import ru.lorririx.volga.ui.school.SchoolPassActivity
import ru.lorririx.volga.ui.searchroute.SearchRouteActivity
import ru.lorririx.volga.ui.searchroute.stations.SearchItemActivity
import ru.lorririx.volga.ui.settings.DevSettingsActivity
import ru.lorririx.volga.ui.settings.SettingsActivity
import ru.lorririx.volga.ui.splash.SplashActivity
import ru.lorririx.volga.ui.station.StationsActivity
import ru.lorririx.volga.ui.tariffs.TariffsActivity
import ru.lorririx.volga.ui.tutorial.TutorialActivity
import ru.lorririx.volga.ui.tutorial.intro.TutorialIntroActivity
import ru.lorririx.volga.ui.webview.WebViewActivity
import app.places.Place
import summary.SummaryTarget
import info.InfoTarget
import ru.lorririx.volga.model.Station

/**
 * Holds everything fixed at construction: target class, extras, the root and newTask flags, and an
 * optional Intent. All default to null or false, so subclasses pass only what they need.
 * activityClass stays null where a subclass supplies intent instead, as UrlScreen and IntentScreen
 * do. Screen declares Parcelable but implements none of its methods, so every concrete subclass
 * writes its own format and supplies its own CREATOR.
 */
sealed class Screen<T>(
    val activityClass: Class<T>? = null,
    val extras: Bundle? = null,
    private val root: Boolean = false,
    private val newTask: Boolean = false,
    open val intent: Intent? = null
) :
    Parcelable {

    /**
     * newTask is private to the constructor and exposed only through this getter; among the
     * destinations here only SplashScreen passes true.
     */
    val isNewTask: Boolean
        get() = newTask

    /**
     * Only RootScreen passes root = true; every other destination reports false. Like newTask, the
     * flag is fixed by the subclass and is never parceled, so it survives a round trip unchanged.
     */
    val isRoot: Boolean
        get() = root

    /**
     * Главный Activity
     */
    class RootScreen(private val returnScreen: Screen<*>? = null) :
        Screen<RootActivity>(
            activityClass = RootActivity::class.java,
            extras = RootActivity.buildArgs(returnScreen),
            root = true
        ) {

        /**
         * RootScreen parcels nothing but returnScreen; its extras are rebuilt by
         * RootActivity.buildArgs when the CREATOR calls the constructor. describeContents returns
         * 0 here and in every subclass because no file descriptors are written.
         */
        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // writeParcelable stores the concrete class name of returnScreen before its data, or a
            // null marker when it is null. That lets any Screen subclass be nested here, including
            // another RootScreen.
            parcel.writeParcelable(returnScreen, flags)
        }

        companion object CREATOR : Parcelable.Creator<RootScreen> {
            override fun createFromParcel(parcel: Parcel): RootScreen {
                // The class loader is needed so the stored class name resolves to that subclass's
                // CREATOR. A null returnScreen reads back as null and yields RootScreen(null), the
                // same as the default constructor.
                val returnScreen = parcel.readParcelable<Screen<*>>(RootScreen::class.java.classLoader)
                return RootScreen(returnScreen)
            }

            /**
             * newArray only allocates a typed array of nulls of the requested size, which Parcel
             * uses when reading arrays; every CREATOR below does the same.
             */
            override fun newArray(size: Int): Array<RootScreen?> {
                return arrayOfNulls(size)
            }
        }
    }

    // Хаб
    object HubScreen : Screen<HubTarget>(activityClass = HubTarget::class.java) {
        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // An object reference is never null, so this writes 1. The marker only gives
            // createFromParcel something to map back to the same instance, so no second HubScreen
            // is ever built.
            parcel.writeInt(if (HubScreen != null) 1 else 0)
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<HubScreen?> {
            override fun createFromParcel(parcel: Parcel): HubScreen? {
                // Any non-zero marker returns the singleton, so identity comparisons such as
                // screen == HubScreen still hold after a round trip. A zero yields null, which is
                // why this creator is typed HubScreen?.
                return if (parcel.readInt() != 0) HubScreen else null
            }

            override fun newArray(size: Int): Array<HubScreen?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Меню
     */
    object MenuScreenFragment : Screen<MenuFragment>(MenuFragment::class.java) {
        /**
         * The target here is MenuFragment, a Fragment class, yet it is stored in activityClass
         * like the Activity targets. Code reading activityClass therefore sees a Fragment class
         * for this object.
         */
        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(if (MenuScreenFragment != null) 1 else 0)
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<MenuScreenFragment?> {
            override fun createFromParcel(parcel: Parcel): MenuScreenFragment? {
                return if (parcel.readInt() != 0) MenuScreenFragment else null
            }

            override fun newArray(size: Int): Array<MenuScreenFragment?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Меню
     */
    object MenuScreen : Screen<MenuActivity>(MenuActivity::class.java) {
        /**
         * Activity counterpart of MenuScreenFragment. The two objects share no state and parcel
         * independently with the same one-int marker scheme.
         */
        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(if (MenuScreen != null) 1 else 0)
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<MenuScreen?> {
            override fun createFromParcel(parcel: Parcel): MenuScreen? {
                return if (parcel.readInt() != 0) MenuScreen else null
            }

            override fun newArray(size: Int): Array<MenuScreen?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Splash
     */
    object SplashScreen : Screen<SplashActivity>(SplashActivity::class.java, newTask = true) {
        /**
         * newTask = true is the only thing that sets this object apart from the other marker
         * objects. Because the flag is a constructor argument rather than parceled data, isNewTask
         * is still true after a round trip.
         */
        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(if (SplashScreen != null) 1 else 0)
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<SplashScreen?> {
            override fun createFromParcel(parcel: Parcel): SplashScreen? {
                return if (parcel.readInt() != 0) SplashScreen else null
            }

            override fun newArray(size: Int): Array<SplashScreen?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Phone
     */
    class PhoneScreen(private val phone: String) :
        Screen<PhoneLogin>(PhoneLogin::class.java,  extras = PhoneLogin.buildArgs(phone)) {

        /**
         * The phone string is the only parceled state; PhoneLogin.buildArgs rebuilds the extras
         * from it on read.
         */
        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(phone)
        }

        companion object CREATOR : Parcelable.Creator<PhoneScreen> {
            override fun createFromParcel(parcel: Parcel): PhoneScreen {
                // phone is a non-null String, so writeString never stored null. The !! makes a
                // mismatched parcel fail here with NullPointerException instead of placing a null
                // inside the screen.
                val phone = parcel.readString()!!
                return PhoneScreen(phone)
            }

            override fun newArray(size: Int): Array<PhoneScreen?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * AuthActivity
     */
    class AuthScreen(private val returnScreen: Screen<*>? = null) :
        Screen<AuthActivity>(
            activityClass = AuthActivity::class.java,
            extras = AuthActivity.buildArgs( returnScreen),
        ) {

        /**
         * Follows the RootScreen pattern: returnScreen is parceled with its class name and
         * AuthActivity.buildArgs derives the extras from it. Unlike RootScreen it leaves root
         * false.
         */
        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeParcelable(returnScreen, flags)
        }

        companion object CREATOR : Parcelable.Creator<AuthScreen> {
            override fun createFromParcel(parcel: Parcel): AuthScreen {
                // Worked example: AuthScreen(ScanScreen("x")) writes ScanScreen's class name and
                // then the string "x". Reading resolves ScanScreen's CREATOR, rebuilds
                // ScanScreen("x"), and wraps it in a new AuthScreen.
                val returnScreen = parcel.readParcelable<Screen<*>>(AuthScreen::class.java.classLoader)
                return AuthScreen(returnScreen)
            }

            override fun newArray(size: Int): Array<AuthScreen?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Сканирование
     */
    class ScanScreen(private val source: String? = null) :
        Screen<ScanActivity>(ScanActivity::class.java, extras = ScanActivity.buildArgs(source)) {
        /**
         * source is nullable, and writeString stores null distinctly from any string, so
         * readString gives null back without a separate presence flag. The object-typed nullable
         * fields further down do need such a flag.
         */
        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(source)
        }

        companion object CREATOR : Parcelable.Creator<ScanScreen> {
            override fun createFromParcel(parcel: Parcel): ScanScreen {
                val source = parcel.readString()
                return ScanScreen(source)
            }

            override fun newArray(size: Int): Array<ScanScreen?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Покупка проезда
     */
    class RideScreen(private val fromSource: String) :
        Screen<RideActivity>(RideActivity::class.java, extras = RideActivity.buildArgs(fromSource)) {
        /**
         * fromSource is non-null, unlike ScanScreen's source, so the reader below asserts non-null
         * to match.
         */
        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(fromSource)
        }

        companion object CREATOR : Parcelable.Creator<RideScreen> {
            override fun createFromParcel(parcel: Parcel): RideScreen {
                val fromSource = parcel.readString()!!
                return RideScreen(fromSource)
            }

            override fun newArray(size: Int): Array<RideScreen?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * An object with fixed extras: StationsActivity.buildArgs(true) runs once, when the object is
     * first initialized, and every reference shares that one Bundle. StationsScreen below differs
     * only by passing false.
     */
    object StationsNearScreen :
        Screen<StationsActivity>(
            StationsActivity::class.java,
            extras = StationsActivity.buildArgs(true)
        ) {

        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // Same marker scheme as the other objects; the fixed Bundle is not parceled, because
            // reading returns the singleton that already holds it.
            parcel.writeInt(if (StationsNearScreen != null) 1 else 0)
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<StationsNearScreen> {
            override fun createFromParcel(parcel: Parcel): StationsNearScreen? {
                return if (parcel.readInt() != 0) StationsNearScreen else null
            }

            override fun newArray(size: Int): Array<StationsNearScreen?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Same target class as StationsNearScreen, built with buildArgs(false). The two are told apart
     * only by their object type and by that argument inside extras.
     */
    object StationsScreen :
        Screen<StationsActivity>(
            StationsActivity::class.java,
            extras = StationsActivity.buildArgs(false)
        ) {

        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(if (StationsScreen != null) 1 else 0)
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<StationsScreen> {
            override fun createFromParcel(parcel: Parcel): StationsScreen? {
                return if (parcel.readInt() != 0) StationsScreen else null
            }

            override fun newArray(size: Int): Array<StationsScreen?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Пополнение проездного
     */
    class ReplenishCashScreen(private val amount: Long) :
        Screen<ReplenishCashActivity>(
            ReplenishCashActivity::class.java,
            extras = ReplenishCashActivity.buildArgs( amount)
        ) {
        /**
         * amount is written and read as a 64-bit long, so any Long value round trips unchanged. No
         * check is made here; zero or negative amounts pass straight to buildArgs.
         */
        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeLong(amount)
        }

        companion object CREATOR : Parcelable.Creator<ReplenishCashScreen> {
            override fun createFromParcel(parcel: Parcel): ReplenishCashScreen {
                val amount = parcel.readLong()
                return ReplenishCashScreen(amount)
            }

            override fun newArray(size: Int): Array<ReplenishCashScreen?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Пополнение проездного
     */
    object ReplenishPassScreen : Screen<ReplenishPassActivity>(ReplenishPassActivity::class.java) {
        /**
         * Has no extras, unlike ReplenishCashScreen above, which passes an amount to its builder.
         */
        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(if (ReplenishPassScreen != null) 1 else 0)
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<ReplenishPassScreen?> {
            override fun createFromParcel(parcel: Parcel): ReplenishPassScreen? {
                return if (parcel.readInt() != 0) ReplenishPassScreen else null
            }

            override fun newArray(size: Int): Array<ReplenishPassScreen?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Targets DestinationTarget with no extras, so extras stays null; the parcel form is the usual
     * single marker int.
     */
    object DestinationScreen : Screen<DestinationTarget>(DestinationTarget::class.java) {
        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(if (DestinationScreen != null) 1 else 0)
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<DestinationScreen?> {
            override fun createFromParcel(parcel: Parcel): DestinationScreen? {
                return if (parcel.readInt() != 0) DestinationScreen else null
            }

            override fun newArray(size: Int): Array<DestinationScreen?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Карта
     */
    object MapsScreen : Screen<MapsActivity>(MapsActivity::class.java) {
        /**
         * The plain map with null extras. MapRouteScreen and MapPointScreen target the same
         * MapsActivity but fill extras through buildSearchPathArgs and buildPlaceArgs, so
         * activityClass alone does not show which of the three was used.
         */
        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(if (MapsScreen != null) 1 else 0)
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<MapsScreen?> {
            override fun createFromParcel(parcel: Parcel): MapsScreen? {
                return if (parcel.readInt() != 0) MapsScreen else null
            }

            override fun newArray(size: Int): Array<MapsScreen?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Новости
     */
    object NewsScreen : Screen<NewsActivity>(NewsActivity::class.java) {
        /**
         * News list with no arguments. NewsItemScreen below carries the single NewsItem and its
         * own extras.
         */
        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(if (NewsScreen != null) 1 else 0)
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<NewsScreen?> {
            override fun createFromParcel(parcel: Parcel): NewsScreen? {
                return if (parcel.readInt() != 0) NewsScreen else null
            }

            override fun newArray(size: Int): Array<NewsScreen?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Инфо
     */
    object InfoScreen : Screen<InfoTarget>(InfoTarget::class.java) {
        /**
         * Targets InfoTarget with no extras; parcels only the singleton marker.
         */
        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(if (InfoScreen != null) 1 else 0)
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<InfoScreen?> {
            override fun createFromParcel(parcel: Parcel): InfoScreen? {
                return if (parcel.readInt() != 0) InfoScreen else null
            }

            override fun newArray(size: Int): Array<InfoScreen?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * URL
     */
    class UrlScreen(private val url: String) :
        Screen<ScreenBase>(intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))) {
        /**
         * activityClass stays null; the base intent is an ACTION_VIEW Intent on the parsed url, so
         * whatever resolves that Intent is the target. Only url is parceled and the constructor
         * builds the Intent again on read. Uri.parse does not validate its input, so a malformed
         * url still yields an Intent here.
         */
        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(url)
        }

        companion object CREATOR : Parcelable.Creator<UrlScreen> {
            override fun createFromParcel(parcel: Parcel): UrlScreen {
                val url = parcel.readString()!!
                return UrlScreen(url)
            }

            override fun newArray(size: Int): Array<UrlScreen?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Новость
     */
    class NewsItemScreen(private val newsItem: NewsItem) :
        Screen<NewsItemActivity>(
            NewsItemActivity::class.java,
            extras = NewsItemActivity.buildArgs( newsItem)
        ) {
        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {

                // NewsItem's own writeToParcel writes its fields inline, with no class name and no
                // null marker, and flags is not forwarded. createFromParcel must therefore call
                // NewsItem.CREATOR at exactly this position.
                newsItem.writeToParcel(parcel, 0)
        }

        companion object CREATOR : Parcelable.Creator<NewsItemScreen> {
            override fun createFromParcel(parcel: Parcel): NewsItemScreen {
                // Reads the inline NewsItem back through its CREATOR; any field later added to
                // this screen must be written after newsItem and read after this call.
                return NewsItemScreen(NewsItem.CREATOR.createFromParcel(parcel))
            }

            override fun newArray(size: Int): Array<NewsItemScreen?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Выбор карты
     */
    object ChooseCardScreen : Screen<ChooseCardActivity>(ChooseCardActivity::class.java) {
        /**
         * Card selection with no arguments, parceled as the singleton marker.
         */
        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(if (ChooseCardScreen != null) 1 else 0)
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<ChooseCardScreen?> {
            override fun createFromParcel(parcel: Parcel): ChooseCardScreen? {
                return if (parcel.readInt() != 0) ChooseCardScreen else null
            }

            override fun newArray(size: Int): Array<ChooseCardScreen?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Добавление карты
     */
    object AddCardScreen : Screen<AddCardActivity>(AddCardActivity::class.java) {
        /**
         * Card addition with no arguments; extras stays null.
         */
        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(if (AddCardScreen != null) 1 else 0)
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<AddCardScreen?> {
            override fun createFromParcel(parcel: Parcel): AddCardScreen? {
                return if (parcel.readInt() != 0) AddCardScreen else null
            }

            override fun newArray(size: Int): Array<AddCardScreen?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Операции по карте
     */
    class CardOperationsScreen(private val card: Card) :
        Screen<CardOperationsActivity>(
            CardOperationsActivity::class.java,
            extras = CardOperationsActivity.buildArgs( card)
        ) {

        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // Same inline scheme as NewsItemScreen: card is non-null, so no presence flag is
            // written, and Card.CREATOR reads the fields back in Card's own order.
            card.writeToParcel(parcel, 0)
        }

        companion object CREATOR : Parcelable.Creator<CardOperationsScreen> {
            override fun createFromParcel(parcel: Parcel): CardOperationsScreen {
                return CardOperationsScreen(Card.CREATOR.createFromParcel(parcel))
            }

            override fun newArray(size: Int): Array<CardOperationsScreen?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Пополнение проездного через карту
     */
    class CardReplenishCashScreen(private val cardId: String) :
        Screen<CardReplenishCashActivity>(
            CardReplenishCashActivity::class.java,
            extras = CardReplenishCashActivity.buildArgs( cardId)
        ) {

        /**
         * Only cardId is parceled; CardReplenishCashActivity.buildArgs rebuilds extras from it on
         * read.
         */
        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(cardId)
        }

        companion object CREATOR : Parcelable.Creator<CardReplenishCashScreen> {
            override fun createFromParcel(parcel: Parcel): CardReplenishCashScreen {
                // cardId is non-null, so the !! only fires if the parcel does not match this
                // layout.
                return CardReplenishCashScreen(parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<CardReplenishCashScreen?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Пополнение поездов с карты
     */
    class CardReplenishPassScreen(private val cardId: String) :
        Screen<CardReplenishPassActivity>(
            CardReplenishPassActivity::class.java,
            extras = CardReplenishPassActivity.buildArgs( cardId)
        ) {

        /**
         * Same layout as CardReplenishCashScreen, a single non-null string, but it targets
         * CardReplenishPassActivity and calls that Activity's builder.
         */
        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(cardId)
        }

        companion object CREATOR : Parcelable.Creator<CardReplenishPassScreen> {
            override fun createFromParcel(parcel: Parcel): CardReplenishPassScreen {
                return CardReplenishPassScreen(parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<CardReplenishPassScreen?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Карта с маршрутом
     */
    class MapRouteScreen(private val searchPath: SearchPath) :
        Screen<MapsActivity>(
            MapsActivity::class.java,
            extras = MapsActivity.buildSearchPathArgs( searchPath)
        ) {

        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // searchPath is non-null and written inline, so the reader calls SearchPath.CREATOR
            // directly with no flag in front.
            searchPath.writeToParcel(parcel, 0)
        }

        companion object CREATOR : Parcelable.Creator<MapRouteScreen> {
            override fun createFromParcel(parcel: Parcel): MapRouteScreen {
                return MapRouteScreen(SearchPath.CREATOR.createFromParcel(parcel))
            }

            override fun newArray(size: Int): Array<MapRouteScreen?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Карта с меткой на точке
     */
    class MapPointScreen(private val point: Place?) :
        Screen<MapsActivity>(MapsActivity::class.java, extras = MapsActivity.buildPlaceArgs( point)) {

        /**
         * point is a nullable Place. Place.writeToParcel cannot be called on null, so a leading
         * int records whether a Place follows.
         */
        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // A null point writes only int 0; a present point writes int 1 followed by Place's
            // fields.
            if (point != null) {
                parcel.writeInt(1)
                point.writeToParcel(parcel, 0)
            } else {
                parcel.writeInt(0)
            }
        }

        companion object CREATOR : Parcelable.Creator<MapPointScreen> {
            override fun createFromParcel(parcel: Parcel): MapPointScreen {
                // The flag has to be consumed first; otherwise Place.CREATOR would read it as its
                // own first field and every later value would shift.
                val point = if (parcel.readInt() != 0) Place.CREATOR.createFromParcel(parcel) else null
                return MapPointScreen(point)
            }

            override fun newArray(size: Int): Array<MapPointScreen?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * История поездок
     */
    object HistoryScreen : Screen<HistoryActivity>(HistoryActivity::class.java) {
        /**
         * Trip history as an Activity with no arguments.
         */
        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(if (HistoryScreen != null) 1 else 0)
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<HistoryScreen?> {
            override fun createFromParcel(parcel: Parcel): HistoryScreen? {
                return if (parcel.readInt() != 0) HistoryScreen else null
            }

            override fun newArray(size: Int): Array<HistoryScreen?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * История поездок
     */
    object HistoryScreenHolderPlaceholder : Screen<HistoryFragment>(HistoryFragment::class.java) {
        /**
         * Targets HistoryFragment, so, as with MenuScreenFragment, activityClass holds a Fragment
         * class; it has no extras and parcels only the marker.
         */
        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(if (HistoryScreenHolderPlaceholder != null) 1 else 0)
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<HistoryScreenHolderPlaceholder?> {
            override fun createFromParcel(parcel: Parcel): HistoryScreenHolderPlaceholder? {
                return if (parcel.readInt() != 0) HistoryScreenHolderPlaceholder else null
            }

            override fun newArray(size: Int): Array<HistoryScreenHolderPlaceholder?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Поиск проезда
     */
    class SearchRouteScreen(private val bounds: MapAreaCords) :
        Screen<SearchRouteActivity>(
            SearchRouteActivity::class.java,
            extras = SearchRouteActivity.buildArgs( bounds)
        ) {

        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // bounds is non-null here, unlike in the search-item screens below, so it is written
            // inline with no presence flag.
            bounds.writeToParcel(parcel, 0)
        }

        companion object CREATOR : Parcelable.Creator<SearchRouteScreen> {
            override fun createFromParcel(parcel: Parcel): SearchRouteScreen {
                return SearchRouteScreen(MapAreaCords.CREATOR.createFromParcel(parcel))
            }

            override fun newArray(size: Int): Array<SearchRouteScreen?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Выбор точек
     */
    class SearchPairScreen(private val startPoint: Place?, private val bounds: MapAreaCords?) :
        Screen<SearchItemActivity>(
            SearchItemActivity::class.java,
            extras = SearchItemActivity.buildArgs(0, bounds, startPoint?.name)
        ) {

        /**
         * Only startPoint?.name reaches buildArgs, but the whole Place is parceled, so the same
         * name is derived again on read. The first argument, 0, is what sets this screen apart
         * from SearchSwapScreen (1) and SearchCoordsScreen (2), which share SearchItemActivity.
         */
        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // Writes two flagged sections in a fixed order, startPoint then bounds. Worked
            // example: startPoint null with bounds present writes int 0, int 1, then bounds'
            // fields.
            if (startPoint != null) {
                parcel.writeInt(1)
                startPoint.writeToParcel(parcel, 0)
            } else {
                parcel.writeInt(0)
            }

            if (bounds != null) {
                parcel.writeInt(1)
                bounds.writeToParcel(parcel, 0)
            } else {
                parcel.writeInt(0)
            }
        }

        companion object CREATOR : Parcelable.Creator<SearchPairScreen> {
            override fun createFromParcel(parcel: Parcel): SearchPairScreen {
                // Reads follow the write order exactly: startPoint's flag and body first, then
                // bounds' flag and body. Swapping these two lines would hand Place data to
                // MapAreaCords.CREATOR.
                val startPoint = if (parcel.readInt() != 0) Place.CREATOR.createFromParcel(parcel) else null
                val bounds = if (parcel.readInt() != 0) MapAreaCords.CREATOR.createFromParcel(parcel) else null
                return SearchPairScreen(startPoint, bounds)
            }

            override fun newArray(size: Int): Array<SearchPairScreen?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Выбор/изменение точки
     */
    class SearchSwapScreen(private val startPoint: Place?, private val bounds: MapAreaCords?) :
        Screen<SearchItemActivity>(
            SearchItemActivity::class.java,
            extras = SearchItemActivity.buildArgs(1, bounds, startPoint?.name)
        ) {

        override fun describeContents(): Int = 0

        /**
         * Byte layout is identical to SearchPairScreen's; only the value 1 passed to buildArgs in
         * the constructor differs.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            if (startPoint != null) {
                parcel.writeInt(1)
                startPoint.writeToParcel(parcel, 0)
            } else {
                parcel.writeInt(0)
            }

            if (bounds != null) {
                parcel.writeInt(1)
                bounds.writeToParcel(parcel, 0)
            } else {
                parcel.writeInt(0)
            }
        }

        companion object CREATOR : Parcelable.Creator<SearchSwapScreen> {
            override fun createFromParcel(parcel: Parcel): SearchSwapScreen {
                val startPoint = if (parcel.readInt() != 0) Place.CREATOR.createFromParcel(parcel) else null
                val bounds = if (parcel.readInt() != 0) MapAreaCords.CREATOR.createFromParcel(parcel) else null
                return SearchSwapScreen(startPoint, bounds)
            }

            override fun newArray(size: Int): Array<SearchSwapScreen?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Выбор точки по ее координатам
     */
    class SearchCoordsScreen(private val bounds: MapAreaCords?) :
        Screen<SearchItemActivity>(
            SearchItemActivity::class.java,
            extras = SearchItemActivity.buildArgs(2, bounds)
        ) {

        /**
         * Only bounds is kept, and buildArgs is called with two arguments, so no start name
         * reaches the extras. The nullable bounds is parceled with the same int presence flag.
         */
        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            if (bounds != null) {
                parcel.writeInt(1)
                bounds.writeToParcel(parcel, 0)
            } else {
                parcel.writeInt(0)
            }
        }

        companion object CREATOR : Parcelable.Creator<SearchCoordsScreen> {
            override fun createFromParcel(parcel: Parcel): SearchCoordsScreen {
                val bounds = if (parcel.readInt() != 0) MapAreaCords.CREATOR.createFromParcel(parcel) else null
                return SearchCoordsScreen(bounds)
            }

            override fun newArray(size: Int): Array<SearchCoordsScreen?> {
                return arrayOfNulls(size)
            }
        }
    }


    /**
     * Операции по проездному
     */
    class OperationsScreen(private val balance: Balance?) :
        Screen<OperationsActivity>(
            OperationsActivity::class.java,
            extras = OperationsActivity.buildArgs( balance)
        ) {

        override fun describeContents(): Int = 0

        /**
         * balance is nullable, so an int flag precedes it. Null writes only 0; otherwise 1 is
         * followed by Balance's inline fields, which Balance.CREATOR reads back.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            if (balance != null) {
                parcel.writeInt(1)
                balance.writeToParcel(parcel, 0)
            } else {
                parcel.writeInt(0)
            }
        }

        companion object CREATOR : Parcelable.Creator<OperationsScreen> {
            override fun createFromParcel(parcel: Parcel): OperationsScreen {
                val balance = if (parcel.readInt() != 0) Balance.CREATOR.createFromParcel(parcel) else null
                return OperationsScreen(balance)
            }

            override fun newArray(size: Int): Array<OperationsScreen?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Операции по проездному
     */
    class MobileCardOperationsScreen(private val balance: Balance?) :
        Screen<MobileCardOperationsActivity>(
            MobileCardOperationsActivity::class.java,
            extras = MobileCardOperationsActivity.buildArgs(balance)
        ) {

        /**
         * Same parcel layout as OperationsScreen, an optional Balance behind an int flag, but it
         * targets MobileCardOperationsActivity.
         */
        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            if (balance != null) {
                parcel.writeInt(1)
                balance.writeToParcel(parcel, 0)
            } else {
                parcel.writeInt(0)
            }
        }

        companion object CREATOR : Parcelable.Creator<MobileCardOperationsScreen> {
            override fun createFromParcel(parcel: Parcel): MobileCardOperationsScreen {
                val balance = if (parcel.readInt() != 0) Balance.CREATOR.createFromParcel(parcel) else null
                return MobileCardOperationsScreen(balance)
            }

            override fun newArray(size: Int): Array<MobileCardOperationsScreen?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Both parameters have defaults, so WebViewScreen() yields a null url and titleId 0, and
     * buildArgs receives exactly those values.
     */
    class WebViewScreen(private val url: String? = null, private val titleId: Int = 0) :
        Screen<WebViewActivity>(
            WebViewActivity::class.java,
            extras = WebViewActivity.buildArgs(url, titleId)
        ) {

        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // writeString accepts null, so url needs no separate flag; titleId follows as a plain
            // int.
            parcel.writeString(url)
            parcel.writeInt(titleId)
        }

        companion object CREATOR : Parcelable.Creator<WebViewScreen> {
            override fun createFromParcel(parcel: Parcel): WebViewScreen {
                // Kotlin evaluates arguments left to right, so readString runs before readInt,
                // matching the write order of url then titleId.
                return WebViewScreen(parcel.readString(), parcel.readInt())
            }

            override fun newArray(size: Int): Array<WebViewScreen?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Sealed base for the three web screens below. It fixes the builder call with the "success"
     * and "fail" values, fixes failScreen to ErrorPaymentScreen, and takes successScreen from the
     * subclass. url and successScreen are plain parameters, not properties, so each subclass keeps
     * its own url field in order to parcel it.
     */
    sealed class WebViewResultScreen(url: String, successScreen: Screen<*>? = null) :
        Screen<WebViewActivity>(
            WebViewActivity::class.java,
            extras = WebViewActivity.buildArgs(url, success = "success", successScreen = successScreen, fail = "fail", failScreen = ErrorPaymentScreen)
        ) {

        /**
         * Passes no successScreen, so buildArgs receives null for it; only url is parceled.
         */
        class PlainWebScreen(private val url: String) : WebViewResultScreen(url) {

            override fun describeContents(): Int = 0

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(url)
            }

            companion object CREATOR : Parcelable.Creator<PlainWebScreen> {
                override fun createFromParcel(parcel: Parcel): PlainWebScreen {
                    return PlainWebScreen(parcel.readString()!!)
                }

                override fun newArray(size: Int): Array<PlainWebScreen?> {
                    return arrayOfNulls(size)
                }
            }
        }

        /**
         * successScreen is a fresh RootScreen() with no returnScreen. It is not parceled, because
         * the constructor creates it again on read.
         */
        class RedirectScreen(private val url: String) : WebViewResultScreen(url, RootScreen()) {

            override fun describeContents(): Int = 0

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(url)
            }

            companion object CREATOR : Parcelable.Creator<RedirectScreen> {
                override fun createFromParcel(parcel: Parcel): RedirectScreen {
                    return RedirectScreen(parcel.readString()!!)
                }

                override fun newArray(size: Int): Array<RedirectScreen?> {
                    return arrayOfNulls(size)
                }
            }
        }

        /**
         * Passes the same arguments to the base as RedirectScreen, so the two produce equal extras
         * for the same url and differ only by class.
         */
        class LoadUrlScreen(private val url: String) : WebViewResultScreen(url, RootScreen()) {

            override fun describeContents(): Int = 0

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(url)
            }

            companion object CREATOR : Parcelable.Creator<LoadUrlScreen> {
                override fun createFromParcel(parcel: Parcel): LoadUrlScreen {
                    return LoadUrlScreen(parcel.readString()!!)
                }

                override fun newArray(size: Int): Array<LoadUrlScreen?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    /**
     * Страница с ошибкой оплаты
     */
    object ErrorPaymentScreen : Screen<ErrorPaymentActivity>(ErrorPaymentActivity::class.java) {
        /**
         * Serves as failScreen for every WebViewResultScreen subclass; being an object, all of
         * them refer to this one instance.
         */
        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(if (ErrorPaymentScreen != null) 1 else 0)
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<ErrorPaymentScreen?> {
            override fun createFromParcel(parcel: Parcel): ErrorPaymentScreen? {
                return if (parcel.readInt() != 0) ErrorPaymentScreen else null
            }

            override fun newArray(size: Int): Array<ErrorPaymentScreen?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * School pass screen with no arguments, parceled as the marker.
     */
    object SchoolPassScreen : Screen<SchoolPassActivity>(SchoolPassActivity::class.java) {
        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(if (SchoolPassScreen != null) 1 else 0)
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<SchoolPassScreen?> {
            override fun createFromParcel(parcel: Parcel): SchoolPassScreen? {
                return if (parcel.readInt() != 0) SchoolPassScreen else null
            }

            override fun newArray(size: Int): Array<SchoolPassScreen?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Settings with no arguments; DevSettingsScreen further down is a separate object with its own
     * target.
     */
    object SettingsScreen : Screen<SettingsActivity>(SettingsActivity::class.java) {
        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(if (SettingsScreen != null) 1 else 0)
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<SettingsScreen?> {
            override fun createFromParcel(parcel: Parcel): SettingsScreen? {
                return if (parcel.readInt() != 0) SettingsScreen else null
            }

            override fun newArray(size: Int): Array<SettingsScreen?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Tariffs with no arguments; extras stays null.
     */
    object TariffsScreen : Screen<TariffsActivity>(TariffsActivity::class.java) {
        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(if (TariffsScreen != null) 1 else 0)
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<TariffsScreen?> {
            override fun createFromParcel(parcel: Parcel): TariffsScreen? {
                return if (parcel.readInt() != 0) TariffsScreen else null
            }

            override fun newArray(size: Int): Array<TariffsScreen?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Route list with no arguments. BlindRouteScreen below carries the chosen ids and index.
     */
    object BlindRoutesListScreen : Screen<BlindRoutesListActivity>(BlindRoutesListActivity::class.java) {
        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(if (BlindRoutesListScreen != null) 1 else 0)
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<BlindRoutesListScreen?> {
            override fun createFromParcel(parcel: Parcel): BlindRoutesListScreen? {
                return if (parcel.readInt() != 0) BlindRoutesListScreen else null
            }

            override fun newArray(size: Int): Array<BlindRoutesListScreen?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * The route ids and selected index fully determine BlindRouteActivity's extras.
     */
    class BlindRouteScreen(
        private val routeIds: List<Long>,
        private val selectedIndex: Int
    ) : Screen<BlindRouteActivity>(
        BlindRouteActivity::class.java,
        extras = BlindRouteActivity.buildArgs(
            routeIds,
            selectedIndex
        )
    ) {
        override fun describeContents(): Int = 0

        /**
         * Length-prefixed list, then the selected index. For example, ids [5, 9] with selected
         * index 1 write int 2, long 5, long 9, int 1. An empty list writes int 0, then the index.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(routeIds.size)
            routeIds.forEach { parcel.writeLong(it) }
            parcel.writeInt(selectedIndex)
        }

        companion object CREATOR : Parcelable.Creator<BlindRouteScreen> {
            override fun createFromParcel(parcel: Parcel): BlindRouteScreen {
                // The count must be read first so that exactly that many longs are consumed before
                // the selected index. A negative count makes the ArrayList constructor throw
                // IllegalArgumentException.
                val size = parcel.readInt()
                val list = ArrayList<Long>(size)
                repeat(size) {
                    list.add(parcel.readLong())
                }
                // Nothing here compares selectedIndex with the list size; whatever was written is
                // handed to the constructor and then to buildArgs unchanged.
                val selectedIndex = parcel.readInt()
                return BlindRouteScreen(list, selectedIndex)
            }

            override fun newArray(size: Int): Array<BlindRouteScreen?> {
                return arrayOfNulls(size)
            }
        }
    }

    class BlindScheduleScreen(
        private val station: Station
    ) : Screen<BlindScheduleActivity>(
        BlindScheduleActivity::class.java,
        extras = BlindScheduleActivity.buildArgs(station)
    ) {
        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // Station is non-null and written inline, so Station.CREATOR must read it at this
            // exact position.
            station.writeToParcel(parcel, 0)
        }

        companion object CREATOR : Parcelable.Creator<BlindScheduleScreen> {
            override fun createFromParcel(parcel: Parcel): BlindScheduleScreen {
                return BlindScheduleScreen(Station.CREATOR.createFromParcel(parcel))
            }

            override fun newArray(size: Int): Array<BlindScheduleScreen?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Targets SummaryTarget with no extras; parcels only the singleton marker.
     */
    object SummaryScreen : Screen<SummaryTarget>(SummaryTarget::class.java) {
        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(if (SummaryScreen != null) 1 else 0)
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<SummaryScreen?> {
            override fun createFromParcel(parcel: Parcel): SummaryScreen? {
                return if (parcel.readInt() != 0) SummaryScreen else null
            }

            override fun newArray(size: Int): Array<SummaryScreen?> {
                return arrayOfNulls(size)
            }
        }
    }

    class TutorialScreen(private val showTutorial: Boolean) : Screen<TutorialActivity>(
        activityClass = TutorialActivity::class.java,
        extras = TutorialActivity.buildArgs(showTutorial)
    ) {
        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // The Boolean is stored as an int, 1 for true and 0 for false.
            parcel.writeInt(if (showTutorial) 1 else 0)
        }

        companion object CREATOR : Parcelable.Creator<TutorialScreen> {
            override fun createFromParcel(parcel: Parcel): TutorialScreen {
                // Any non-zero int reads back as true, so a written 1 restores showTutorial =
                // true, and buildArgs runs again with it.
                return TutorialScreen(parcel.readInt() != 0)
            }

            override fun newArray(size: Int): Array<TutorialScreen?> {
                return arrayOfNulls(size)
            }
        }
    }

    object TutorialIntroScreen : Screen<TutorialIntroActivity>(TutorialIntroActivity::class.java) {
        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // Same marker scheme as the other objects; the intro screen has no extras.
            parcel.writeInt(if (TutorialIntroScreen != null) 1 else 0)
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<TutorialIntroScreen?> {
            override fun createFromParcel(parcel: Parcel): TutorialIntroScreen? {
                return if (parcel.readInt() != 0) TutorialIntroScreen else null
            }
            override fun newArray(size: Int): Array<TutorialIntroScreen?> {
                return arrayOfNulls(size)
            }
        }
    }

    object DevSettingsScreen : Screen<DevSettingsActivity>(DevSettingsActivity::class.java) {
        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // Developer settings with no arguments, parceled as the singleton marker.
            parcel.writeInt(if (DevSettingsScreen != null) 1 else 0)
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<DevSettingsScreen?> {
            override fun createFromParcel(parcel: Parcel): DevSettingsScreen? {
                return if (parcel.readInt() != 0) DevSettingsScreen else null
            }

            override fun newArray(size: Int): Array<DevSettingsScreen?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Overrides intent with its own property and also passes it to the base, so both report the
     * same Intent. activityClass stays null, and the destination is whatever the wrapped Intent
     * describes.
     */
    class IntentScreen(override val intent: Intent?) :
        Screen<ScreenBase>(intent = intent) {
        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // Unlike UrlScreen, the whole Intent is parceled with writeParcelable, so its action,
            // data, component and extras all travel with it; a null intent writes a null marker.
            parcel.writeParcelable(intent, flags)
        }

        companion object CREATOR : Parcelable.Creator<IntentScreen> {
            override fun createFromParcel(parcel: Parcel): IntentScreen {
                // The class loader is passed so Intent's extras can be unparceled; a null read
                // gives IntentScreen(null).
                val intent = parcel.readParcelable<Intent>(IntentScreen::class.java.classLoader)
                return IntentScreen(intent)
            }

            override fun newArray(size: Int): Array<IntentScreen?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * A fixed web page shown with showToolbar = false. Its extras are built once, when the object
     * is initialized, and are shared by every reference; parceling stores only the marker.
     */
    object PromoWebScreen :
        Screen<WebViewActivity>(
            WebViewActivity::class.java,
            extras = WebViewActivity.buildArgs("https://movista.ru/?partner=citytransit&webView=1&from=YOUR_PARTNER_ID", showToolbar = false)
        ) {

        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(if (PromoWebScreen != null) 1 else 0)
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<PromoWebScreen?> {
            override fun createFromParcel(parcel: Parcel): PromoWebScreen? {
                return if (parcel.readInt() != 0) PromoWebScreen else null
            }

            override fun newArray(size: Int): Array<PromoWebScreen?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Uses ScreenBase itself as activityClass and has no extras, intent or flags; it parcels only
     * the marker and reads back as the same singleton.
     */
    object DefaultScreen : Screen<ScreenBase>(ScreenBase::class.java) {

        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(if (DefaultScreen != null) 1 else 0)
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<DefaultScreen?> {
            override fun createFromParcel(parcel: Parcel): DefaultScreen? {
                return if (parcel.readInt() != 0) DefaultScreen else null
            }

            override fun newArray(size: Int): Array<DefaultScreen?> {
                return arrayOfNulls(size)
            }
        }
    }
}
