package app.cashback

import javax.inject.Inject
import javax.inject.Singleton

// Holds what the cash-back programme links a rider by: the rider's phone and the push token last
// sent to the back end.
@Singleton
class CashBackProvider @Inject constructor() {

    @Volatile
    var userPhone: String? = null
        private set

    @Volatile
    var sentToken: String? = null
        private set

    fun setPhone(phone: String?) {
        userPhone = phone
    }

    fun onTokenSent(token: String) {
        sentToken = token
    }
}
