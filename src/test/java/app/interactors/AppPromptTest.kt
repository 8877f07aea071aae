package app.interactors

import app.data.AccountRepository
import app.data.PrefsStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.datapax.mosobl.R
import ru.lorririx.volga.TestSupport
import ru.lorririx.volga.await
import ru.lorririx.volga.model.AppConfig

@RunWith(RobolectricTestRunner::class)
class AppPromptTest {

    private val app get() = TestSupport.app
    private val prompts get() = TestSupport.component().appPromptInteractor()
    private val prefs get() = app.getSharedPreferences("default_storage", 0)
    private val day = 86_400_000L

    private fun ahead(key: String) = prefs.getLong(key, 0) - System.currentTimeMillis()

    // The server's config is stored and read back; a blank server value falls back to the resource.
    @Test
    fun appConfigSyncsFromServer() {
        val p = prompts
        p.updateAppConfig().await().assertComplete()
        val config = p.getAppConfig()
        assertEquals("help@volga.example", config.supportEmail)
        assertEquals("http://127.0.0.1:8080/offerta/delete", config.termsDeleteLink)
        assertEquals(app.getString(R.string.yandex_maps_key), config.yandexMapKey)
    }

    // Rule: stored config values are trimmed; whitespace-only falls back to the resource.
    @Test
    fun storedConfigTrimmedBlankFallsBack() {
        AccountRepository.AppConfigLocalSource.create(app).saveConfig(AppConfig(" a@b.ru\n", " \t", "", "x", "")).await()
        val config = prompts.getAppConfig()
        assertEquals("a@b.ru", config.supportEmail)
        assertEquals(app.getString(R.string.yandex_maps_key), config.yandexMapKey)
        assertEquals(app.getString(R.string.offerta_delete_acc_url), config.termsDeleteLink)
    }

    // The newest alert is shown until it is dismissed; then nothing, though older ones are unseen.
    @Test
    fun newestAlertUntilDismissed() {
        val p = prompts
        assertEquals(1L, p.getNextAlert().await().values().single().id)
        p.dismissAlert(2).await().assertComplete()
        assertEquals(1L, p.getNextAlert().await().values().single().id)
        p.dismissAlert(1).await().assertComplete()
        p.getNextAlert().await().assertComplete().assertNoValues()
    }

    // Rate-app first call schedules 1-9 days ahead, shows then reschedules 28 days; postpone 12 weeks, dismiss 36.
    @Test
    fun rateAppSchedule() {
        val p = prompts
        val key = "pref_rate_app_show_time"
        assertFalse(p.shouldShowRateApp())
        assertTrue(ahead(key) in day - 1000..9 * day)
        assertFalse(p.shouldShowRateApp())
        prefs.edit().putLong(key, System.currentTimeMillis() - 1).commit()
        assertTrue(p.shouldShowRateApp())
        assertTrue(ahead(key) in 28 * day - 1000..28 * day)
        p.postponeRateApp()
        assertTrue(ahead(key) in 84 * day - 1000..84 * day)
        p.dismissRateApp()
        assertTrue(ahead(key) in 252 * day - 1000..252 * day)
    }

    // Rule: the update prompt shows on first call, then not again for a week.
    @Test
    fun updatePromptWeekly() {
        val p = prompts
        val key = "pref_app_update_shown_time"
        assertTrue(p.shouldShowUpdate())
        assertFalse(p.shouldShowUpdate())
        assertTrue(ahead(key) in 7 * day - 1000..7 * day)
        prefs.edit().putLong(key, System.currentTimeMillis() - 1).commit()
        assertTrue(p.shouldShowUpdate())
    }

    // BMS-main defaults on, map debug off; both are saved, and clearing the store restores the defaults.
    @Test
    fun settingsFlags() {
        val p = prompts
        assertTrue(p.observeBmsMainSetting().blockingGet())
        assertFalse(p.observeMapDebug().blockingGet())
        p.setBmsMainSetting(false).blockingAwait()
        p.setMapDebug(true).blockingAwait()
        assertFalse(p.observeBmsMainSetting().blockingGet())
        assertTrue(p.observeMapDebug().blockingGet())
        PrefsStore(app).clearAll().blockingAwait()
        assertTrue(p.observeBmsMainSetting().blockingGet() && !p.observeMapDebug().blockingGet())
    }

    // deleteCurrentUser deletes the signed-in user on the server (the request carries the account's token); signed out it fails.
    @Test
    fun deletesSignedInAccount() {
        val c = TestSupport.component()
        c.appPromptInteractor().deleteCurrentUser().await().assertError(IllegalStateException::class.java)
        TestSupport.signIn(c, "+79990000006")
        assertTrue(TestSupport.server.backend.users.any { it.phone == "+79990000006" })
        c.appPromptInteractor().deleteCurrentUser().await().assertComplete()
        assertTrue(TestSupport.server.backend.users.none { it.phone == "+79990000006" })
    }
}
