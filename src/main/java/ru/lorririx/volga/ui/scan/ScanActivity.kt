/*
 * Runs a barcode scan screen around a BarcodeCapture fragment and forwards each decoded value to
 * the presenter. A value passed in the launch extra "extra_url" is forwarded straight away from
 * onCreate. Tap-to-focus runs from the fragment view's touch listener through focusOnTouch,
 * applyFocusArea and computeFocusRect. The previewReady and focusing flags gate it: previewReady
 * turns on 1 s after onResume and off in onStop, and focusing stays set while an autofocus request
 * is pending. The options menu toggles the flash.
 */
package ru.lorririx.volga.ui.scan

import android.graphics.Rect
import android.hardware.Camera
import android.os.Bundle
import android.util.SparseArray
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View

import androidx.appcompat.widget.Toolbar

import com.google.android.gms.samples.vision.barcodereader.BarcodeCapture
import com.google.android.gms.samples.vision.barcodereader.BarcodeGraphic
import com.google.android.gms.samples.vision.barcodereader.ui.camera.CameraSourcePreview
import com.google.android.gms.vision.barcode.Barcode

import javax.inject.Inject


import mvp.BaseMvpActivity

import ru.datapax.mosobl.R

import xyz.belvi.mobilevisionbarcodescanner.BarcodeRetriever

class ScanActivity : BaseMvpActivity<ScanPresenter>(), BarcodeRetriever {

    /**
     * Method injection fills the nullable presenter, so findPresenter can return null before
     * injection, and every caller uses ?. on it.
     */
    @Inject
    fun setPresenter(presenter: ScanPresenter) {
        this.presenter = presenter
    }
    private var presenter: ScanPresenter? = null

    private lateinit var barcodeCapture: BarcodeCapture
    private var cameraPreview: CameraSourcePreview? = null
    /**
     * Starts false and is flipped locally on each menu tap; it is never read back from the camera.
     */
    private var flashOn: Boolean = false
    private var previewReady = false
    /**
     * Set while an autoFocus request is pending so later taps are dropped until the callback,
     * onResume or a caught exception clears it.
     */
    private var focusing = false

    private val autoFocusCallback = object : Camera.AutoFocusCallback {
        // Clears the flag whether or not focusing succeeded, so a failed focus never blocks later
        // taps.
        override fun onAutoFocus(success: Boolean, camera: Camera?) {
            focusing = false
        }
    }

    companion object ArgsFactory {
        /**
         * A null uri is stored as null, and handleExtraUrl then ignores it.
         */
        fun buildArgs(uri: String?): Bundle {
            val args = Bundle()
            args.putString("extra_url", uri)
            return args
        }
    }

    // Maps a touch point on the preview to the camera's -1000..1000 focus coordinate space.
    private fun computeFocusRect(eventX: Float, eventY: Float): Rect {
        // Without a preview view the result is an empty Rect at 0,0.
        val preview = cameraPreview ?: return Rect()

        // On a 1080 px wide preview, a tap at x = 540 gives 540 / 1080 * 2000 - 1000 = 0, so left
        // becomes -150.
        val focusX = (eventX / preview.width) * 2000 - 1000
        val focusSize = 300
        val left = centerAndClamp(focusX.toInt(), focusSize)
        val top = centerAndClamp((eventY / preview.height * 2000 - 1000).toInt(), focusSize)

        return Rect(left, top, left + focusSize, top + focusSize)
    }

    // Shifts the area so it is centered on the value and stays within -1000..1000.
    private fun centerAndClamp(value: Int, focusSize: Int): Int {
        val absValue = Math.abs(value)

        // A value of 0 gives left -150, so the area is -150..150. A value of -950 gives -1000,
        // so the area is -1000..-700.
        return if (absValue + focusSize / 2 > 1000) {
            // A value of 950 pins the area to the right edge: left 700, giving 700..1000.
            if (value > 0) 1000 - focusSize else -1000
        } else {
            value - focusSize / 2
        }
    }

