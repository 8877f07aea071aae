/*
 * Fetches alerts and deletes accounts through the client API, and keeps server-supplied app
 * settings in preferences, with bundled string resources as the fallback. syncAppConfigs pulls
 * configs from the API and writes each one through AppConfigLocalSource.saveConfig. getAppConfig
 * reads the same keys back, so both paths rely on the shared key constants in the outer companion
 * object.
 */
package app.data

import android.app.Application
import androidx.annotation.StringRes
import io.reactivex.Completable
import io.reactivex.Observable
import ru.lorririx.volga.api.ClientApi
import ru.lorririx.volga.api.request.LoginRequest
import ru.lorririx.volga.model.Alert
import ru.lorririx.volga.model.AppConfig
import ru.datapax.mosobl.R
import app.util.ResourceManager
import javax.inject.Inject

class AccountRepository @Inject constructor(
  private val clientApi: ClientApi,
  private val localSource: AppConfigLocalSource
) {

  fun getAlerts(): Observable<List<Alert>> = clientApi.getAlerts()

  /**
   * ignoreElements drops whatever the API emits and keeps only its completion or error.
   */
  fun deleteAccount(userId: Long): Completable =
    clientApi.deleteAccount(LoginRequest(userId)).ignoreElements()

  /**
   * Every config the API emits is saved. The result completes once the upstream has completed and
   * every save has completed.
   */
  fun syncAppConfigs(): Completable =
    clientApi.getAppConfigs()
      .flatMapCompletable { localSource.saveConfig(it) }

  fun getAppConfig() = localSource.getAppConfig()

  class AppConfigLocalSource @Inject constructor(
    private val prefRepo: PrefsStore,
    private val resources: ResourceManager
  ) {

    fun getAppConfig(): AppConfig =
      AppConfig(
        supportEmail = getPrefOrResource(SUPPORT_EMAIL_PREF, R.string.support_email),
        yandexMapKey = getPrefOrResource(YANDEX_MAPS_KEY_PREF, R.string.yandex_maps_key),
        appmetricaKey = getPrefOrResource(APPMETRICA_KEY_PREF, R.string.yandex_appmetrica_key),
        termsLink = getPrefOrResource(TERMS_LINK_KEY_PREF, R.string.offerta_url),
        termsDeleteLink = getPrefOrResource(TERMS_DELETE_LINK_KEY_PREF, R.string.offerta_delete_acc_url)
      )

    // mergeArray subscribes to all five deferred saves at once. It completes when all five finish
    // and errors on the first failure.
    fun saveConfig(config: AppConfig): Completable {
      return Completable.mergeArray(
        prefRepo.saveString(SUPPORT_EMAIL_PREF, config.supportEmail),
        prefRepo.saveString(YANDEX_MAPS_KEY_PREF, config.yandexMapKey),
        prefRepo.saveString(APPMETRICA_KEY_PREF, config.appmetricaKey),
        prefRepo.saveString(TERMS_LINK_KEY_PREF, config.termsLink),
        prefRepo.saveString(TERMS_DELETE_LINK_KEY_PREF, config.termsDeleteLink)
      )
    }

    // Stored value wins; a blank stored value falls back to the bundled resource.
    private fun getPrefOrResource(key: String, @StringRes resId: Int): String {
      val defaultValue = resources.getString(resId)
      val value  = prefRepo
        .getString(key, defaultValue)
        .trim()
      // Trimmed blanks count as missing. For example, a stored "  " trims to "", so the resource
      // value is returned. An absent key yields the resource value, trimmed.
      return value.ifEmpty { defaultValue }
    }

    // Builds the source without injection, from fresh PrefsStore and ResourceManager instances.
    // PrefsStore opens the same named preferences file, so it sees the same stored values.
    companion object Factory {
      fun create(application: Application): AppConfigLocalSource =
        AppConfigLocalSource(
          PrefsStore(application),
          ResourceManager(application)
        )
    }
  }

  /**
   * Read and write paths share these keys, so renaming one makes earlier saved values unreachable.
   */
  companion object {
    private const val SUPPORT_EMAIL_PREF = "support_email_pref"
    private const val YANDEX_MAPS_KEY_PREF = "yandex_maps_key_pref"
    private const val APPMETRICA_KEY_PREF = "appmetrica_key_pref"
    private const val TERMS_LINK_KEY_PREF = "terms_link_key_pref"
    private const val TERMS_DELETE_LINK_KEY_PREF = "terms_delete_link_key_pref"
  }
}
