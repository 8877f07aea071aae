/*
 * Loads images from a Uri with their EXIF rotation applied, and cuts a square region around a
 * point, writing the cut to a file whose Uri is returned. loadBitmap decodes, then rotates, on the
 * io scheduler. cropAroundPoint works out a region clamped to the bitmap, copies it and hands the
 * copy to saveBitmap. saveBitmap recycles the copy it was given once writing is done, so that copy
 * must not be used after saving.
 */
package app.interactors

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Point
import android.media.ExifInterface
import android.net.Uri
import app.util.ImageUtils
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import java.io.File
import javax.inject.Inject

class ImageCropper @Inject constructor(private val context: Context) {

    private fun saveBitmap(bitmap: Bitmap, width: Int, height: Int): Single<Uri> {
        return Single.fromCallable {
            val path = ImageUtils.saveBitmap(bitmap, context.applicationContext, width, height, 0, 1)
            // The bitmap is recycled before the path is checked, so it is freed whether or not
            // saving worked.
            bitmap.recycle()
            if (path != null) {
                Uri.fromFile(File(path))
            } else {
                // A null path becomes an error delivered to the subscriber of the Single instead
                // of a Uri.
                throw Exception("can not save image")
            }
        }
    }

    // Rotates the bitmap according to its EXIF orientation value.
    private fun Bitmap.rotate(orientation: Int): Bitmap {
        val angle = when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_180 -> 180
            ExifInterface.ORIENTATION_ROTATE_90 -> 90
            ExifInterface.ORIENTATION_ROTATE_270 -> 270
            else -> 0
        }
        // With angle 0 the same bitmap instance is returned, not a copy.
        return if (angle != 0) {
            val matrix = Matrix().apply {
                postRotate(angle.toFloat())
            }
            Bitmap.createBitmap(this, 0, 0, width, height, matrix, true)
        } else {
            this
        }
    }

    fun cropAroundPoint(bmp: Bitmap, center: Point, radius: Int): Single<Uri> {
        // The side is capped by the smaller bitmap dimension; for example, radius 300 on an
        // 800x500 bitmap gives size min(600, 500) = 500 and padding 250.
        val size = Math.min(2 * radius, Math.min(bmp.width, bmp.height))
        val padding = size / 2
        // defer delays working out the region and copying the bitmap until subscription, so that
        // work also runs on the io scheduler.
        return Single.defer {
            // Only the left and top edges are clamped here; with center (100, 400) and padding
            // 250, x = 0 and y = 150.
            val x = Math.max(center.x - padding, 0)
            val y = Math.max(center.y - padding, 0)
            val w = fitSize(bmp.width, x, size)
            val h = fitSize(bmp.height, y, size)
            Single.just(Bitmap.createBitmap(bmp, x, y, w, h))
        }.flatMap { saveBitmap(it, size, size) }
            .subscribeOn(Schedulers.io())
    }

    fun loadBitmap(uri: Uri, size: Int): Single<Bitmap> {
        return Single.fromCallable {
            val orientation = ImageUtils.getOrientation(context, uri)
            val bitmap = ImageUtils.decodeBitmap(context, uri, size)
            bitmap.rotate(orientation)
        }.subscribeOn(Schedulers.io())
    }

    // Shrinks the crop size so that it does not run past the end of the bitmap.
    private fun fitSize(length: Int, start: Int, size: Int): Int {
        // For length 500, start 150 and size 500, offset is 150 and the result is 350.
        val offset = start + size - length
        return if (offset > 0) size - offset else size
    }
}
