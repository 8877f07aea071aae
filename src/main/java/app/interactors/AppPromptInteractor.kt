/*
 * Decides when the rate-app and update prompts are due, picks the next unseen alert, and reads or
 * writes boolean settings. Due times are stored as absolute epoch milliseconds. shouldShowRateApp,
 * postponeRateApp and dismissRateApp all overwrite one timestamp through scheduleRateAppShow.
 * getNextAlert and dismissAlert share the stored set of shown alert ids. The timestamp checks run
 * synchronously on the caller's thread.
 */
package app.interactors

import app.data.AccountRepository
import app.data.PrefsStore
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.MaybeSource
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import ru.lorririx.volga.model.Alert
import ru.lorririx.volga.model.AppConfig
import javax.inject.Inject
import kotlin.random.Random

class AppPromptInteractor @Inject constructor(
		private val authInteractor: AuthInteractor,
		private val prefRepo: PrefsStore,
		private val configRepo: AccountRepository
) {


	/**
	 * Resolves the signed-in user first, then deletes the account for that user's id.
	 */
	fun deleteCurrentUser(): Completable =
			authInteractor
					.currentUser()
					.flatMapCompletable { user ->
						configRepo.deleteAccount(user.userId)
					}
					.subscribeOn(Schedulers.io())

	fun getNextAlert(): Maybe<Alert> {
		// Zip pairs the first alerts emission with the shown-id set, and firstElement stops after
		// that one pair, so later changes to either source are not seen.
		return Observable.zip(
				configRepo.getAlerts(),
				prefRepo.observeStringSet(KEY_SHOWN_ALERTS_IDS).toObservable(),
				BiFunction<List<Alert>, Set<String>, List<Alert>>(this::filterAlerts)
		)
				.firstElement()
				.flatMap(FirstAlertSelector)
				.subscribeOn(Schedulers.io())
	}

	private object FirstAlertSelector : Function<List<Alert>,
			MaybeSource<out Alert>> {
		/**
		 * Turns the filtered list, which holds at most one alert, into a Maybe that completes
		 * empty when there is nothing to show.
		 */
		override fun apply(alerts: List<Alert>): MaybeSource<out Alert> {
			return if (alerts.isEmpty()) {
				Maybe.empty()
			} else {
				Maybe.just(alerts.first())
			}
		}
	}

	/**
	 * Only the head of the list is checked: with alerts 5 and 6 and stored ids {"5"}, the result
	 * is empty even though 6 was never shown.
	 */
	private fun filterAlerts(alerts: List<Alert>, savedIds: Set<String>): List<Alert> {
		val first = alerts.firstOrNull()
		return if (first == null || savedIds.contains(first.id.toString())) {
			emptyList()
		} else {
			listOf(first)
		}
	}

	fun getAppConfig(): AppConfig = configRepo.getAppConfig()

	fun observeBmsMainSetting(): Single<Boolean> =
			prefRepo.observeBoolean(KEY_SETTING_BMS_MAIN, true)

	fun observeMapDebug(): Single<Boolean> =
			prefRepo.observeBoolean(KEY_MAP_DEBUG)


	fun shouldShowRateApp(): Boolean {
		val now = System.currentTimeMillis()
		val showTimeMls = prefRepo.getLong(KEY_RATE_APP_DIALOG_SHOW_TIME, 0)
		return when {
			// first call
			// first rateapp dialog will be shown between 1 and 9 days after start
			showTimeMls == 0L -> {
				// nextInt excludes its upper bound, so the delay is 1 to 9 days; a draw of 3 gives
				// 3 * 86,400,000 = 259,200,000 ms.
				scheduleRateAppShow(Random.nextInt(1, 10).toLong() * 24 * 3600 * 1_000)
				false
			}
			// now showing time or later
			now >= showTimeMls -> {
				// show again in 28 days
				scheduleRateAppShow(28L * 24 * 3600 * 1_000)
				true
			}
			else              -> {
				// scheduled showing time has not come yet
				false
			}
		}

	}

	fun shouldShowUpdate(): Boolean {
		val now = System.currentTimeMillis()
		// With nothing stored, the default equals now, so the first call returns true and pushes
		// the next prompt 604,800,000 ms (7 days) ahead.
		return if (now >= prefRepo.getLong(KEY_SHOW_APP_UPDATE, now)) {
			prefRepo.setLong(KEY_SHOW_APP_UPDATE, now + 7 * 24 * 3600 * 1_000)
			true
		} else {
			false
		}
	}

	/**
	 * Stores an absolute time rather than the delay, so shouldShowRateApp compares it directly
	 * with the clock.
	 */
	private fun scheduleRateAppShow(aheadMls: Long) {
		val newShowTime = System.currentTimeMillis() + aheadMls
		prefRepo.setLong(KEY_RATE_APP_DIALOG_SHOW_TIME, newShowTime)
	}

	fun postponeRateApp() {
		// postpone showing rateapp dialog for 12 weeks
		scheduleRateAppShow(12L * 7 * 24 * 3600 * 1_000)
	}

	fun dismissRateApp() {
		// postpone showing rateapp dialog for 36 weeks
		scheduleRateAppShow(9L * 28 * 24 * 3600 * 1_000)
	}

	fun setBmsMainSetting(value: Boolean) = prefRepo.saveBoolean(KEY_SETTING_BMS_MAIN, value)

	fun setMapDebug(value: Boolean) = prefRepo.saveBoolean(KEY_MAP_DEBUG, value)

	/**
	 * The stored set is copied into a mutable set before the id is added and the whole set is
	 * saved back, which getNextAlert then filters against.
	 */
	fun dismissAlert(alertId: Long) =
			prefRepo.observeStringSet(KEY_SHOWN_ALERTS_IDS)
					.map { current -> current.toMutableSet().apply { add(alertId.toString()) } }
					.flatMapCompletable { prefRepo.saveStringSet(KEY_SHOWN_ALERTS_IDS, it) }

	fun updateAppConfig() =
			configRepo.syncAppConfigs().subscribeOn(Schedulers.io())

	private companion object {
		const val KEY_RATE_APP_DIALOG_SHOW_TIME = "pref_rate_app_show_time"
		const val KEY_SETTING_BMS_MAIN = "pref_setting_bms_main"
		const val KEY_SHOW_APP_UPDATE = "pref_app_update_shown_time"
		const val KEY_SHOWN_ALERTS_IDS = "pref_shown_alerts_ids"
		const val KEY_MAP_DEBUG = "pref_map_debug"
	}
}
