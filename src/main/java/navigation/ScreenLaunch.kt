package navigation

import app.screen.Screen

/**
 * A request to open a screen; with a request code it is opened for a result.
 */
data class ScreenLaunch(val screen: Screen<*>, val requestCode: Int? = null)
