/*
 * Item decoration that gives extra top and bottom spacing to the end positions of a list with more
 * than one item, swapping which end gets which when reverseLayout is set. It also reserves room
 * for, and draws, a divider above each item whose divider(index) is an ItemDivider or a
 * SectionDivider. getItemOffsets and onDrawOver both ask subclasses through divider(index) and
 * listSize(), so those answers must match adapter positions. The divider paddings are read once at
 * construction, and the Rects are reused on every pass.
 */
package com.obledex.app.core.android.recyclerview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.obledex.app.core.ColorScheme
import com.obledex.app.core.android.drawable.SectionDividerDrawable
import com.obledex.app.core.components.list.model.Decorator
import com.obledex.app.core.components.list.model.ItemDivider
import com.obledex.app.core.components.list.model.SectionDivider
import com.obledex.app.ui.foundation.R
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import splitties.resources.drawable
import kotlin.math.roundToInt

abstract class AbstractListDecoration(
    context: Context,
) : RecyclerView.ItemDecoration(),
    KoinComponent {

    private val colorScheme: ColorScheme = get()

    private val itemDivider = context.drawable(R.drawable.big_list_item_divider)

    private val sectionDivider: Drawable = SectionDividerDrawable(context, colorScheme)

    /**
     * Scratch rect that onDrawOver refills for each child, so no rect is allocated per child.
     */
    private val bounds = Rect()

    private val itemDividerPadding = Rect()

    private val sectionDividerPadding = Rect()

    init {
        // itemDivider may be null, and its padding then stays all zero.
        itemDivider?.getPadding(itemDividerPadding)
        sectionDivider.getPadding(sectionDividerPadding)
    }

    abstract fun divider(index: Int): Decorator?

    abstract fun listSize(): Int

    /**
     * When true, the last position counts as the top end and position 0 counts as the bottom end.
     */
    var reverseLayout: Boolean = false

    var spacingTop: Int = 0

    var spacingBottom: Int = 0

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State,
    ) {
        val index = parent.getChildAdapterPosition(view)

        // A view with no adapter position, such as one being removed, gets no offsets, and outRect
        // is left as passed.
        if (index == RecyclerView.NO_POSITION) {
            return
        }

        val size = listSize()

        // For size 3 without reverseLayout, index 0 gets spacingTop and index 2 gets
        // spacingBottom; with reverseLayout the two ends swap. A list of one item gets neither.
        val finalSpacingTop = if (size > 1) {
            when {
                reverseLayout && index == size - 1 -> spacingTop
                !reverseLayout && index == 0 -> spacingTop
                else -> 0
            }
        } else {
            0
        }

        val finalSpacingBottom = if (size > 1) {
            when {
                reverseLayout && index == 0 -> spacingBottom
                !reverseLayout && index == size - 1 -> spacingBottom
                else -> 0
            }
        } else {
            0
        }

        outRect.top = finalSpacingTop
        outRect.bottom = finalSpacingBottom

        // Without a decorator the item keeps only its spacing.
        val decorator = divider(index) ?: return

        val drawable = when (decorator) {
            is ItemDivider -> itemDivider
            is SectionDivider -> sectionDivider
            else -> return
        } ?: return

        // The divider's height is added above the item's spacing; for example, spacingTop 16 and a
        // 1px divider give top 17. Left and right offsets are zero.
        outRect.set(0, finalSpacingTop + drawable.intrinsicHeight, 0, finalSpacingBottom)
    }

    override fun onDrawOver(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // The saved count is restored in finally, so the padding clip does not carry over to later
        // drawing even if drawing throws.
        val count = canvas.save()
        try {
            val leftBound: Int
            val rightBound: Int
            // With clipToPadding the dividers stay inside the padded area; otherwise they span the
            // full width.
            if (parent.clipToPadding) {
                leftBound = parent.paddingLeft
                rightBound = parent.width - parent.paddingRight
                canvas.clipRect(
                    leftBound, parent.paddingTop,
                    rightBound, parent.height - parent.paddingBottom
                )
            } else {
                leftBound = 0
                rightBound = parent.width
            }

            val childCount = parent.childCount
            for (i in 0 until childCount) {
                val child = parent.getChildAt(i)
                val index = parent.getChildAdapterPosition(child)
                if (index == RecyclerView.NO_POSITION) continue

                val decorator = divider(index) ?: continue

                // Decorator types other than the two known ones map to null, and that child is
                // skipped.
                val (drawable: Drawable?, padding: Rect) = when (decorator) {
                    is ItemDivider -> itemDivider to itemDividerPadding
                    is SectionDivider -> sectionDivider to sectionDividerPadding
                    else -> null
                } ?: continue

                val d = drawable ?: continue

                parent.getDecoratedBoundsWithMargins(child, bounds)
                // Adding translationY lets the divider follow items that are moving in an
                // animation, starting at the top of the space that getItemOffsets reserved.
                val top = bounds.top + child.translationY.roundToInt()
                val bottom = top + d.intrinsicHeight
                // Only the left edge is inset by the drawable's own padding, and the right edge
                // runs to the bound.
                d.setBounds(
                    leftBound + padding.left,
                    top,
                    rightBound,
                    bottom,
                )
                d.draw(canvas)
            }
        } finally {
            canvas.restoreToCount(count)
        }
    }
}
