/*
 * Implements LazyListSpanScope over a LazyListScope: rows gathers span-sized items through a fresh
 * DefaultLazyListSpanRowScope, and item passes a plain entry straight through.
 */
package com.obledex.app.compose.ui.lazylist

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import com.obledex.app.compose.ui.WindowSizeClass

internal class DefaultLazyListSpanScope(
    private val scope: LazyListScope,
    override val windowSizeClass: WindowSizeClass,
) : LazyListSpanScope {
    override fun rows(
        provider: @Composable (List<ItemContent>, Int) -> Unit,
        maxLineSpan: Int,
        content: LazyListSpanRowScope.() -> Unit,
    ) {
        DefaultLazyListSpanRowScope(scope, provider, maxLineSpan).run {
            content()
            // Flushes the last row, which stays pending when its spans add up to less than
            // maxLineSpan.
            emitRow()
        }
    }

    override fun item(
        key: Any?,
        contentType: Any?,
        content: @Composable LazyItemScope.() -> Unit,
    ) {
        scope.item(key, contentType, content)
    }
}
