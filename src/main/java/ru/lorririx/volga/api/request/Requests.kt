/*
 * Request bodies sent to the back end, each a plain data class. RideRequest and BuyRequest both
 * name the vehicle and allow null station ids. BuyRequest nests payment choices in two levels:
 * each PaymentInfo carries an optional previous ticket id and a list of PaymentIdData.
 */
package ru.lorririx.volga.api.request

data class LoginRequest(val userId: Long)

data class RegisterRequest(val phone: String)

data class RegisterApproveRequest(val phone: String, val code: String)

/**
 * pan and cvv are left out for a bank card, whose data the payment page takes.
 */
data class AddCardReqeuest(val phone: String, val pan: String? = null, val cvv: String? = null)

data class AddCardPassRequest(val passId: Long)

data class AmountRequest(val amount: Int)

data class AddWalletRequest(val walletTypeId: Int)

data class WalletFromPresetRequest(val presetId: Long)

/**
 * No filter: an empty JSON object.
 */
class OperationsRequest

data class PathsByIdRequest(val pathIds: List<Long>)

data class PushTokenRequest(val token: String)

data class RideRequest(
    val vehicleId: String,
    val ticketAmount: Int,
    val currentStationId: Long?,
    val endStationId: Long?
)

data class BuyRequest(
    val vehicleId: String,
    val payments: List<PaymentInfo>,
    val currentStationId: Long?,
    val endStationId: Long?,
    val source: String
)

data class PaymentInfo(val paymentIds: List<PaymentIdData>, val prevTicketId: Long?)

/**
 * Each entry may name a price id, a wallet id and optional bank meta, and any of them may be null.
 */
data class PaymentIdData(val priceId: Long?, val walletId: Long?, val meta: Meta?) {
    data class Meta(val bankExtra: String)
}

data class TicketRequest(val ticketId: Long)
