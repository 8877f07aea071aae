/*
 * Checks the image cropper and the school-pass face crop on JPEGs generated at run time. Each test
 * writes a blank image with a chosen EXIF orientation and loads it through the cropper at a target
 * size. It then checks the dimensions of the decoded bitmap and of the saved crop.
 */
package app.interactors

import android.graphics.BitmapFactory
import android.graphics.Point
import android.media.ExifInterface
import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.lorririx.volga.TestSupport
import ru.lorririx.volga.await
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class ImageCropTest {
    /**
     * Writes a blank w×h JPEG and sets its EXIF orientation tag; the file name carries the
     * orientation, so a later call with the same orientation overwrites the file.
     */
    private fun jpeg(w: Int, h: Int, orientation: Int): Uri {
        val f = File(TestSupport.app.cacheDir, "src_$orientation.jpg")
        ImageIO.write(BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "jpg", f)
        ExifInterface(f.path).apply { setAttribute(ExifInterface.TAG_ORIENTATION, "$orientation"); saveAttributes() }
        return Uri.fromFile(f)
    }

    /**
     * Decodes only the saved file's bounds to get its width and height without loading pixels.
     */
    private fun size(uri: Uri) = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        .also { BitmapFactory.decodeFile(uri.path, it) }.let { it.outWidth to it.outHeight }

    // A photo loads downsampled and turned by its EXIF orientation, and a square around a point is saved
    @Test fun loadAndCrop() {
        val cropper = TestSupport.component().imageCropper()
        val bmp = cropper.loadBitmap(jpeg(400, 600, ExifInterface.ORIENTATION_ROTATE_90), 100).await().values().single()
        // 400×600 scaled to 100 on the short side gives 100×150, and the 90° turn swaps it to
        // 150×100.
        assertEquals(150 to 100, bmp.width to bmp.height)
        assertTrue(shadowOf(bmp).description, shadowOf(bmp).description.contains("rotate 90"))
        val crop = cropper.cropAroundPoint(bmp, Point(75, 50), 30).await().values().single()
        // A radius of 30 around (75, 50) gives a 60×60 square.
        assertEquals(60 to 60, size(crop))
    }

    // Rule: mirrored/normal orientations are not turned; the crop square is capped by the shorter side even at an edge
    @Test fun orientationsAndClamp() {
        val cropper = TestSupport.component().imageCropper()
        for (o in listOf(ExifInterface.ORIENTATION_NORMAL, ExifInterface.ORIENTATION_FLIP_HORIZONTAL))
            assertEquals(100 to 150, cropper.loadBitmap(jpeg(400, 600, o), 100).await().values().single().let { it.width to it.height })
        val turned = cropper.loadBitmap(jpeg(400, 600, ExifInterface.ORIENTATION_ROTATE_180), 400).await().values().single()
        assertEquals(400 to 600, turned.width to turned.height)
        // A radius of 300 would need 600 pixels, but the square is capped at the shorter side,
        // 400, even with the point 10 pixels from the corner.
        assertEquals(400 to 400, size(cropper.cropAroundPoint(turned, Point(390, 590), 300).await().values().single()))
    }

    // A photo without a face keeps its original uri and is not cropped
    @Test fun noFaceKeepsPhoto() {
        val uri = jpeg(200, 300, ExifInterface.ORIENTATION_NORMAL)
        // A blank image contains no face, so the result carries the input uri unchanged.
        val r = TestSupport.component().schoolPassInteractor().cropFaceFromUri(uri, 200).await().values().single()
        assertEquals(uri, r.uri)
        assertFalse(r.hasFace)
    }
}
