/*
 * A full-screen WebView built in code, with no layout file. onCreate sets the title and loads the
 * url, both read from the extras that buildArgs writes. The other keys carry a toolbar flag and
 * optional success and fail strings with their screens.
 */
package ru.lorririx.volga.ui.webview

import android.os.Bundle
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import app.screen.Screen

/**
 * Shows the page at the url. The success/fail keys and screens ride along in the extras.
 */
class WebViewActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        setContentView(webView)
        // 0 is both the default in buildArgs and the fallback of getIntExtra, so only a real
        // resource id is applied.
        intent.getIntExtra(EXTRA_TITLE_ID, 0).takeIf { it != 0 }?.let { setTitle(it) }
        // A missing url leaves the page blank.
        intent.getStringExtra(EXTRA_URL)?.let { webView.loadUrl(it) }
    }

    companion object {
        private const val EXTRA_URL = "extra_url"
        private const val EXTRA_TITLE_ID = "extra_title_id"
        private const val EXTRA_SHOW_TOOLBAR = "extra_show_toolbar"
        private const val EXTRA_SUCCESS = "extra_success"
        private const val EXTRA_SUCCESS_SCREEN = "extra_success_screen"
        private const val EXTRA_FAIL = "extra_fail"
        private const val EXTRA_FAIL_SCREEN = "extra_fail_screen"

        /**
         * Every argument except url has a default; null values are stored as null entries.
         */
        fun buildArgs(
            url: String?,
            titleId: Int = 0,
            showToolbar: Boolean = true,
            success: String? = null,
            successScreen: Screen<*>? = null,
            fail: String? = null,
            failScreen: Screen<*>? = null
        ): Bundle = Bundle().apply {
            putString(EXTRA_URL, url)
            putInt(EXTRA_TITLE_ID, titleId)
            putBoolean(EXTRA_SHOW_TOOLBAR, showToolbar)
            putString(EXTRA_SUCCESS, success)
            putParcelable(EXTRA_SUCCESS_SCREEN, successScreen)
            putString(EXTRA_FAIL, fail)
            putParcelable(EXTRA_FAIL_SCREEN, failScreen)
        }
    }
}
