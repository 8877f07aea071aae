/*
 * Walks through the tutorial pager started for a TutorialScreen, checking each page's views,
 * styling and the effect of its button. Pages are read from the RecyclerView's LinearLayoutManager
 * by position. The main looper is idled after each move so scrolling finishes before the next
 * check.
 */
package app.tutorial

import android.os.Looper
import android.text.Html
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.screen.Screen
import app.support.ResourceIds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.datapax.mosobl.R
import ru.lorririx.volga.startScreen
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TutorialTest {
    // Pages show title, HTML text, image and a next button; next advances, the last page's button closes
    @Test fun pages() {
        val a = startScreen(Screen.TutorialScreen(true))
        val pager = a.findViewById<RecyclerView>(R.id.pager)
        val lm = pager.layoutManager as LinearLayoutManager
        // Throws a NullPointerException if the page at i is not laid out.
        fun page(i: Int) = lm.findViewByPosition(i)!!
        fun button(i: Int) = page(i).findViewById<Button>(ResourceIds.nextBtn)
        // Runs two seconds of queued main-looper work so a smooth scroll completes before
        // positions are read.
        fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(a.getString(R.string.tutorial_title_scan), page(0).findViewById<TextView>(ResourceIds.title).text.toString())
        @Suppress("DEPRECATION")
        assertEquals(Html.fromHtml(a.getString(R.string.tutorial_desc_scan)).toString(), page(0).findViewById<TextView>(ResourceIds.desc).text.toString())
        // createdFromResId identifies which drawable resource the view was given.
        assertEquals(R.drawable.tutorial_scan, shadowOf(page(0).findViewById<ImageView>(ResourceIds.image).drawable).createdFromResId)
        assertEquals(a.getString(R.string.tutorial_btn_text_next), button(0).text.toString())
        assertEquals(R.drawable.btn_plain_accent, shadowOf(button(0).background).createdFromResId)
        assertEquals(a.getColor(R.color.colorPrimary), button(0).currentTextColor)
        button(0).performClick()
        settle()
        // Tapping next moves the pager until page 1 is fully visible, and the activity stays open.
        assertEquals(1, lm.findFirstCompletelyVisibleItemPosition())
        assertFalse(a.isFinishing)
        // Jumps straight to the last page without pressing the earlier buttons.
        pager.scrollToPosition(2)
        settle()
        assertEquals(a.getString(R.string.tutorial_btn_text_done), button(2).text.toString())
        assertEquals(R.drawable.btn_main, shadowOf(button(2).background).createdFromResId)
        assertEquals(a.getColor(R.color.white), button(2).currentTextColor)
        // On the last page the button finishes the activity instead of advancing.
        button(2).performClick()
        assertTrue(a.isFinishing)
    }
}
