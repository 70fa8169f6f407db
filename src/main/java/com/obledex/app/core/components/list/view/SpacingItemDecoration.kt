/*
 * Sets spacing around RecyclerView items as item offsets, which RecyclerView asks for per child
 * during layout.
 */
package com.obledex.app.core.components.list.view

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Puts [spacingEdge] before the first and after the last item and [spacingBetween] between items, along the
 * layout manager's orientation.
 */
class SpacingItemDecoration(
    private val spacingEdge: Int,
    private val spacingBetween: Int,
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // A view without an adapter position keeps outRect as it was passed in.
        if (position == RecyclerView.NO_POSITION) return
        val count = state.itemCount
        // The gap between neighbours is split in two, with the odd pixel going to the end side.
        // For spacingBetween 5, start is 2 and end is 3, so each gap still totals 5.
        val start = if (position == 0) spacingEdge else spacingBetween / 2
        val end = if (position == count - 1) spacingEdge else spacingBetween - spacingBetween / 2
        // Any layout manager that is not a LinearLayoutManager is treated as horizontal.
        val isVertical = (parent.layoutManager as? LinearLayoutManager)?.orientation == RecyclerView.VERTICAL
        if (isVertical) {
            outRect.set(0, start, 0, end)
        } else if (parent.layoutDirection == View.LAYOUT_DIRECTION_RTL) {
            outRect.set(end, 0, start, 0)
        } else {
            outRect.set(start, 0, end, 0)
        }
    }
}
