/*
 * Sets up process-wide services when the application starts: it starts Firebase and AppMetrica
 * analytics, starts Yandex MapKit and Pluto only in the main process, builds the Dagger graph that
 * fills the injector, replaces RxJava's global error handler, subscribes to push topics and, on
 * Android O and later, registers two notification channels. Stored config is read once into a
 * local source and handed to each initializer that needs a key. Dagger is built after the
 * analytics and map setup, so nothing injected is available to those steps.
 */
package ru.lorririx.volga

import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.graphics.Color
import android.os.Build
import androidx.multidex.MultiDexApplication
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging
import com.mocklets.pluto.Pluto
import com.yandex.mapkit.MapKitFactory
import com.yandex.runtime.Runtime
import app.data.AccountRepository.AppConfigLocalSource
import dagger.android.DispatchingAndroidInjector
import dagger.android.HasAndroidInjector
import di.DaggerAppComponent
import io.appmetrica.analytics.AppMetrica
import io.appmetrica.analytics.AppMetricaConfig
import io.reactivex.internal.functions.Functions
import io.reactivex.plugins.RxJavaPlugins
import javax.inject.Inject
import ru.datapax.mosobl.R

class App : MultiDexApplication(), HasAndroidInjector {

    /**
     * Filled by inject(this) in initDagger; because it is lateinit, reading it before that step in
     * onCreate throws.
     */
    @Inject
    lateinit var androidInjector: DispatchingAndroidInjector<Any>

    override fun androidInjector() = androidInjector

    override fun onCreate() {
        super.onCreate()

        val localSource = AppConfigLocalSource.create(this)
        initAppMetrica(localSource)

        // MapKit and Pluto start only in the main process, while the Firebase and AppMetrica setup
        // above runs in every process the app starts.
        if (Runtime.isMainProcess(this)) {
            initYandexMapKit(localSource)
            initPluto()
        }

        initDagger()
        initLogging()

        // Two topics are subscribed: one prefixed with this package name and one plain shared news
        // topic.
        FirebaseMessaging.getInstance().subscribeToTopic("$packageName.news")
        FirebaseMessaging.getInstance().subscribeToTopic("news")

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannels()
        }
    }

    private fun initAppMetrica(localSource: AppConfigLocalSource) {
        FirebaseApp.initializeApp(this)
        FirebaseAnalytics.getInstance(this).setUserProperty("app_id", packageName)
        val key = localSource.getAppConfig().appmetricaKey
        // A null or empty key skips AppMetrica activation and the app continues without it.
        if (!key.isNullOrEmpty()) {
            val configuration = AppMetricaConfig.newConfigBuilder(key).build()
            AppMetrica.activate(this, configuration)
        }
    }

    private fun initDagger() {
        DaggerAppComponent.builder()
            .application(this)
            .build()
            .inject(this)
    }

    private fun initPluto() {
        Pluto.initialize(this)
        Pluto.setANRListener(AnrListener())
    }

    private fun initLogging() {
        // An empty consumer becomes RxJava's global error handler, so errors no subscriber can
        // receive are dropped instead of reaching the default handler.
        RxJavaPlugins.setErrorHandler(Functions.emptyConsumer())
    }

    private fun initYandexMapKit(localSource: AppConfigLocalSource) {
        val key = localSource.getAppConfig().yandexMapKey
        // Only null skips MapKit; an empty key is still passed to setApiKey.
        if (key != null) {
            MapKitFactory.setApiKey(key)
            MapKitFactory.initialize(this)
        }
    }

    /**
     * The NewApi lint check is suppressed because the only caller runs this on SDK 26 (O) or
     * later.
     */
    @SuppressLint("NewApi")
    private fun createNotificationChannels() {
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        var id = getString(R.string.notification_channel_id)
        var name = getString(R.string.notification_channel_name)
        val blueChannel = NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH)
        blueChannel.enableLights(true)
        blueChannel.lightColor = Color.BLUE
        blueChannel.enableVibration(true)
        manager.createNotificationChannel(blueChannel)

        id = getString(R.string.notification_app_update_channel_id)
        name = getString(R.string.notification_app_update_channel_name)
        val appUpdateChannel = NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH)

        manager.createNotificationChannel(appUpdateChannel)
    }
}
