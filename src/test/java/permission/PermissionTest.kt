/*
 * Tests runtime permission handling with a real TutorialActivity under Robolectric and answers the
 * system permission dialog by hand. The helper ask subscribes a request off the main thread and
 * pumps the main looper until the request ends or the activity's shadow records a new permission
 * request. It then grants or denies that request through onRequestPermissionsResult. JUnit builds
 * a new instance for each test method, so the activity, service and array fields are fresh in
 * every test.
 */
package permission

import android.Manifest
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.lorririx.volga.TestSupport
import ru.lorririx.volga.ui.tutorial.TutorialActivity

@RunWith(RobolectricTestRunner::class)
class PermissionTest {
    /**
     * setup() takes the activity through to resumed. ask reads lastRequestedPermission from its
     * shadow to spot each dialog.
     */
    private val a = Robolectric.buildActivity(TutorialActivity::class.java).setup().get()
    /**
     * The service is built on the same activity whose shadow ask watches. Requests made through it
     * are expected to appear there.
     */
    private val service = PermissionService(a)
    private val cam = arrayOf(Manifest.permission.CAMERA)

    // Runs the request; when the system dialog is shown, answers it (granted or not); a null answer expects no dialog
    private fun ask(request: Single<PermissionResult>, grant: Boolean?): PermissionResult {
        // The previous request object is kept so that the identity check below can tell a new
        // dialog from the old one, even when both ask for the same permissions.
        val before = shadowOf(a).lastRequestedPermission
        // The request runs on the io scheduler because the test thread has to stay free to idle
        // the main looper.
        val t = request.subscribeOn(Schedulers.io()).test()
        // There are two exits. Termination means the request finished without a dialog, for
        // example when the permission was already granted. A changed lastRequestedPermission means
        // a dialog is waiting.
        TestSupport.idleUntil { t.isTerminated || shadowOf(a).lastRequestedPermission !== before }
        val dialog = shadowOf(a).lastRequestedPermission
        if (grant == null) assertSame(before, dialog) else {
            // The grant is made on the application shadow first, so later permission checks see
            // the permission as held. A denial leaves that state unchanged.
            if (grant) shadowOf(a.application).grantPermissions(*dialog.requestedPermissions)
            // The array has one result per requested permission: 0 is PERMISSION_GRANTED and -1 is
            // PERMISSION_DENIED.
            a.onRequestPermissionsResult(dialog.requestCode, dialog.requestedPermissions, IntArray(dialog.requestedPermissions.size) { if (grant) 0 else -1 })
            TestSupport.idleUntil { t.isTerminated }
        }
        // single() fails when the request emitted no result or more than one.
        return t.assertNoErrors().values().single()
    }

    // A missing permission is asked for and granted
    @Test fun request() {
        val r = TestSupport.component().permissionRequester()
        // On the first request a dialog is shown and granted, so the result is GRANTED_NEW. After
        // that the permission is held, so the next request shows no dialog.
        assertEquals(PermissionResult.GRANTED_NEW, ask(r.requestPermissions(PermissionService.locationPermissions, service), true))
        assertEquals(PermissionResult.GRANTED_ALREADY, ask(r.requestPermissions(PermissionService.locationPermissions, service), null))
    }

    // Rule: denied once -> settings, unless a rationale is due; request-once asks a single time
    @Test fun denialRules() {
        val r = TestSupport.component().permissionRequester()
        assertEquals(PermissionResult.DENIED, ask(r.requestPermissions(cam, service), false))
        // After one denial, with no rationale due, no dialog is shown and the result is SETTINGS.
        assertEquals(PermissionResult.SETTINGS, ask(r.requestPermissions(cam, service), null))
        // Once the rationale flag is set, the dialog is shown again and a denial is reported as
        // plain DENIED.
        shadowOf(a.packageManager).setShouldShowRequestPermissionRationale(cam[0], true)
        assertEquals(PermissionResult.DENIED, ask(r.requestPermissions(cam, service), false))
        val bt = PermissionService.bluetoothPermissions
        assertEquals(PermissionResult.DENIED, ask(r.requestPermissionsOnce(bt, service), false))
        // The second requestPermissionsOnce shows no dialog and still reports DENIED, not
        // SETTINGS.
        assertEquals(PermissionResult.DENIED, ask(r.requestPermissionsOnce(bt, service), null))
    }

    // The location settings check emits its result (false: the host has no location services)
    @Test fun locationSettings() {
        val t = service.checkLocationSettings(7).test()
        // The test waits for a value rather than for termination, so it does not depend on the
        // stream completing.
        TestSupport.idleUntil { t.valueCount() > 0 }
        assertEquals(listOf(false), t.values())
    }
}
