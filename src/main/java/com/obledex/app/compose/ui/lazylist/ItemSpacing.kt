/*
 * Computes the gap between fixed-width items in a row, starting from a minimum gap and adding a
 * share of the leftover or overflow space.
 */
package com.obledex.app.compose.ui.lazylist

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

fun computeItemSpacing(
    maxWidth: Dp,
    itemWidth: Dp,
    itemMinSpacing: Dp,
    itemCount: Int? = null,
    padding: Dp = 0.dp,
): Dp {
    val availableWidth = maxWidth - padding + (itemMinSpacing * 0.5f)
    val slotWidth = itemWidth + itemMinSpacing
    // With 360dp, 100dp items and 16dp gaps, 368/116 floors to 3, giving 3.5; with a null
    // itemCount, (368-406+116)/2 adds 39dp, giving 55dp.
    val maxItemsPerRow = (availableWidth / slotWidth).toInt() + 0.5f // Max items that can fit
    // A count that fits, such as 3 against 3.5, returns the minimum gap unchanged.
    if (itemCount != null && itemCount <= maxItemsPerRow) {
        return itemMinSpacing
    }
    val remainingSpace = availableWidth - slotWidth * maxItemsPerRow
    val adjustedSpace = if (remainingSpace < 0.dp) {
        if (maxItemsPerRow.toInt() <= 1) 0.dp // A single slot keeps the minimum spacing
        else (remainingSpace + slotWidth) / (maxItemsPerRow.toInt() - 1) // Reduce spacing for overflow
    } else {
        remainingSpace / maxItemsPerRow.toInt().coerceAtLeast(1)
    }
    return itemMinSpacing + adjustedSpace
}

@Composable
fun rememberItemSpacing(
    maxWidth: Dp,
    itemWidth: Dp,
    itemMinSpacing: Dp,
    itemCount: Int? = null,
) : Dp {
    // The spacing is recomputed only when one of the inputs changes, and padding stays at its zero
    // default.
    return remember(maxWidth,itemWidth,itemMinSpacing,itemCount) {
        computeItemSpacing(
            maxWidth = maxWidth,
            itemWidth = itemWidth,
            itemMinSpacing = itemMinSpacing,
            itemCount = itemCount
        )
    }
}
