/*
 * Follows the app's own chain of launches. Each activity is built with setup(), and then the main
 * looper is idled so that start-up work can post its startActivity. The intent recorded by the
 * shadow becomes the next hop only while the current activity is finishing. The final screen is
 * walked depth-first for the printout and drawn into a bitmap. main runs the class through
 * JUnitCore and turns the outcome into the process exit code.
 */
package ru.lorririx.volga

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream

/**
 * Starts the app as a user would, on Robolectric (the host): App, then the manifest's launcher
 * activity (or -Dlaunch.activity), following the activities it opens; prints the last screen's view
 * tree with its texts and saves it as a PNG (-Dlaunch.png). Run by `mvn -q test-compile exec:exec@launch`;
 * surefire skips it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launcher {

    @Test
    fun launch() {
        val app = RuntimeEnvironment.getApplication()
        val name = System.getProperty("launch.activity").orEmpty()
        // An empty property selects the manifest's launch intent. `!!` fails when the package has
        // no launcher activity.
        var intent = if (name.isEmpty()) app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        else Intent().setClassName(app, name)
        var activity: Activity
        var hops = 0
        while (true) {
            @Suppress("UNCHECKED_CAST")
            val cls = Class.forName(intent.component!!.className) as Class<Activity>
            println("Starting ${cls.name}")
            activity = Robolectric.buildActivity(cls, intent).setup().get()
            // Idling lets posted work, such as a splash screen's redirect, run before the next
            // intent is read.
            shadowOf(Looper.getMainLooper()).idle()
            val next = shadowOf(activity).nextStartedActivity
            // The loop stops when the activity stays open, when there is no next explicit intent,
            // or on the sixth activity. `++hops` runs only when the first two checks pass, so
            // reaching 6 is what breaks the loop.
            if (!activity.isFinishing || next?.component == null || ++hops > 5) break
            intent = next
        }
        val root = activity.window.decorView
        printTree(root, "")
        // Bitmap.createBitmap rejects a zero width or height, so the size is raised to at least 1
        // for a root that was never laid out.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val png = File(System.getProperty("launch.png") ?: "screen.png")
        // PNG is lossless, so the quality value 100 has no effect.
        FileOutputStream(png).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Saved ${png.absolutePath}")
    }

    private fun printTree(view: View, indent: String) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (view.visibility != View.VISIBLE) return
        // getResourceEntryName throws for ids that are not resource ids, such as generated ones.
        // runCatching turns that into no name.
        val id = if (view.id != View.NO_ID) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
        val text = (view as? TextView)?.text?.takeIf { it.isNotEmpty() }?.let { " \"$it\"" } ?: ""
        println("$indent${view.javaClass.simpleName}${id?.let { " #$it" } ?: ""}$text")
        // Each level of children is indented two more spaces.
        if (view is ViewGroup) for (i in 0 until view.childCount) printTree(view.getChildAt(i), "$indent  ")
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val result = JUnitCore.runClasses(Launcher::class.java)
            result.failures.forEach { println(it.trace) }
            // The exit code is 0 on success and 1 on any failure. The traces are printed first.
            System.exit(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
