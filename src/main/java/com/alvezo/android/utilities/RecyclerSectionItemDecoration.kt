/*
 * Gives the rows that start a section extra top space and, after the rows are drawn, paints a grey
 * band with a centred title into that space. getItemOffsets and onDrawOver both size the band
 * through headerHeight, which also sets the text size used for drawing. SectionCallback decides
 * which adapter positions start a section and what each title says.
 */
package com.alvezo.android.utilities

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Draws a section header (e.g. a day) above the first row of each section, with [headerOffset]
 * extra space; when [sticky], the header of the top row's section stays pinned at the top.
 */
class RecyclerSectionItemDecoration(
    private val headerOffset: Int,
    private val sticky: Boolean,
    private val sectionCallback: SectionCallback
) : RecyclerView.ItemDecoration() {

    interface SectionCallback {
        fun isSection(position: Int): Boolean
        fun getSectionHeader(position: Int): CharSequence?
    }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.DKGRAY; textAlign = Paint.Align.CENTER }
    private val background = Paint().apply { color = Color.argb(40, 0, 0, 0) }

    /**
     * The text is 12 scaled pixels and the band is headerOffset plus twice that. With
     * scaledDensity 2 and headerOffset 10, the text is 24 px and the band is 58 px.
     */
    private fun headerHeight(parent: RecyclerView): Int {
        paint.textSize = 12 * parent.resources.displayMetrics.scaledDensity
        return headerOffset + (paint.textSize * 2).toInt()
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position != RecyclerView.NO_POSITION && sectionCallback.isSection(position)) {
            outRect.top = headerHeight(parent)
        }
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val height = headerHeight(parent)
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            // When sticky, the top visible child gets a header even in the middle of a section, so
            // getSectionHeader must answer for any position; a null title skips the drawing.
            val pinned = sticky && i == 0
            if (position == RecyclerView.NO_POSITION || !(pinned || sectionCallback.isSection(position))) continue
            val title = sectionCallback.getSectionHeader(position) ?: continue
            // A pinned band sits above its row but never rises past the top of the list: with
            // child.top 20 and a band of 58, top is 0, not -38.
            val top = if (pinned) maxOf(0, child.top - height) else child.top - height
            c.drawRect(0f, top.toFloat(), parent.width.toFloat(), (top + height).toFloat(), background)
            // Placing the baseline a third of the text size below the band's middle roughly
            // centres the glyphs vertically.
            c.drawText(title.toString(), parent.width / 2f, top + height / 2f + paint.textSize / 3, paint)
        }
    }
}
