package com.obledex.app.feature.news.screen.ui

/**
 * The offset keeps the partial scroll within the first visible item.
 */
private data class ScrollPosition(
    val firstVisibleItemIndex: Int,
    val firstVisibleItemScrollOffset: Int
)
