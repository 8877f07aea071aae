/*
 * An entry activity with no layout. It starts observing the navigator first and only then asks it
 * to open home and close, so this activity is already observing when the request is made.
 */
package ru.lorririx.volga.ui.splash

import android.os.Bundle
import app.navigation.MainNavigator
import base.BasePresenter
import mvp.BaseMvpActivity
import javax.inject.Inject

/**
 * Launcher: opens the home screen and closes itself.
 */
class SplashActivity : BaseMvpActivity<BasePresenter>() {

    @Inject
    lateinit var navigator: MainNavigator

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        observeNavigator(navigator)
        navigator.openHomeAndClose()
    }
}
