/*
 * Describes one row item: its key, content type, span and composable.
 */
package com.obledex.app.compose.ui.lazylist

import androidx.compose.runtime.Composable

data class ItemContent(
    val key: Any?,
    val contentType: Any?,
    val spanCount: Int,
    val content: @Composable (Int) -> Unit,
)
