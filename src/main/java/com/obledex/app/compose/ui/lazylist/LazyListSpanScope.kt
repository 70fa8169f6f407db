package com.obledex.app.compose.ui.lazylist

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.obledex.app.compose.ui.WindowSizeClass

interface LazyListSpanScope {
    val windowSizeClass : WindowSizeClass
    /**
     * provider draws one row from that row's items and maxLineSpan.
     */
    fun rows(
        provider: @Composable (items:List<ItemContent>,maxLineSpan:Int) -> Unit,
        maxLineSpan: Int,
        content: LazyListSpanRowScope.() -> Unit
    )

    /**
     * A single list item that is outside any row.
     */
    fun item(
        key: Any? = null,
        contentType: Any? = null,
        content: @Composable LazyItemScope.() -> Unit
    )

}
