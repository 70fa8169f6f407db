/*
 * Adapts a Compose PagerState to CardContainerState, animating page changes.
 */
package com.obledex.app.feature.cardstack.ui

import androidx.compose.foundation.pager.PagerState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class HorizontalPagerCardContainerState(
    override val pageCount: Int,
    override val defaultPageIndex: Int,
    val pagerState: PagerState,
    private val coroutineScope: CoroutineScope
) : CardContainerState {

    override fun scrollToPage(
        pageIndex: Int
    ) {
        // scrollToPage returns at once; the animation runs in the launched coroutine and stops if
        // coroutineScope is cancelled.
        coroutineScope.launch {
            pagerState.animateScrollToPage(pageIndex)
        }
    }

}
