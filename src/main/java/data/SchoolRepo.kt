/*
 * Forwards school-pass requests unchanged: bindings and confirmation codes go to SchoolApi, and
 * wallet presets go to ClientApi.
 */
package data

import io.reactivex.Observable
import ru.lorririx.volga.api.ClientApi
import ru.lorririx.volga.api.SchoolApi
import ru.lorririx.volga.api.request.school.SchoolBindingsRequest
import ru.lorririx.volga.model.WalletPreset
import ru.lorririx.volga.model.school.SnilsConfirmCode
import ru.lorririx.volga.model.school.SnilsPassenger
import javax.inject.Inject

class SchoolRepo @Inject constructor(private val schoolApi: SchoolApi, private val clientApi: ClientApi) {

  fun getBindings(): Observable<List<SnilsPassenger>> = schoolApi.getBindings()

  /**
   * The binding id is wrapped in a SchoolBindingsRequest body.
   */
  fun getConfirmationCode(id: Long): Observable<SnilsConfirmCode> =
    schoolApi.getConfirmationCode(SchoolBindingsRequest(id))

  /** The presets of the wallet type [walletTypeId]. */
  fun presets(walletTypeId: Int): Observable<List<WalletPreset>> = clientApi.getWalletPresetById(walletTypeId)
}
