/*
 * Packs items into rows of at most maxLineSpan span units and adds each finished row to the
 * LazyListScope as one item that provider renders. item closes the current row before adding an
 * item that would overflow it, and closes it again right after an item that fills it. The caller
 * must call emitRow once at the end to flush a partial row.
 */
package com.obledex.app.compose.ui.lazylist

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable

internal class DefaultLazyListSpanRowScope(
    private val scope: LazyListScope,
    val provider: @Composable (List<ItemContent>, Int) -> Unit,
    override val maxLineSpan: Int,
) : LazyListSpanRowScope {
    private var itemSpanCount = 0
    private var items: ArrayList<ItemContent> = ArrayList(maxLineSpan)

    override fun item(
        key: Any?,
        contentType: Any?,
        spanCount: Int,
        content: @Composable (Int) -> Unit,
    ) {
        require(spanCount <= maxLineSpan) { "spanCount must be less than $maxLineSpan" }
        if (itemSpanCount + spanCount > maxLineSpan) {
            emitRow()
        }
        val itemContent = ItemContent(
            key = key,
            contentType = contentType,
            spanCount = spanCount,
            content = content
        )
        items.add(itemContent)
        itemSpanCount += spanCount
        if (itemSpanCount >= maxLineSpan) {
            emitRow()
        }
    }

    fun emitRow() {
        if (items.isEmpty()) return
        // The list is swapped out rather than cleared because the item lambda renders currentItems
        // later.
        val currentItems = items
        items = ArrayList(maxLineSpan)
        itemSpanCount = 0
        val contentType = buildString {
            currentItems.forEach {
                append(it.contentType)
            }
        }
        scope.item(contentType = contentType) {
            provider(currentItems, maxLineSpan)
        }
    }
}
