// Stand-in for the barcode scanner library's overlay graphic (not served); the app uses it only as a type.
package com.google.android.gms.samples.vision.barcodereader

class BarcodeGraphic
