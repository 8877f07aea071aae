/*
 * Checks the state that App's start-up leaves in the libraries it sets up, and checks that
 * MessageActivity renders and closes. appStarts reads this state from outside App: the Firebase
 * app list, MapKit's stored key read by reflection, the RxJava error handler, the topic queue that
 * Firebase keeps in shared preferences, and the channels held by NotificationManager.
 * messageScreen starts MessageActivity with an intent that carries a string resource id, then
 * checks the resolved text and the up-navigation behaviour.
 */
package ru.lorririx.volga

import android.app.NotificationManager
import android.content.Intent
import android.graphics.Color
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import com.google.firebase.FirebaseApp
import com.yandex.mapkit.MapKitFactory
import io.reactivex.plugins.RxJavaPlugins
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.fakes.RoboMenuItem
import ru.datapax.mosobl.R
import ru.lorririx.volga.ui.MessageActivity

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    // App.onCreate sets up Firebase, MapKit with the configured key, Dagger, the Rx error handler, both topics and both channels.
    @Test
    fun appStarts() {
        // TestSupport.app is the Robolectric application cast to App. Its onCreate has already run
        // by the time the test reads it.
        val app = TestSupport.app
        assertTrue(FirebaseApp.getApps(app).isNotEmpty())
        // The key is read from a private field through TestSupport's reflective field helper and
        // compared with the configured string resource.
        assertEquals(app.getString(R.string.yandex_maps_key), MapKitFactory.field<String?>("apiKey"))
        assertNotNull(app.androidInjector())
        assertNotNull(RxJavaPlugins.getErrorHandler())
        val topics = FirebaseApp.getInstance().applicationContext.getSharedPreferences("com.google.android.gms.appid", 0)
        // Both topic entries must be in the comma-separated queue, in any order and alongside
        // other entries. An unset queue splits to a single empty entry and fails the check.
        val subscribed = { topics.getString("topic_operation_queue", "")!!.split(",").containsAll(listOf("S!${app.packageName}.news", "S!news")) }
        TestSupport.idleUntil(subscribed)
        // idleUntil returns silently when it times out, so the condition is asserted once more to
        // turn a timeout into a failure.
        assertTrue(subscribed())
        val nm = app.getSystemService(NotificationManager::class.java)
        val news = nm.getNotificationChannel(app.getString(R.string.notification_channel_id))
        // The news channel must have high importance, lights, vibration and a blue light colour.
        assertEquals(NotificationManager.IMPORTANCE_HIGH, news.importance)
        assertTrue(news.shouldShowLights() && news.shouldVibrate())
        assertEquals(Color.BLUE, news.lightColor)
        val update = nm.getNotificationChannel(app.getString(R.string.notification_app_update_channel_id))
        assertEquals(app.getString(R.string.notification_app_update_channel_name), update.name)
        assertEquals(NotificationManager.IMPORTANCE_HIGH, update.importance)
        // The update channel shares the high importance but has no lights.
        assertFalse(update.shouldShowLights())
    }

    // MessageActivity shows the string it is given; the up arrow closes it.
    @Test
    fun messageScreen() {
        // The extra is a resource id (an Int), so the activity is expected to resolve it to text
        // itself.
        val intent = Intent(TestSupport.app, MessageActivity::class.java).putExtra("extra_message", R.string.auth_code_hint)
        val activity = Robolectric.buildActivity(MessageActivity::class.java, intent).setup().get()
        assertEquals(activity.getString(R.string.auth_code_hint), activity.findViewById<TextView>(R.id.messageText).text.toString())
        // `and` binds tighter than `!=`, so this tests whether the HOME_AS_UP bit is set in
        // displayOptions.
        assertTrue(activity.supportActionBar!!.displayOptions and ActionBar.DISPLAY_HOME_AS_UP != 0)
        // true means the home item was handled, and handling it starts finishing the activity.
        assertTrue(activity.onOptionsItemSelected(RoboMenuItem(android.R.id.home)))
        assertTrue(activity.isFinishing)
    }
}