    private fun applyFocusArea(camera: Camera, event: MotionEvent) {
        val params = camera.parameters
        // A focus area is set only when auto mode exists and the camera accepts at least one area;
        // otherwise autoFocus runs with the camera's current settings.
        if (params.supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO) &&
                params.maxNumFocusAreas > 0) {

            val focusRect = computeFocusRect(event.x, event.y)
            params.focusMode = Camera.Parameters.FOCUS_MODE_AUTO
            val focusAreas = ArrayList<Camera.Area>()
            // The area weight must lie in 1..1000; there is only one area, so its weight does not
            // rank it against others.
            focusAreas.add(Camera.Area(focusRect, 800))

            params.focusAreas = focusAreas
            // The parameters are written back before autoFocus so that the request uses the new
            // area.
            camera.parameters = params
            camera.autoFocus(autoFocusCallback)
        } else {
            camera.autoFocus(autoFocusCallback)
        }
    }

    private fun focusOnTouch(event: MotionEvent) {
        if (isFinishing || !previewReady || focusing) {
            return
        }
        try {
            // A null camera returns before focusing is set, so no flag is left stuck.
            val camera = barcodeCapture.retrieveCamera() ?: return
            // Set before the camera calls so that a throw in applyFocusArea reaches the catch,
            // which clears it again.
            focusing = true
            applyFocusArea(camera, event)
        } catch (e: Exception) {
            focusing = false
            Log.e("ScanActivity", e.message, e)
        }
    }

    private fun setupTouchListener() {
        barcodeCapture.view?.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                if (event.action == MotionEvent.ACTION_DOWN) {
                    focusOnTouch(event)
                }
                // Returns true for every event, so the view consumes all touches, not only
                // ACTION_DOWN.
                return true
            }
        })
    }

    private fun deliverResult(code: String?) {
        // Capture is paused before the code is handed on; resumeScanning restarts it.
        barcodeCapture.pause()
        findPresenter()?.onCodeScanned(code)
    }

    private fun toggleFlash() {
        flashOn = !flashOn
        barcodeCapture.setShowFlash(flashOn)
        barcodeCapture.refresh(true)
    }

    private fun handleExtraUrl() {
        // The key must match the one written by buildArgs. When present, the value is
        // delivered at once instead of waiting for a scan.
        val uri = intent.getStringExtra("extra_url")
        // With no extra, nothing is delivered and the screen waits for a scan.
        uri?.let {
            deliverResult(it)
        }
    }

    /**
     * Multiple and bitmap results are ignored; only onRetrieved forwards a code.
     */
    override fun onRetrievedMultiple(closetToClick: Barcode, barcodeGraphics: MutableList<BarcodeGraphic>) {}

    override fun onBitmapScanned(sparseArray: SparseArray<Barcode>) {}

    override fun resumeScanning() {
        barcodeCapture.resume()
    }

    override fun findPresenter() = presenter

    /**
     * Denied camera permission is reported to the presenter as a failed scan.
     */
    override fun onPermissionRequestDenied() {
        findPresenter()?.onScanFailed()
    }

    override fun onRetrievedFailed(raw: String?) {}

    override fun finish() {
        barcodeCapture.stopScanning()
        super.finish()
    }

    override fun onRetrieved(barcode: Barcode?) {
        // A null barcode is forwarded as a null code.
        deliverResult(barcode?.displayValue)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.scan_activity)

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)

        // The layout must hold a BarcodeCapture under R.id.barcode, or the cast throws.
        barcodeCapture = supportFragmentManager.findFragmentById(R.id.barcode) as BarcodeCapture
        barcodeCapture.setRetrieval(this)

        // Stays null if the view is missing or is of another type, and then computeFocusRect
        // returns an empty Rect.
        cameraPreview = barcodeCapture.view?.findViewById<View>(R.id.preview) as? CameraSourcePreview

        barcodeCapture.view?.post { cameraPreview?.requestLayout() }
        setupTouchListener()
        // Runs last because deliverResult uses barcodeCapture, which must already be assigned.
        handleExtraUrl()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_scan, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_flash -> {
                toggleFlash()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onResume() {
        super.onResume()

        // Clears a flag left set by a focus callback that never arrived before the pause.
        focusing = false

        barcodeCapture.view?.postDelayed(object : Runnable {
            override fun run() {
                previewReady = true
            }
        }, 1000L)
    }

    override fun onStop() {
        super.onStop()
        // Taps after onStop are ignored until the next onResume delay has passed.
        previewReady = false
    }

}
