// Stand-in for the RxPermissions library (not served): the calls the app makes, on the platform's
// permission API; a request's answer comes back through a headless Fragment.
package com.tbruyelle.rxpermissions2

import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.PublishSubject

class RxPermissions(private val activity: FragmentActivity) {

    fun isGranted(permission: String): Boolean =
        ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED

    // true when every permission not yet granted is due a rationale.
    fun shouldShowRequestPermissionRationale(activity: Activity, vararg permissions: String): Observable<Boolean> =
        Observable.fromCallable {
            permissions.all { isGranted(it) || ActivityCompat.shouldShowRequestPermissionRationale(activity, it) }
        }

    // Emits true when all permissions are granted, asking the user for the missing ones.
    fun request(vararg permissions: String): Observable<Boolean> =
        Observable.defer {
            if (permissions.all { isGranted(it) }) Observable.just(true)
            else requestFragment().request(permissions.filterNot { isGranted(it) }.toTypedArray())
        }.subscribeOn(AndroidSchedulers.mainThread())

    private fun requestFragment(): RequestFragment {
        val fm = activity.supportFragmentManager
        return fm.findFragmentByTag(TAG) as? RequestFragment
            ?: RequestFragment().also { fm.beginTransaction().add(it, TAG).commitNow() }
    }

    class RequestFragment : Fragment() {
        private val pending = HashMap<Int, PublishSubject<Boolean>>()
        private var nextCode = 1

        fun request(permissions: Array<String>): Observable<Boolean> {
            val subject = PublishSubject.create<Boolean>()
            val code = nextCode++
            pending[code] = subject
            @Suppress("DEPRECATION")
            requestPermissions(permissions, code)
            return subject
        }

        @Suppress("OVERRIDE_DEPRECATION")
        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
            val subject = pending.remove(requestCode) ?: return
            subject.onNext(grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED })
            subject.onComplete()
        }
    }

    private companion object {
        const val TAG = "RxPermissions"
    }
}
