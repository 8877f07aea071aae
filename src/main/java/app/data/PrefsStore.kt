/*
 * Wraps one private SharedPreferences file in Rx methods and plain getters and setters. The
 * observe and save variants are deferred, so the read or write happens on subscription rather than
 * at call time. Nothing runs without a subscriber. Most writes use apply, which persists to disk
 * asynchronously. clearAll and setString use commit, which writes synchronously on the calling
 * thread.
 */
package app.data

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import io.reactivex.Completable
import io.reactivex.Single
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class PrefsStore @Inject constructor(private val context: Application) {

  /**
   * The getter looks up the file by name on each access. Android caches the instance for that
   * name.
   */
  private val preferences: SharedPreferences
    get() = context.getSharedPreferences(STORAGE_NAME, Context.MODE_PRIVATE)

  // Removes every stored value and commits the edit.
  fun clearAll(): Completable = Completable.defer {
    // commit runs synchronously before the completion signal, on whatever thread subscribes.
    preferences
        .edit()
        .clear()
        .commit()
    Completable.complete()
  }

  fun observeBoolean(key: String, def: Boolean = false): Single<Boolean> =
      Single.defer { Single.just(preferences.getBoolean(key, def)) }

  fun observeInt(key: String, def: Int): Single<Int> =
    Single.defer { Single.just(preferences.getInt(key, def)) }

  fun getInt(key: String, def: Int): Int = preferences.getInt(key, def)

  fun observeLong(key: String): Single<Long> =
    Single.defer { Single.just(preferences.getLong(key, 0)) }

  fun getLong(key: String, def: Long): Long = preferences.getLong(key, def)


  /**
   * Both a missing key and a stored null give "".
   */
  fun observeString(key: String): Single<String> =
    Single.defer { Single.just(preferences.getString(key, "") ?: "") }

  /**
   * Both a missing key and a null result give an empty set.
   */
  fun observeStringSet(key: String): Single<Set<String>> =
    Single.defer { Single.just(preferences.getStringSet(key, emptySet()) ?: emptySet()) }

  /**
   * The elvis covers a null stored under the key.
   */
  fun getString(key: String, defaultValue: String): String =
    preferences.getString(key, defaultValue) ?: defaultValue


  fun saveInt(key: String, value: Int): Completable =
    Completable.defer {
      preferences.edit().putInt(key, value).apply()
      Completable.complete()
    }

  fun saveLong(key: String, value: Long): Completable =
    Completable.defer {
      preferences.edit().putLong(key, value).apply()
      Completable.complete()
    }


  /**
   * Android treats a null value passed to putString as removing the key. A later getString then
   * returns its default.
   */
  fun saveString(key: String, value: String?): Completable =
    Completable.defer {
      preferences.edit().putString(key, value).apply()
      Completable.complete()
    }

  fun saveStringSet(key: String, value: Set<String>): Completable =
    Completable.defer {
      preferences.edit().putStringSet(key, value).apply()
      Completable.complete()
    }

  fun saveBoolean(key: String, value: Boolean): Completable =
    Completable.defer {
      preferences.edit().putBoolean(key, value).apply()
      Completable.complete()
    }

  fun setLong(key: String, value: Long) {
    preferences
        .edit()
        .putLong(key, value)
        .apply()
  }

  /**
   * Unlike setLong, this blocks until the value is written.
   */
  fun setString(key: String, value: String) {
    preferences
        .edit()
        .putString(key, value)
        .commit()
  }

  companion object {
    private const val STORAGE_NAME = "default_storage"
  }
}
