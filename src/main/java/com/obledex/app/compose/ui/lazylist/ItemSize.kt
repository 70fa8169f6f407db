/*
 * Computes an item width for a row from a minimum width and spacing, stretching items to share the
 * leftover or overflow space.
 */
package com.obledex.app.compose.ui.lazylist

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

fun computeItemSize(
    maxWidth: Dp,
    itemMinWidth: Dp,
    itemSpacing: Dp,
    itemCount: Int? = null,
    padding: Dp = 0.dp,
): Dp {
    val availableWidth = maxWidth - padding
    val slotWidth = itemSpacing + itemMinWidth
    // For 360dp, 100dp items and 16dp spacing, 360/116 floors to 3, giving 3.5; with a null
    // itemCount, (360-406+116)/2 adds 35dp, giving 135dp.
    val maxItemsPerRow = (availableWidth / slotWidth).toInt() + 0.5f // Max items that can fit
    if (itemCount != null && itemCount <= maxItemsPerRow) {
        return itemMinWidth
    }
    val remainingSpace = availableWidth - slotWidth * maxItemsPerRow
    val adjustedSpace = if (remainingSpace < 0.dp) {
        if (maxItemsPerRow.toInt() == 1) 0.dp // A single slot keeps the minimum width
        else (remainingSpace + slotWidth) / (maxItemsPerRow.toInt() - 1) // Reduce spacing for overflow
    } else {
        remainingSpace / maxItemsPerRow.toInt().coerceAtLeast(1)
    }
    return itemMinWidth + adjustedSpace
}
