// Stand-in for the barcode scanner library's capture Fragment (not served): the camera is a device,
// so it shows a preview view without frames, holds the device's camera while resumed (flash and
// focus go to it) and delivers no barcodes.
@file:Suppress("DEPRECATION")

package com.google.android.gms.samples.vision.barcodereader

import android.hardware.Camera
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import ru.datapax.mosobl.R
import xyz.belvi.mobilevisionbarcodescanner.BarcodeRetriever

class BarcodeCapture : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.barcode_capture, container, false)

    private var camera: Camera? = null

    override fun onResume() {
        super.onResume()
        camera = Camera.open()
    }

    override fun onPause() {
        camera?.release()
        camera = null
        super.onPause()
    }

    fun setRetrieval(retriever: BarcodeRetriever) {}

    fun retrieveCamera(): Camera? = camera

    fun pause() {}

    fun resume() {}

    fun refresh(forceRefresh: Boolean) {}

    fun setShowFlash(showFlash: Boolean) {
        camera?.let { it.parameters = it.parameters.apply { flashMode = if (showFlash) Camera.Parameters.FLASH_MODE_TORCH else Camera.Parameters.FLASH_MODE_OFF } }
    }

    fun stopScanning() {}
}
