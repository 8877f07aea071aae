package ru.lorririx.volga.ui.scan

import app.interactors.RideTicketService
import app.screen.Screen
import app.util.ResourceManager
import base.BasePresenter
import io.reactivex.schedulers.Schedulers
import ru.datapax.mosobl.R
import ru.lorririx.volga.api.ClientApi
import javax.inject.Inject

/**
 * Turns a scanned QR code into the vehicle it is fixed in and opens the ride for it. A rejected
 * code ends in a message, after which the screen scans again.
 */
class ScanPresenter @Inject constructor(
    private val api: ClientApi,
    private val rideTicketService: RideTicketService,
    private val rm: ResourceManager
) : BasePresenter() {

    companion object {
        private const val SOURCE = "qr"
        private const val TICKET_AMOUNT = 1
    }

    // The code is the QR id itself or a link ending with it.
    fun onCodeScanned(code: String?) {
        val qrId = code?.substringAfterLast('/')
        if (qrId.isNullOrBlank()) {
            emit(messageEvents, rm.getString(R.string.scan_code_rejected))
            return
        }
        api.getVehicleByQr(qrId)
            .flatMap { rideTicketService.setVehicleAndLoadRides(it.id, TICKET_AMOUNT, true) }
            .subscribeOn(Schedulers.io())
            .subscribeSafely({
                navigate(Screen.RideScreen(SOURCE))
                close()
            }, showErrors = true)
    }

    fun onScanFailed() {
        emit(messageEvents, rm.getString(R.string.scan_failed))
        close()
    }
}
