// Stand-in for the barcode scanner library's camera preview (not served): the camera is a device,
// so this is a plain View that shows no frames.
package com.google.android.gms.samples.vision.barcodereader.ui.camera

import android.content.Context
import android.util.AttributeSet
import android.view.View

class CameraSourcePreview(context: Context, attrs: AttributeSet?) : View(context, attrs)
