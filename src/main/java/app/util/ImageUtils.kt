package app.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

object ImageUtils {

    /**
     * Scales the bitmap to width x height divided by sampleSize, rotates it by rotation degrees and
     * writes it as a JPEG into the cache folder. Returns the file's path, or null when writing fails.
     */
    fun saveBitmap(bitmap: Bitmap, context: Context, width: Int, height: Int, rotation: Int, sampleSize: Int): String? {
        val scaled = Bitmap.createScaledBitmap(bitmap, width / sampleSize, height / sampleSize, true)
        val matrix = Matrix().apply { postRotate(rotation.toFloat()) }
        val result = Bitmap.createBitmap(scaled, 0, 0, scaled.width, scaled.height, matrix, true)
        val file = File(context.cacheDir, "image_${System.currentTimeMillis()}.jpg")
        return try {
            FileOutputStream(file).use { result.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            file.path
        } catch (e: IOException) {
            null
        }
    }

    // The EXIF orientation tag of the image, ORIENTATION_NORMAL when it has none.
    fun getOrientation(context: Context, uri: Uri): Int =
        context.contentResolver.openInputStream(uri)?.use {
            ExifInterface(it).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
        } ?: ExifInterface.ORIENTATION_NORMAL

    // Decodes the image, halving it while its shorter side stays at least size pixels.
    fun decodeBitmap(context: Context, uri: Uri, size: Int): Bitmap {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds) }
        var sample = 1
        while (Math.min(bounds.outWidth, bounds.outHeight) / (sample * 2) >= size) sample *= 2
        val options = BitmapFactory.Options().apply { inSampleSize = sample }
        return context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) }
            ?: throw IOException("can not decode $uri")
    }
}
