// Stand-in for the barcode scanner library's callback interface (not served).
package xyz.belvi.mobilevisionbarcodescanner

import android.util.SparseArray
import com.google.android.gms.samples.vision.barcodereader.BarcodeGraphic
import com.google.android.gms.vision.barcode.Barcode

interface BarcodeRetriever {
    fun onRetrieved(barcode: Barcode?)
    fun onRetrievedMultiple(closetToClick: Barcode, barcodeGraphics: MutableList<BarcodeGraphic>)
    fun onBitmapScanned(sparseArray: SparseArray<Barcode>)
    fun onRetrievedFailed(reason: String?)
    fun onPermissionRequestDenied()
}
