/*
 * Records a list's first visible item index and the scroll offset within that item.
 */
package com.obledex.app.feature.news.screen.ui

internal data class ScrollPosition(
    val firstVisibleItemIndex: Int,
    val firstVisibleItemScrollOffset: Int
)
