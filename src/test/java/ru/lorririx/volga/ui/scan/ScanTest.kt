/*
 * Tests the scan screen: opening with a code, rejected codes and permission denial, flash and
 * tap-to-focus, and how the frame overlay is drawn. The screen starts with
 * Screen.ScanScreen(code); a code passed in is handled as if it had been scanned. The camera comes
 * from the BarcodeCapture fragment, which gives no barcodes. The tests reach Robolectric's shadow
 * camera through retrieveCamera and drive taps and autofocus callbacks themselves.
 */
package ru.lorririx.volga.ui.scan

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.hardware.Camera
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import app.screen.Screen
import com.google.android.gms.samples.vision.barcodereader.BarcodeCapture
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import ru.datapax.mosobl.R
import ru.lorririx.volga.TestSupport
import ru.lorririx.volga.startScreen
import java.time.Duration

/**
 * android.hardware.Camera and its parameters are deprecated APIs.
 */
@Suppress("DEPRECATION")
@RunWith(RobolectricTestRunner::class)
class ScanTest {
    private fun scan(code: String?) = startScreen(Screen.ScanScreen(code))

    // A scanned code (a link ending with the QR id) finds the vehicle, loads its rides and opens the ride screen
    @Test fun codeOpensRide() {
        TestSupport.signIn(TestSupport.component())
        // The QR id is the last path segment of the link.
        val a = scan("https://example.ru/qr/VLG-101")
        // Vehicle lookup and ride loading are asynchronous, so the test waits for the next
        // activity.
        TestSupport.idleUntil { shadowOf(a).peekNextStartedActivity() != null }
        val ride = Screen.RideScreen("qr")
        val i = shadowOf(a).nextStartedActivity
        // Bundle does not override equals, so the class names and extras are compared as strings.
        assertEquals(ride.activityClass!!.name to ride.extras.toString(), i.component!!.className to i.extras.toString())
        assertTrue(a.isFinishing)
    }

    // Error paths: an unknown code shows the server's message, a link without an id is rejected (screen stays); no camera permission closes
    @Test fun rejectedCodes() {
        TestSupport.signIn(TestSupport.component())
        // An unknown id gets the server's not-found message. A link with an empty last segment is
        // rejected with the app's own string.
        for (code in listOf("VLG-404", "https://example.ru/qr/")) {
            // Resetting lets the wait below see only this round's toast.
            ShadowToast.reset()
            val a = scan(code)
            TestSupport.idleUntil { ShadowToast.getLatestToast() != null }
            val text = ShadowToast.getTextOfLatestToast()
            assertTrue(text, if (code.endsWith("/")) text == a.getString(R.string.scan_code_rejected) else "QR-код не найден" == text)
            assertNull(shadowOf(a).nextStartedActivity)
            assertFalse(a.isFinishing)
        }
        val denied = scan(null)
        // Calls the BarcodeRetriever callback directly, as if the user had denied camera access.
        denied.onPermissionRequestDenied()
        TestSupport.idleUntil { denied.isFinishing }
        assertEquals(denied.getString(R.string.scan_failed) to true, ShadowToast.getTextOfLatestToast() to denied.isFinishing)
    }

    // Rules: the flash item toggles the torch; a tap focuses on an area inside the camera's -1000..1000 range
    @Test fun flashAndFocus() {
        val a = scan(null)
        val capture = a.supportFragmentManager.findFragmentById(R.id.barcode) as BarcodeCapture
        // The camera is open only while the fragment is resumed, and the activity here is resumed.
        val camera = capture.retrieveCamera()!!
        // The shadow parameters are set to offer auto focus and one focus area before the flash
        // and focus checks.
        camera.parameters = camera.parameters.also { shadowOf(it).setSupportedFocusModes("auto"); shadowOf(it).setMaxNumFocusAreas(1) }
        assertTrue(shadowOf(a).clickMenuItem(R.id.action_flash))
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.parameters.flashMode)
        shadowOf(a).clickMenuItem(R.id.action_flash)
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.parameters.flashMode)
        // Lets delayed main-looper work run before the taps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val v = capture.requireView()
        // Taps at two corners, the centre and a point near the top-right edge.
        for ((fx, fy) in listOf(0f to 0f, 0.5f to 0.5f, 1f to 1f, 0.98f to 0.02f)) {
            val t = SystemClock.uptimeMillis()
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fx * v.width, fy * v.height, 0))
            assertTrue(shadowOf(camera).hasRequestedAutoFocus())
            val r = camera.parameters.focusAreas.single().rect
            // Maps a view fraction onto the camera's -1000..1000 range. For 0.98, 0.02 this gives
            // 960, -960, so the 300-wide area must be clamped, for example to 700..1000, and still
            // contain the point.
            val x = (fx * 2000 - 1000).toInt()
            val y = (fy * 2000 - 1000).toInt()
            assertTrue("$fx,$fy $r", r.left >= -1000 && r.top >= -1000 && r.right <= 1000 && r.bottom <= 1000 && r.width() == 300)
            assertTrue("$fx,$fy $r", x in r.left..r.right && y in r.top..r.bottom)
            // Completes the pending autofocus before the next tap.
            shadowOf(camera).invokeAutoFocusCallback(true, camera)
        }
    }

    // The frame darkens the view and clears a centred rounded square inset by 20 dp
    @Test fun frameOverlay() {
        val v = ScanFrameView(TestSupport.app, Robolectric.buildAttributeSet().build())
        // In a 300 by 500 view the square side is 300, centred vertically, so from y = 100 to y =
        // 400 before the inset.
        v.layout(0, 0, 300, 500)
        val drawn = mutableListOf<Pair<RectF, Paint>>()
        // This canvas records only the two draw calls, copying each rect in case the view reuses
        // the object.
        v.draw(object : Canvas() {
            override fun drawRect(rect: RectF, paint: Paint) { drawn += RectF(rect) to paint }
            override fun drawRoundRect(rect: RectF, rx: Float, ry: Float, paint: Paint) { drawn += RectF(rect) to paint }
        })
        // ext is 20 dp in pixels. At density 1 it is 20, giving the expected rect (20, 120, 280,
        // 380).
        val ext = 20 * TestSupport.app.resources.displayMetrics.density
        assertEquals(listOf(RectF(0f, 0f, 300f, 500f), RectF(ext, 250 - 150 + ext, 300 - ext, 250 + 150 - ext)), drawn.map { it.first })
        assertEquals(TestSupport.app.getColor(R.color.black_80), drawn[0].second.color)
        assertEquals(Color.TRANSPARENT, drawn[1].second.color)
        // The hole is cleared by painting transparent with a PorterDuff transfer mode over the
        // dark layer.
        assertTrue(drawn[1].second.xfermode is PorterDuffXfermode)
    }
}
