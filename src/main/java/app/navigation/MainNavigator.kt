/*
 * Closes the current screen, or first navigates to a screen built from the factory's intent and
 * then closes.
 */
package app.navigation

import app.base.Navigator
import app.screen.IntentFactory
import app.screen.Screen
import javax.inject.Inject

class MainNavigator @Inject constructor(
    private val intentFactory: IntentFactory
): Navigator() {

    fun closeScreen(){
        close()
    }

    fun openHomeAndClose(){
        navigate(Screen.IntentScreen(intentFactory.createIntent()))
        close()
    }

}
