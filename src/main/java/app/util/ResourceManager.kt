/*
 * Reads string, boolean and integer resources through the injected Context.
 */
package app.util

import android.content.Context
import androidx.annotation.BoolRes
import androidx.annotation.IntegerRes
import androidx.annotation.StringRes
import javax.inject.Inject

/**
 * An unknown id throws Resources.NotFoundException from the platform.
 */
class ResourceManager @Inject constructor(private val context: Context) {

    fun getString(@StringRes id: Int): String = context.getString(id)

    fun getBoolean(@BoolRes id: Int): Boolean = context.resources.getBoolean(id)

    fun getInteger(@IntegerRes id: Int): Int = context.resources.getInteger(id)
}
