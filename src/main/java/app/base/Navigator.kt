package app.base

import android.os.Looper
import androidx.lifecycle.MutableLiveData
import app.screen.Screen
import common.MutableLiveEvent
import navigation.ScreenLaunch

/**
 * Navigation requests as events; the screen that observes them (BaseMvpActivity) performs them.
 */
open class Navigator {

    val navigationEvents = MutableLiveEvent<ScreenLaunch>()
    val closeEvents = MutableLiveEvent<Unit>()

    fun navigate(screen: Screen<*>) {
        emit(navigationEvents, ScreenLaunch(screen))
    }

    fun close() {
        emit(closeEvents, Unit)
    }

    /**
     * Set at once on the main thread, so several events keep their order; posted from others.
     */
    protected fun <T> emit(event: MutableLiveData<T>, value: T) {
        if (Looper.myLooper() == Looper.getMainLooper()) event.value = value else event.postValue(value)
    }
}
