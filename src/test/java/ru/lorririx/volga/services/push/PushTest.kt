package ru.lorririx.volga.services.push

import android.app.Notification
import android.app.NotificationManager
import app.cashback.CashBackProvider
import com.google.firebase.messaging.RemoteMessage
import events.PushEventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.lorririx.volga.TestSupport
import ru.lorririx.volga.await
import ru.lorririx.volga.field
import ru.lorririx.volga.model.PushEvent

@RunWith(RobolectricTestRunner::class)
class PushTest {

    private fun service() = Robolectric.buildService(PushService::class.java).create().get()
    private fun user(phone: String) = TestSupport.server.backend.users.find { it.phone == phone }
    private val notifications get() = shadowOf(TestSupport.app.getSystemService(NotificationManager::class.java)).allNotifications

    // A new token is saved and sent for the signed-in user; the cash-back programme gets it.
    @Test
    fun newTokenSavedAndSent() {
        TestSupport.signIn(TestSupport.component(), "+79990000007")
        val s = service()
        s.onNewToken("token-7")
        val cashBack = s.interactor.field<CashBackProvider>("cashBackProvider")
        TestSupport.idleUntil { cashBack.sentToken != null }
        assertEquals("token-7", cashBack.sentToken)
        assertEquals("token-7", user("+79990000007")?.pushToken)
    }

    // Rules: nothing stored sends nothing; signed out the token is not sent but cash-back gets it; confirmAuth signs in; events reach the bus.
    @Test
    fun tokenRules() {
        val c = TestSupport.component()
        val i = c.pushTokenInteractor()
        val cashBack = i.field<CashBackProvider>("cashBackProvider")
        i.sendStoredToken().await().assertComplete()
        i.syncToken().await().assertComplete()
        assertNull(cashBack.sentToken)
        i.saveToken("token-a").await()
        i.syncToken().await().assertComplete()
        assertEquals("token-a", cashBack.sentToken)
        c.authRepository().register("+79990000017").await().assertComplete()
        i.confirmAuth(TestSupport.server.lastSms("+79990000017")!!).await().assertComplete()
        i.sendStoredToken().await().assertComplete()
        assertEquals("token-a", user("+79990000017")?.pushToken)
        val events = i.field<PushEventBus>("pushEventBus").events.test()
        i.sendEvent(PushEvent("ride", mapOf("id" to "1")))
        events.assertValue(PushEvent("ride", mapOf("id" to "1")))
    }

    // A push message is posted as a notification on the main channel App created.
    @Test
    fun messageShownAsNotification() {
        service().onMessageReceived(RemoteMessage.Builder("x@fcm.googleapis.com").addData("title", "Заголовок").addData("body", "Текст").build())
        val n = notifications.single()
        assertEquals("news", n.channelId)
        assertEquals("Заголовок", n.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Текст", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
    }

    // Rules: type=app_update goes to the update channel; a message with neither title nor body is not shown.
    @Test
    fun channelByTypeAndEmptyMessage() {
        val s = service()
        s.onMessageReceived(RemoteMessage.Builder("x@fcm.googleapis.com").addData("type", "app_update").build())
        assertTrue(notifications.isEmpty())
        s.onMessageReceived(RemoteMessage.Builder("x@fcm.googleapis.com").addData("type", "app_update").addData("body", "Новая версия").build())
        assertEquals("app_update", notifications.single().channelId)
    }
}
