/*
 * Wraps runtime-permission and location-settings checks for one activity. Permission calls go
 * through an RxPermissions instance bound to that activity, and each returns a Single holding one
 * combined Boolean. checkLocationSettings asks the Play services settings client and may start its
 * resolution dialog. PermissionRequester decides when these are called.
 */
package permission

import android.content.IntentSender
import androidx.fragment.app.FragmentActivity
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.subjects.PublishSubject

class PermissionService(
    private val activity: FragmentActivity
) {
    companion object {
        private val LOCATION_PERMISSIONS = arrayOf(
            android.Manifest.permission.ACCESS_FINE_LOCATION,
            android.Manifest.permission.ACCESS_COARSE_LOCATION
        )

        private val BLUETOOTH_PERMISSIONS = arrayOf(
            android.Manifest.permission.BLUETOOTH_SCAN,
            android.Manifest.permission.BLUETOOTH_CONNECT
        )

        private val NOTIFICATION_PERMISSIONS = arrayOf(
            android.Manifest.permission.POST_NOTIFICATIONS
        )

        val bluetoothPermissions: Array<String>
            get() = BLUETOOTH_PERMISSIONS

        val locationPermissions: Array<String>
            get() = LOCATION_PERMISSIONS

        val notificationPermissions: Array<String>
            get() = NOTIFICATION_PERMISSIONS
    }

    private val rxPermissions = RxPermissions(activity)

    private fun isGranted(permission: String): Boolean {
        return rxPermissions.isGranted(permission)
    }

    fun shouldShowRationale(vararg permissions: String): Single<Boolean> {
        // first(false) yields false if the stream ends without emitting.
        return rxPermissions.shouldShowRequestPermissionRationale(
            activity,
            *permissions
        ).first(false)
    }

    /**
     * Emits once per settings check and never completes. The outcome of the resolution dialog
     * arrives in the activity result under requestCode, not here.
     */
    fun checkLocationSettings(requestCode: Int): Observable<Boolean> {
        val subject = PublishSubject.create<Boolean>()

        // Intervals are in milliseconds: updates every 10 s, and no more often than every 5 s.
        val locationRequest = LocationRequest.create()
            .setInterval(10000)
            .setFastestInterval(5000)
            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)

        val builder = LocationSettingsRequest.Builder()
            .addLocationRequest(locationRequest)

        val result = LocationServices.getSettingsClient(activity)
            .checkLocationSettings(builder.build())

        result.addOnSuccessListener {
            // A PublishSubject keeps no value, so only observers subscribed when the task
            // completes receive this result.
            subject.onNext(true)
        }

        // false is emitted before any resolution is tried. If the dialog cannot be launched, the
        // error is dropped and nothing more is emitted.
        result.addOnFailureListener { e ->
            subject.onNext(false)

            if (e is ResolvableApiException) {
                try {
                    e.startResolutionForResult(activity, requestCode)
                } catch (sendEx: IntentSender.SendIntentException) {}
            }
        }

        return subject
    }

    fun hasPermissions(vararg permissions: String): Single<Boolean> {
        return Single.just(permissions).map {
            // Grant state is read at subscription time. The result is true only if every
            // permission is granted, and true for an empty list. For example, fine granted and
            // coarse not granted gives false.
            permissions.fold(true, { result, permission -> result && isGranted(permission) })
        }
    }

    fun requestPermissions(vararg permissions: String): Single<Boolean> {
        // RxPermissions emits one combined result that is true only when every permission was
        // granted. first(false) turns an empty stream into false.
        return rxPermissions.request(*permissions)
            .first(false)
    }
}
