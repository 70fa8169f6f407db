/*
 * Defines a span-row DSL over a LazyListScope. lazyListSpanScope runs content against a
 * DefaultLazyListSpanScope, whose rows calls group items into lines for a provider such as
 * EvenSpacedLazyListSpanRowContent, and whose item adds one plain entry.
 */
package com.obledex.app.compose.ui.lazylist

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.obledex.app.compose.ui.WindowSizeClass

interface LazyListSpanScope {
    val windowSizeClass : WindowSizeClass
    fun rows(
        provider: @Composable (items:List<ItemContent>,maxLineSpan:Int) -> Unit,
        maxLineSpan: Int,
        content: LazyListSpanRowScope.() -> Unit
    )

    fun item(
        key: Any? = null,
        contentType: Any? = null,
        content: @Composable LazyItemScope.() -> Unit
    )

}

fun lazyListSpanScope(
    scope: LazyListScope,
    windowSizeClass: WindowSizeClass,
    content: LazyListSpanScope.() -> Unit
) {
    DefaultLazyListSpanScope(
        scope = scope,
        windowSizeClass = windowSizeClass
    ).content()
}

/**
 * Places every item in an equally weighted cell and fills the span left up to
 * [maxLineSpan] with equally weighted spacers.
 */
@Composable
fun RowScope.EvenSpacedLazyListSpanRowContent(
    composables: List<ItemContent>,
    maxLineSpan: Int,
) {
    var totalSpan = 0

    // Every cell gets weight 1 whatever its spanCount, so spans only decide how many spacers
    // follow, and content receives the item's index in the row.
    composables.forEachIndexed { index, item ->
        totalSpan += item.spanCount

        Box(
            modifier = Modifier.weight(1f)
        ) {
            item.content(index)
        }
    }

    // For maxLineSpan 4 with spans 2 and 1, one spacer follows, which makes three equal cells; a
    // total above maxLineSpan adds none.
    repeat(maxLineSpan - totalSpan) {
        Spacer(
            modifier = Modifier.weight(1f)
        )
    }
}
