package files

import android.content.Context
import java.io.File
import javax.inject.Inject

// Photos kept in the app's private files folder, by name.
class FileManager @Inject constructor(private val context: Context) {

    fun photoFile(name: String): File = File(context.filesDir, name)

    fun copyPhoto(file: File, name: String): File = file.copyTo(photoFile(name), overwrite = true)

    fun deletePhoto(name: String): Boolean = photoFile(name).delete()
}
