/*
 * Lays out a lazy list as rows of equal-width items, with the row size chosen from the window
 * width class. maxLineSpan gives the item count per row. defaultRowProvider builds the composable
 * for one row, and padding comes from the scope's window size class. The row composable takes its
 * span count as a parameter rather than calling maxLineSpan.
 */
package com.obledex.app.feature.gamestart.ui.gamestart.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.WindowSizeClass
import com.obledex.app.compose.ui.WindowWidthSizeClass
import com.obledex.app.compose.ui.lazylist.ItemContent
import com.obledex.app.compose.ui.lazylist.LazyListSpanScope

object GameStartDefaults {

    /**
     * Compact and any other width class fall through to 20.dp, so only Expanded widens the side
     * margins, to 30.dp.
     */
    private fun rowPadding(windowSizeClass: WindowSizeClass): Dp = when (windowSizeClass.widthSizeClass) {
        WindowWidthSizeClass.Medium -> 20.dp
        WindowWidthSizeClass.Expanded -> 30.dp
        else -> 20.dp
    }

    /**
     * Example: a Medium or Expanded window gives 3 items per row, and Compact gives 2.
     */
    fun maxLineSpan(windowSizeClass: WindowSizeClass): Int = when (windowSizeClass.widthSizeClass) {
        WindowWidthSizeClass.Medium, WindowWidthSizeClass.Expanded -> 3
        else -> 2
    }

    fun defaultRowProvider(scope: LazyListSpanScope): @Composable (rowItems: List<ItemContent>, maxLineSpan: Int) -> Unit =
        { rowItems, maxLineSpan ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = rowPadding(scope.windowSizeClass)),
                horizontalArrangement = Arrangement.spacedBy(12.dp, alignment = Alignment.CenterHorizontally),
                verticalAlignment = Alignment.Top
            ) {
                // With maxLineSpan 3 and 2 items, this is 1, so one spacer fills the third slot.
                // If there are more items than spans, the value is negative and repeat runs zero
                // times.
                val remainderSpan = maxLineSpan - rowItems.size
                // Each item box carries weight 1f, so items split the row width equally after the
                // 12.dp gaps.
                rowItems.forEachIndexed { indexInRow, itemContent ->
                    Box(
                        modifier = Modifier.weight(1f),
                        contentAlignment = Alignment.TopStart
                    ) {
                        // The index passed here is the position within this row, not within the
                        // whole list.
                        itemContent.content(indexInRow)
                    }
                }
                // Empty slots keep items the same width in a partially filled row
                repeat(remainderSpan) {
                    Spacer(Modifier.weight(1f))
                }
            }
        }
}
