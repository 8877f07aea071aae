/*
 * Checks that every concrete Screen subtype launches the intent it describes and survives a Parcel
 * round trip. It also checks that the splash and root activities hand off to the expected screens.
 * A list of sample screens is compared with Screen's nested classes found by reflection, and each
 * sample is launched from a RootActivity host. Its started intent, flags and parceled copy are
 * compared through norm.
 */
package app.screen

import android.content.Intent
import android.os.Bundle
import android.os.Parcel
import app.places.Place
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import navigation.ScreenLaunch
import ru.lorririx.volga.intentOf
import ru.lorririx.volga.startScreen
import ru.lorririx.volga.model.Balance
import ru.lorririx.volga.model.Card
import ru.lorririx.volga.model.MapAreaCords
import ru.lorririx.volga.model.NewsItem
import ru.lorririx.volga.model.Station
import ru.lorririx.volga.model.Ticket
import ru.lorririx.volga.ui.root.RootActivity
import search.SearchPath
import java.lang.reflect.Modifier
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class ScreenNavigationTest {
    /**
     * Turns values without content equality into comparable ones: Bundles become key-to-value
     * maps, Intents and Screens become lists of their parts, and LongArrays become lists. Nested
     * values are normalised recursively.
     */
    private fun norm(v: Any?): Any? = when (v) {
        is Bundle -> v.keySet().associateWith { @Suppress("DEPRECATION") norm(v.get(it)) }
        is Screen<*> -> listOf(v.javaClass, norm(v.extras), norm(v.intent))
        is Intent -> listOf(v.action, v.data, v.component, norm(v.extras))
        is LongArray -> v.toList()
        else -> v
    }

    /**
     * Collects nested classes at any depth, so screens declared inside other screens, such as
     * those in WebViewResultScreen, are found.
     */
    private fun nested(c: Class<*>): List<Class<*>> = c.declaredClasses.flatMap { listOf(it) + nested(it) }

    // Every Screen's intent as BaseMvpActivity launches it, and a parcel round trip giving the same screen
    @Test fun everyScreen() {
        val place = Place("Парк", "station", true, 48.7, 44.5)
        val box = MapAreaCords(44.4, 48.8, 44.6, 48.6)
        val balance = Balance(tickets = listOf(Ticket(1, Date(1000), 30, "2")))
        // The samples include null arguments, a Long above the Int range and a screen wrapping an
        // existing Intent, so the round trip covers those cases.
        val screens = listOf(Screen.RootScreen(), Screen.RootScreen(Screen.ScanScreen("VLG-101")), Screen.HubScreen,
            Screen.MenuScreenFragment, Screen.MenuScreen, Screen.SplashScreen, Screen.PhoneScreen("+79990000001"),
            Screen.AuthScreen(Screen.RootScreen()), Screen.ScanScreen(), Screen.RideScreen("qr"), Screen.StationsNearScreen,
            Screen.StationsScreen, Screen.ReplenishCashScreen(5_000_000_000L), Screen.ReplenishPassScreen,
            Screen.DestinationScreen, Screen.MapsScreen, Screen.NewsScreen, Screen.InfoScreen, Screen.UrlScreen("https://example.ru/a"),
            Screen.NewsItemScreen(NewsItem("t", "d", "l", "p")), Screen.ChooseCardScreen, Screen.AddCardScreen,
            Screen.CardOperationsScreen(Card("1", "1234", "t", 5, "p", true)), Screen.CardReplenishCashScreen("1"),
            Screen.CardReplenishPassScreen("2"), Screen.MapRouteScreen(SearchPath(place, place.copy(name = "Порт"))),
            Screen.MapPointScreen(place), Screen.MapPointScreen(null), Screen.HistoryScreen, Screen.HistoryScreenHolderPlaceholder,
            Screen.SearchRouteScreen(box), Screen.SearchPairScreen(place, null), Screen.SearchSwapScreen(null, box),
            Screen.SearchCoordsScreen(box), Screen.OperationsScreen(balance), Screen.OperationsScreen(null),
            Screen.MobileCardOperationsScreen(balance), Screen.WebViewScreen("https://example.ru/w", 5),
            Screen.WebViewResultScreen.PlainWebScreen("u1"), Screen.WebViewResultScreen.RedirectScreen("u2"),
            Screen.WebViewResultScreen.LoadUrlScreen("u3"), Screen.ErrorPaymentScreen, Screen.SchoolPassScreen,
            Screen.SettingsScreen, Screen.TariffsScreen, Screen.BlindRoutesListScreen, Screen.BlindRouteScreen(listOf(5, 9), 2),
            Screen.BlindScheduleScreen(Station(1, "Центр", "ул. Мира", 48.7, 44.5)), Screen.SummaryScreen,
            Screen.TutorialScreen(true), Screen.TutorialIntroScreen, Screen.DevSettingsScreen,
            Screen.IntentScreen(Intent("ru.example.OPEN").putExtra("k", 1)), Screen.PromoWebScreen, Screen.DefaultScreen)
        // Fails when a concrete screen is added to Screen but not to the list above; abstract
        // intermediate types are excluded.
        assertEquals(nested(Screen::class.java).filter { Screen::class.java.isAssignableFrom(it) && !Modifier.isAbstract(it.modifiers) }.toSet(),
            screens.map { it.javaClass }.toSet())
        val host = startScreen(Screen.RootScreen())
        for (s in screens) {
            host.launchScreen(ScreenLaunch(s))
            // The shadow records started intents without running them, so each launch can be
            // inspected in turn.
            val i = shadowOf(host).nextStartedActivity
            // A screen that carries its own intent must launch an equal intent; other screens are
            // matched by target activity class and extras.
            if (s.intent != null) assertEquals(norm(s.intent), norm(i)) else {
                assertEquals(s.toString(), s.activityClass!!.name, i.component!!.className)
                assertEquals(s.toString(), norm(s.extras), norm(i.extras))
            }
            // Expected flags: a root screen gives [true, true], a new-task screen that is not root
            // gives [true, false], and any other screen gives [false, false].
            assertEquals(s.toString(), listOf(s.isRoot || s.isNewTask, s.isRoot),
                listOf(Intent.FLAG_ACTIVITY_NEW_TASK, Intent.FLAG_ACTIVITY_CLEAR_TASK).map { i.flags and it != 0 })
            val p = Parcel.obtain()
            p.writeParcelable(s, 0)
            p.setDataPosition(0)
            // Passing Screen's class loader lets the concrete subtype be found when reading back.
            val back = p.readParcelable<Screen<*>>(Screen::class.java.classLoader)!!
            // No bytes left means the reader consumed exactly what the writer wrote.
            assertEquals(s.toString(), 0, p.dataAvail())
            assertEquals(s.toString(), norm(s), norm(back))
            // Kotlin objects expose an INSTANCE field, and these must read back as the same
            // singleton rather than a copy.
            if (s.javaClass.declaredFields.any { it.name == "INSTANCE" }) assertSame(s, back)
        }
    }

    // The launcher opens home and closes; home opens the return screen it was given
    @Test fun splashOpensHome() {
        val splash = startScreen(Screen.SplashScreen)
        val home = shadowOf(splash).nextStartedActivity
        assertEquals(RootActivity::class.java.name, home.component!!.className)
        assertTrue(splash.isFinishing)
        // Started with the splash's intent, RootActivity opens nothing further.
        assertNull(shadowOf(Robolectric.buildActivity(RootActivity::class.java, home).setup().get()).nextStartedActivity)
        val back = startScreen(Screen.RootScreen(Screen.TutorialScreen(true)))
        // Given a return screen, RootActivity starts that screen's intent on creation.
        assertEquals(norm(intentOf(Screen.TutorialScreen(true))), norm(shadowOf(back).nextStartedActivity))
    }
}
