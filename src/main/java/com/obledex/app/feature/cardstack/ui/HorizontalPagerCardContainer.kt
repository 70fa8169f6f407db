package com.obledex.app.feature.cardstack.ui

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.SaveableStateHolder
import androidx.compose.runtime.saveable.rememberSaveableStateHolder
import androidx.compose.ui.Modifier

import com.obledex.app.core.android.lifecycle.EloLifecycle

@Composable
internal fun HorizontalPagerCardContainer(
    state: HorizontalPagerCardContainerState,
    modifier: Modifier = Modifier,
    content: @Composable BoxScope.(page: Int) -> Unit,
) {
    val cardStackState = LocalCardStackState.current
    val cardState = LocalCardState.current

    val isFirstCard = cardState.index == 0

    HorizontalPagerCardStackStateEffects(
        cardStackState = cardStackState, cardIndex = cardState.index, state = state
    )

    val stateHolder = rememberSaveableStateHolder()
    HorizontalPager(
        state = state.pagerState,
        modifier = modifier,

        // only the first card keeps neighbouring pages composed and can be swiped
        beyondViewportPageCount = if (isFirstCard) 2 else 0,
        userScrollEnabled = isFirstCard,

        // each page is keyed by its own index
        key = remember { { it } },
    ) {
        val page = it

        HorizontalPagerCardPage(
            page = page,
            cardState = cardState,
            state = state,
            content = content,
            stateHolder = stateHolder
        )
    }
}

@Composable
private fun HorizontalPagerCardPage(
    page: Int,
    cardState: CardState,
    state: HorizontalPagerCardContainerState,
    stateHolder: SaveableStateHolder,
    content: @Composable BoxScope.(page: Int) -> Unit,
) {
    // Only the default page, the current page, or any page while a scroll is running is composed.
    // Other pages in the pager's window stay empty.
    val shouldComposeContent by remember {
        derivedStateOf {
            page == state.defaultPageIndex || state.pagerState.isScrollInProgress || state.pagerState.currentPage == page
        }
    }

    if (!shouldComposeContent) return

    // Keyed by page, so a page's saved state outlives its content dropping out of composition and
    // is restored when it comes back.
    stateHolder.SaveableStateProvider(page) {
        val cardContainerCardState = remember {
            CardContainerCardState(
                page, cardState, isDefaultPage = page == state.defaultPageIndex, deriveCardLifecycleState = { page, delegateLifecycleState ->
                    if (delegateLifecycleState == EloLifecycle.State.Resumed) {
                        // Pager state is read each time the lifecycle is computed. A page is
                        // Resumed only when the delegate is resumed, it is current and nothing
                        // scrolls. During any scroll every composed page is Started.
                        if (page == state.pagerState.currentPage && !state.pagerState.isScrollInProgress) {
                            // delegateLifecycleState resumed, the pager page is active, no scroll in progress
                            EloLifecycle.State.Resumed
                        } else if (state.pagerState.isScrollInProgress) {
                            // some scroll in progress
                            EloLifecycle.State.Started
                        } else {
                            // the page isn't active and no scroll is in progress
                            EloLifecycle.State.Created
                        }
                    } else if (page == state.pagerState.currentPage) {
                        // delegateLifecycleState is something else but Resumed, and the pager page is active
                        delegateLifecycleState
                    } else {
                        // delegateLifecycleState isn't resumed, and the pager page is not active,
                        // so keep this page in the created state
                        EloLifecycle.State.Created
                    }
                }
            )
        }

        CompositionLocalProvider(
            LocalCardState provides cardContainerCardState, LocalCardContainerState provides state
        ) {
            Card(modifier = Modifier.fillMaxSize()) {
                content(this, page)
            }
        }
    }
}

@Composable
private fun HorizontalPagerCardStackStateEffects(
    cardStackState: CardStackState, cardIndex: Int, state: HorizontalPagerCardContainerState,
) {
    val isCollapsed by cardStackState.isCollapsed
    val currentPage = state.pagerState.currentPage

    LaunchedEffect(cardIndex, isCollapsed) {
        // currentPage is read at composition, but this block reruns only when cardIndex or
        // isCollapsed changes, so it acts on the page that was current at that moment.
        if (currentPage != state.defaultPageIndex) {
            // reset the pager for any card but the first, or for the first one once the stack is collapsed
            if (cardIndex != 0 || isCollapsed) {
                if (cardIndex == 0) {
                    // The first card is the one that can be swiped, so its reset is animated,
                    // while other cards jump to the default page at once.
                    state.pagerState.animateScrollToPage(state.defaultPageIndex)
                } else {
                    state.pagerState.scrollToPage(state.defaultPageIndex)
                }
            }
        }
    }
}
