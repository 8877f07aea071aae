package mvp

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import app.base.Navigator
import base.BasePresenter
import dagger.android.AndroidInjection
import navigation.ScreenLaunch

/**
 * A screen with an injected presenter (or view model) whose events it performs: navigation,
 * close, messages, dialogs and loading. Subclasses hand out the injected instance through
 * getPresenter, getViewModel or findPresenter.
 */
abstract class BaseMvpActivity<P : BasePresenter> : AppCompatActivity() {

    open fun getPresenter(): P? = null

    open fun getViewModel(): P? = null

    open fun findPresenter(): P? = getPresenter() ?: getViewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        findPresenter()?.let { presenter ->
            observeNavigator(presenter)
            presenter.messageEvents.observe(this) { showMessage(it) }
            presenter.dialogEvents.observe(this) { it.dialog.show(supportFragmentManager, it.tag) }
            presenter.loadStartEvents.observe(this) {
                onLoading(it)
                onLoadStart(it)
            }
            presenter.loadFinishEvents.observe(this) {
                onLoaded()
                onLoadFinished()
            }
        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        findPresenter()?.onFirstViewAttach()
    }

    protected fun observeNavigator(navigator: Navigator) {
        navigator.navigationEvents.observe(this) { launchScreen(it) }
        navigator.closeEvents.observe(this) { finish() }
    }

    /**
     * Starts the screen's own intent, or its activity class with its extras. A root screen clears
     * the task, a new-task screen starts one.
     */
    open fun launchScreen(screenLaunch: ScreenLaunch) {
        val screen = screenLaunch.screen
        val intent = screen.intent?.let { Intent(it) }
            ?: screen.activityClass?.let { Intent(this, it) }?.apply { screen.extras?.let { putExtras(it) } }
            ?: return
        if (screen.isRoot) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        if (screen.isNewTask) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val requestCode = screenLaunch.requestCode
        if (requestCode != null) startActivityForResult(intent, requestCode) else startActivity(intent)
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        findPresenter()?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        findPresenter()?.onDestroy()
        super.onDestroy()
    }

    /** A message ends the handling of a scanned code, so scanning resumes after it. */
    private fun showMessage(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
        resumeScanning()
    }

    open fun onLoading(requestCode: Int) {}

    open fun onLoaded() {}

    open fun onLoadStart(loadId: Int) {}

    open fun onLoadFinished() {}

    open fun resumeScanning() {}
}
