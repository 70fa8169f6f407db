/*
 * Maps the window width class to layout values for the desktop game lists: side padding, items per
 * row, sizing for full-span items, and a row renderer. The row renderer takes its padding from
 * rowPadding through the scope's window size class, so every row in a list gets the same side
 * padding at a given width.
 */
package com.obledex.app.feature.gamestart.ui.desktop

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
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

object GamesDefaults {

    /**
     * Medium gives 60 dp and Expanded 80 dp; every other width class, including Compact, gets 20
     * dp on each side.
     */
    fun rowPadding(windowSizeClass: WindowSizeClass): Dp {
        return when(windowSizeClass.widthSizeClass) {
            WindowWidthSizeClass.Medium -> 60.dp
            WindowWidthSizeClass.Expanded -> 80.dp
            else -> 20.dp
        }
    }

    /**
     * Only Medium and Expanded allow three items per row, and every other class falls back to two.
     */
    fun maxLineSpan(windowSizeClass: WindowSizeClass) = when(windowSizeClass.widthSizeClass) {
        WindowWidthSizeClass.Medium-> 3
        WindowWidthSizeClass.Expanded -> 3
        else -> 2
    }

    fun maxLineSpanItemModifier(windowSizeClass: WindowSizeClass): Modifier {
        // Narrows full-span items on wider screens: Expanded keeps half the width and Medium keeps
        // three quarters.
        val modifier = Modifier.fillMaxWidth(when(windowSizeClass.widthSizeClass) {
            WindowWidthSizeClass.Medium -> 0.75f
            WindowWidthSizeClass.Expanded -> 0.5f
            else -> 1f
        })
        // Only Compact gets a 20 dp side inset, while the other classes rely on the width fraction
        // above.
        return modifier.padding(horizontal = if(windowSizeClass.widthSizeClass == WindowWidthSizeClass.Compact) 20.dp else 0.dp, vertical = 0.dp)
    }

    fun defaultRowProvider(scope: LazyListSpanScope): @Composable (List<ItemContent>, maxLineSpan: Int) -> Unit {
        return { composables, maxLineSpan ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = rowPadding(scope.windowSizeClass), vertical = 0.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterHorizontally),
                verticalAlignment = Alignment.Top,
            ) {
                DefaultRowContent(composables, maxLineSpan)
            }
        }
    }
}
