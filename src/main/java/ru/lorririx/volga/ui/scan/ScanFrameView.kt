/*
 * Draws a dimmed overlay over the whole view with a transparent rounded square cut out in the
 * centre. onSizeChanged computes the full rectangle and the hole from the current size. onDraw
 * fills the overlay and then clears the hole with a CLEAR-mode paint. Before the first size change
 * both rectangles are empty, so nothing shows.
 */
package ru.lorririx.volga.ui.scan

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

import androidx.core.content.ContextCompat

import utils.DimenUtils

import ru.datapax.mosobl.R

class ScanFrameView(context: Context, attrs: AttributeSet) : View(context, attrs) {

    private val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val clearPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var viewRect = RectF()
    private var holeRect = RectF()
    private val cornerRadius: Float
    /**
     * Both values are converted from dp to pixels once, so they follow screen density.
     */
    private val inset: Int

    init {
        cornerRadius = DimenUtils.dpToPx(16, resources).toFloat()
        inset = DimenUtils.dpToPx(20, resources)

        paint.color = ContextCompat.getColor(getContext(), R.color.black_80)

        clearPaint.color = Color.TRANSPARENT
        clearPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)

        setWillNotDraw(false)
        // CLEAR xfermode needs a software layer to punch a hole through the overlay
        setLayerType(View.LAYER_TYPE_SOFTWARE, null)
    }

    override fun onDraw(canvas: Canvas?) {
        // The order matters: the fill must come first, or clearing the hole would be painted over
        // again.
        canvas?.drawRect(viewRect, paint)

        canvas?.drawRoundRect(holeRect, cornerRadius, cornerRadius, clearPaint)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        val minSide = Math.min(w, h)
        // With w = 1080, h = 1920 and inset = 60 px, radius = (1080 - 120) / 2 = 480, so the hole
        // is a centred 960 px square.
        val radius: Float = (minSide - inset * 2).toFloat() / 2
        val cx = w / 2
        val cy = h / 2

        // Integer centres with a float radius keep the hole centred; if minSide is below twice the
        // inset, the radius goes negative.
        holeRect = RectF(cx - radius, cy - radius, cx + radius, cy + radius)
        viewRect = RectF(0f, 0f, w.toFloat(), h.toFloat())
    }
}
