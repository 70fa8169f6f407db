/*
 * Computes left and right spacing for items in a horizontal row. updateSpacings turns the
 * requested spacingEdge and spacingBetween into effective values from the parent width, item width
 * and item count. updateItemLayoutParams then writes those values into each item's
 * ItemLayoutParams as margins, and getItemOffsets reports the item's left and right spacing as
 * offsets. Effective values stay 0 until updateSpacings runs with a non-zero width.
 */
package com.obledex.app.core.components.list.view

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.LogLevel
import com.obledex.app.core.logging.Logger
import kotlin.math.roundToInt

internal class HorizontalItemDecoration(
    val context: Context,
    var spacingEdge: Int,
    var spacingBetween: Int,
    val fixedItemWidth: Int = 0,
) : RecyclerView.ItemDecoration() {
    private var effectiveSpacingEdge: Int = 0
    private var effectiveSpacingBetween: Int = 0

    private val logger: Logger = EloLogger(level = LogLevel.Warn)

    fun updateSpacings(
        recyclerView: RecyclerView,
        itemWidth: Int = fixedItemWidth,
        adapter: RecyclerView.Adapter<*>? = recyclerView.adapter,
        viewWidth: Int? = null,
    ) {
        val parentW = viewWidth ?: recyclerView.width
        logger.debug { "updateSpacings: fixedItemWidth=$itemWidth, screenWidth=$parentW" }
        // A width of 0, as before layout, keeps the previous effective values.
        if (parentW == 0) return

        if (itemWidth <= 0) {
            effectiveSpacingEdge = spacingEdge
            effectiveSpacingBetween = spacingBetween
            return
        }

        val count = adapter?.itemCount ?: 0
        val totalViewsW = count * itemWidth
        when (count) {
            0 -> {
                effectiveSpacingEdge = spacingEdge
                effectiveSpacingBetween = spacingBetween
            }

            1 -> {
                // Example: width 1000, item 400, edge 16: 968 > 400, so the item is centred with
                // edges of 300 and no between spacing.
                if (parentW - spacingEdge * 2 > totalViewsW) {
                    effectiveSpacingEdge = ((parentW - totalViewsW) / 2f).roundToInt()
                    effectiveSpacingBetween = 0
                } else {
                    effectiveSpacingEdge = spacingEdge
                    effectiveSpacingBetween = spacingBetween
                }
            }

            else -> {
                // even distribution with optimal spacings
                val optimalBetween =
                    (parentW - spacingEdge * 2 - totalViewsW) / (count - 1)
                // Example: width 1000, edge 16, between 8, three items of 200: optimalBetween is
                // 184, which passes. The 368 free pixels are split by 4, giving between 92 and
                // edges 108, which fills 1000 exactly.
                if (parentW - spacingEdge * 2 > totalViewsW && optimalBetween >= spacingBetween) {
                    val betweeen =
                        (parentW - spacingEdge * 2 - totalViewsW) / (count + 1)
                    effectiveSpacingEdge = spacingEdge + betweeen
                    effectiveSpacingBetween = betweeen
                }
                // spread center
                else if (spacingEdge * 2 + spacingBetween + itemWidth * 2 < parentW) {
                    // Reached only when two items fit, so spaceIndex ends at least 1. Example:
                    // width 1000, edge 16, between 8, five items of 400: items 0 to 2 start before
                    // 1000, so spaceIndex is 2. The offset is 800 - 832 = -32 and between becomes
                    // 8 - 16 = -8, so item 2 starts at 800 and shows half its width.
                    var totalW = spacingEdge
                    var spaceIndex = 0
                    for (i in 0..<count) {
                        if (i > 0) totalW += spacingBetween
                        if (totalW >= parentW) {
                            break
                        }
                        totalW += itemWidth
                        spaceIndex = i
                    }
                    val center = parentW - itemWidth / 2
                    val offset = (center -
                            (spacingEdge + spaceIndex * spacingBetween + spaceIndex * itemWidth))

                    effectiveSpacingEdge = spacingEdge
                    effectiveSpacingBetween = spacingBetween + offset / spaceIndex
                } else {
                    effectiveSpacingEdge = spacingEdge
                    effectiveSpacingBetween = spacingBetween
                }
            }
        }
    }

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State,
    ) {
        (view.layoutParams as? ItemLayoutParams)?.let {
            outRect.set(
                /* left= */
                it.leftSpacing, /* top= */
                0, /* right= */
                it.rightSpacing, /* bottom= */
                0,
            )
        }
    }

    internal fun updateItemLayoutParams(
        layoutParams: ItemLayoutParams,
        pos: Int,
        adapter: RecyclerView.Adapter<*>,
    ) {
        if (pos == 0) logger.debug { "updateItemLayoutParams: spacings=$effectiveSpacingEdge,$effectiveSpacingBetween" }
        // Only the first item gets the edge on its left and only the last gets it on its right, so
        // a single item gets both.
        val leftSpacing = if (pos == 0) effectiveSpacingEdge else effectiveSpacingBetween
        val rightSpacing = if (pos == adapter.itemCount - 1) effectiveSpacingEdge else 0

        layoutParams.leftMargin = leftSpacing
        layoutParams.rightMargin = rightSpacing
    }
}
