/*
 * Shows tutorial pages in a RecyclerView, each filling one shared layout with a title, an
 * HTML-formatted description and an image from resource ids. Every page's button calls the base
 * class's nextAction. The last page's button gets the done text, the main background and the white
 * text style; the others get the next text, the plain accent background and the primary text
 * style. Items are assigned as a whole list.
 */
package app.tutorial

import android.os.Build
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import app.support.ResourceIds
import ru.lorririx.volga.ui.tutorial.TutorialActivity
import ru.datapax.mosobl.R

class TutorialAdapter : TutorialActivity.BaseAdapter<RecyclerView.ViewHolder>() {

    /**
     * Uses the API 23 setTextAppearance(int) where available, else the older overload that takes a
     * context.
     */
    private fun applyButtonStyle(btn: Button, style: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            btn.setTextAppearance(style)
        } else {
            @Suppress("DEPRECATION")
            btn.setTextAppearance(btn.context, style)
        }
    }

    /**
     * Assigning a new list makes no notify call, so the caller must refresh the adapter.
     */
    var items: List<Item> = emptyList()

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]

        holder.itemView.apply {
            findViewById<TextView>(ResourceIds.title).apply {
                setText(item.titleResId)
            }
            // The description string is parsed as HTML, so any markup in it is rendered as
            // styling.
            findViewById<TextView>(ResourceIds.desc).apply {
                @Suppress("DEPRECATION")
                text = Html.fromHtml(context.getString(item.descriptionResId))
            }
            findViewById<AppCompatImageView>(ResourceIds.image).apply {
                setImageResource(item.imageResId)
            }
            // nextAction is read when the button is clicked, not when it is bound, and may be
            // null.
            findViewById<AppCompatButton>(ResourceIds.nextBtn).setOnClickListener { nextAction?.invoke() }
            // Views are recycled, so both branches set text, background and style; otherwise a
            // reused view could keep the last page's look.
            if(position==items.lastIndex) {
                findViewById<AppCompatButton>(ResourceIds.nextBtn).setText(R.string.tutorial_btn_text_done)
                findViewById<AppCompatButton>(ResourceIds.nextBtn).setBackgroundResource(R.drawable.btn_main)
                applyButtonStyle(findViewById<AppCompatButton>(ResourceIds.nextBtn), R.style.TextWhite)
            } else {
                findViewById<AppCompatButton>(ResourceIds.nextBtn).setText(R.string.tutorial_btn_text_next)
                findViewById<AppCompatButton>(ResourceIds.nextBtn).setBackgroundResource(R.drawable.btn_plain_accent)
                applyButtonStyle(findViewById<AppCompatButton>(ResourceIds.nextBtn), R.style.TextPrimary)
            }
        }
    }

    /**
     * Every position uses the same layout, so viewType is ignored.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        parent.apply {
            val view = LayoutInflater.from(context).inflate(R.layout.tutorial_intro_screen, this, false)
            return IntroViewHolder(view)
        }
    }

    class IntroViewHolder(view: View) : RecyclerView.ViewHolder(view)

    data class Item(
            val titleResId: Int,
            val descriptionResId: Int,
            val imageResId: Int
    )
}
