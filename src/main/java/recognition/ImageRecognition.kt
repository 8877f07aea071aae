package recognition

import android.graphics.Bitmap
import android.graphics.Point
import android.graphics.PointF
import android.media.FaceDetector
import io.reactivex.Single
import javax.inject.Inject

class ImageRecognition @Inject constructor() {

    /**
     * FaceDetector reports a face's midpoint between the eyes and the eye distance; the face is
     * taken as 2 eye distances wide and 2.5 high around that point.
     */
    fun detectFaces(bitmap: Bitmap): Single<List<Face>> = Single.fromCallable {
        // The detector needs an RGB_565 bitmap of even width.
        val copy = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width and 1.inv(), bitmap.height)
            .copy(Bitmap.Config.RGB_565, false)
        val found = arrayOfNulls<FaceDetector.Face>(MAX_FACES)
        val count = FaceDetector(copy.width, copy.height, MAX_FACES).findFaces(copy, found)
        copy.recycle()
        found.take(count).filterNotNull().map {
            val mid = PointF().also { p -> it.getMidPoint(p) }
            Face(Point(mid.x.toInt(), mid.y.toInt()), it.eyesDistance() * 2, it.eyesDistance() * 2.5f)
        }
    }

    companion object {
        private const val MAX_FACES = 5
    }
}
