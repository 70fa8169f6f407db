/*
 * Contract for adding items to rows in which each item claims spanCount of maxLineSpan units.
 */
package com.obledex.app.compose.ui.lazylist

import androidx.compose.runtime.Composable

interface LazyListSpanRowScope {
    val maxLineSpan : Int
    fun item(
        key: Any? = null,
        contentType: Any? = null,
        spanCount: Int = 1,
        content: @Composable (spanCount:Int) -> Unit,
    )

}
