/*
 * A home screen that builds one button per entry in screens, in list order, and each button
 * launches its Screen through launchScreen. On a fresh start, though not on a restore, a Screen
 * passed under EXTRA_RETURN_SCREEN is launched at once. So opening home with buildArgs(screen)
 * continues straight on to that screen.
 */
package ru.lorririx.volga.ui.root

import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import app.screen.Screen
import base.BasePresenter
import mvp.BaseMvpActivity
import navigation.ScreenLaunch
import ru.datapax.mosobl.R

/**
 * Home: a button per main screen. A return screen given in the extras is opened on a fresh start.
 */
class RootActivity : BaseMvpActivity<BasePresenter>() {

    /**
     * Each entry pairs a label resource with its target; the order here is the order of the
     * buttons.
     */
    private val screens = listOf(
        R.string.screen_scan to Screen.ScanScreen(),
        R.string.screen_maps to Screen.MapsScreen,
        R.string.screen_cards to Screen.ChooseCardScreen,
        R.string.screen_history to Screen.HistoryScreen,
        R.string.screen_blind_routes to Screen.BlindRoutesListScreen,
        R.string.screen_news to Screen.NewsScreen,
        R.string.screen_tariffs to Screen.TariffsScreen,
        R.string.screen_tutorial to Screen.TutorialScreen(true),
        R.string.screen_auth to Screen.AuthScreen(),
        R.string.screen_settings to Screen.SettingsScreen
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.root_activity)
        val container = findViewById<LinearLayout>(R.id.screens)
        screens.forEach { (label, screen) ->
            container.addView(Button(this).apply {
                setText(label)
                setOnClickListener { launchScreen(ScreenLaunch(screen)) }
            })
        }
        // The intent still holds the extra when the activity is recreated, for example on
        // rotation. Checking for saved state keeps the return screen from being launched a second
        // time.
        if (savedInstanceState == null) {
            intent.getParcelableExtra<Screen<*>>(EXTRA_RETURN_SCREEN)?.let { launchScreen(ScreenLaunch(it)) }
        }
    }

    companion object {
        private const val EXTRA_RETURN_SCREEN = "extra_return_screen"

        fun buildArgs(returnScreen: Screen<*>?): Bundle =
            Bundle().apply { putParcelable(EXTRA_RETURN_SCREEN, returnScreen) }
    }
}
