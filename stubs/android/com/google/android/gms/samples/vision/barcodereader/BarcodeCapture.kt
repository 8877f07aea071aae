// Stand-in for the barcode scanner library's capture Fragment (not served): the camera is a device,
// so it shows a preview view without frames, has no camera to hand out and delivers no barcodes.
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

    fun setRetrieval(retriever: BarcodeRetriever) {}

    @Suppress("DEPRECATION")
    fun retrieveCamera(): Camera? = null

    fun pause() {}

    fun resume() {}

    fun refresh(forceRefresh: Boolean) {}

    fun setShowFlash(showFlash: Boolean) {}

    fun stopScanning() {}
}
