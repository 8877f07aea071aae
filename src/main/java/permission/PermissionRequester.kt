/*
 * Decides whether to ask for a set of permissions and reports the outcome as a PermissionResult.
 * Both public entry points first check whether every permission is already granted and fall back
 * to an ask flow only when one is missing. The ask flow combines the rationale check with a stored
 * flag for that permission set. The flag is written before the system dialog opens, so a later
 * call with no rationale due yields SETTINGS instead of asking.
 */
package permission

import android.text.TextUtils
import io.reactivex.Single
import app.data.PrefsStore
import javax.inject.Inject

class PermissionRequester @Inject constructor(
    private val prefRepo: PrefsStore
) {
    private fun createAskFlow(
        permissions: Array<String>,
        svc: PermissionService
    ): Single<PermissionResult> {
        // Asking again only makes sense while a rationale is due or nothing was asked yet;
        // otherwise the user has to grant the permissions in the settings.
        return Single.zip(
            svc.shouldShowRationale(*permissions),
            prefRepo.observeBoolean(getPrefKey(permissions)),
            { shouldShow, alreadyAsked -> shouldShow || !alreadyAsked }
        ).flatMap { canAsk ->
            if (canAsk) requestAndRecord(permissions, svc)
            else Single.just(PermissionResult.SETTINGS)
        }
    }

    private fun getFirstAskKey(permissions: Array<String>): String {
        // The key is the permission names joined with no separator, so [A, B] gives
        // "pref_first_AB". Order matters: [B, A] is tracked under a separate key.
        return "pref_first_" + TextUtils.join("", permissions)
    }

    private fun getPrefKey(permissions: Array<String>): String {
        return "pref_" + TextUtils.join("", permissions)
    }

    private fun hasPermissionsOr(
        permissions: Array<String>,
        svc: PermissionService,
        fallbackFlow: Single<PermissionResult>
    ): Single<PermissionResult> {
        // The check runs at subscription time, and the fallback is subscribed only when some
        // permission is missing.
        return svc.hasPermissions(*permissions).flatMap {
            if (it) Single.just(PermissionResult.GRANTED_ALREADY) else fallbackFlow
        }
    }

    private fun requestAndRecord(
        permissions: Array<String>,
        svc: PermissionService
    ): Single<PermissionResult> {
        return prefRepo
            .saveBoolean(getPrefKey(permissions), true)
            .andThen(svc.requestPermissions(*permissions))
            .map { granted ->
                if (granted) PermissionResult.GRANTED_NEW else PermissionResult.DENIED
            }
    }

    fun requestPermissions(
        permissions: Array<String>,
        service: PermissionService
    ): Single<PermissionResult> {
        return hasPermissionsOr(permissions, service, createAskFlow(permissions, service))
    }

    fun requestPermissionsOnce(
        permissions: Array<String>,
        service: PermissionService
    ): Single<PermissionResult> {
        val firstAskKey = getFirstAskKey(permissions)

        // After the first attempt a missing permission is reported as denied without asking again.
        return hasPermissionsOr(permissions, service, prefRepo.observeBoolean(firstAskKey).flatMap { alreadyAsked ->
            if (alreadyAsked)
                // Reached on every call after the first whose permissions were missing, even if
                // the system could still show the dialog.
                Single.just(PermissionResult.DENIED)
            else
                prefRepo.saveBoolean(firstAskKey, true).andThen(createAskFlow(permissions, service))
        })
    }
}
