/*
 * Lays out a row of horizontally draggable pages inside one card of a card stack, all shifted by a
 * shared animatable scroll offset held in the container state. Drags are accepted only on the top
 * card (index 0) while the stack is expanded: onDragStarted stores a DragData snapshot, each drag
 * delta snaps the offset within bounds, and onDragStopped picks a target page, animates to it and
 * then stores currentPage. Pages other than the default one are composed only while a drag or
 * animation runs, or when they are current. Collapsing the stack, or the card leaving the top,
 * resets offset and page.
 */
package com.obledex.app.feature.cardstack.ui

import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.SaveableStateHolder
import androidx.compose.runtime.saveable.rememberSaveableStateHolder
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.roundToInt

@Composable
internal fun rememberCardContainerState(
    pageCount: Int,
    defaultPageIndex: Int,
    coroutineScope: CoroutineScope = rememberCoroutineScope(),
): HorizontalPagerCardContainerState {
    val pagerState = rememberPagerState(defaultPageIndex) { pageCount }
    // Remembered without keys, so the state object keeps the pageCount and defaultPageIndex from
    // the first composition.
    return remember {
        HorizontalPagerCardContainerState(pageCount, defaultPageIndex, pagerState, coroutineScope)
    }
}

@Composable
internal fun CardContainer(
    state: DefaultCardContainerState,
    modifier: Modifier = Modifier,
    content: @Composable BoxScope.(page: Int) -> Unit,
) {
    val cardStackState = LocalCardStackState.current
    val cardState = LocalCardState.current
    val cardIndex = cardState.index

    DefaultCardStackStateEffects(cardStackState, cardIndex, state)

    val keyboardController = LocalSoftwareKeyboardController.current
    BoxWithConstraints(modifier = modifier) {
        val density = LocalDensity.current
        val maxWidthPx = with(density) { maxWidth.toPx() }
        // Writes the measured width back only when it differs, so repeated measures with the same
        // width leave the state untouched.
        if (state.maxWidthPx != maxWidthPx) state.maxWidthPx = maxWidthPx
        val draggableState = rememberDraggableState { delta ->
            if (state.dragDataState.value != null) {
                state.coroutineScope.launch {
                    // Positive offsets move toward lower pages. With 3 pages, default 1 and width
                    // 400, the range is [-400, 400], and an offset of 400 puts page 0 at x = 0.
                    state.scrollOffset.snapTo((state.scrollOffset.value + delta).coerceIn(-(state.pageCount - 1 - state.defaultPageIndex) * maxWidthPx, state.defaultPageIndex * maxWidthPx))
                }
            }
        }
        val onDragStarted = remember<suspend CoroutineScope.(Offset) -> Unit>(cardIndex, cardStackState, keyboardController, state, maxWidthPx) {
            { _ ->
                if (cardIndex == 0 && cardStackState.isExpanded.value) {
                    keyboardController?.hide()
                    // Uses the same bounds as the delta handler, so the animation in onDragStopped
                    // cannot overshoot them.
                    state.scrollOffset.updateBounds(-(state.pageCount - 1 - state.defaultPageIndex) * maxWidthPx, state.defaultPageIndex * maxWidthPx)
                    // Records where the drag began, when, and on which page; a null currentPage
                    // counts as the default page.
                    state.dragDataState.value = DragData(state.scrollOffset.value, System.currentTimeMillis(), state.currentPage.value ?: state.defaultPageIndex)
                }
            }
        }
        val onDragStopped = remember<suspend CoroutineScope.(Float) -> Unit>(state, density, maxWidthPx) {
            { velocity ->
                val dragData = state.dragDataState.value
                if (dragData != null) {
                    state.dragDataState.value = null
                    // A fling only counts if the whole drag took under 150 ms and its speed
                    // exceeds VelocityThreshold.
                    val isVelocityConsiderable = System.currentTimeMillis() - dragData.timestamp < 150L && abs(velocity) > with(density) { VelocityThreshold.toPx() }
                    val dragOffset = state.scrollOffset.value - dragData.scrollOffset
                    val defaultPageIndex = state.defaultPageIndex
                    // A quick fling or a drag past 30% of the width moves to the neighbouring page.
                    val page = when {
                        // Example with width 400 and default 1: an offset of 150 gives ceil(0.375)
                        // = 1, so page 0. On the left branch, -150 gives floor(-0.375) = -1, so
                        // page 2.
                        velocity > 0 && isVelocityConsiderable -> defaultPageIndex - ceil(state.scrollOffset.value / maxWidthPx).toInt()
                        dragOffset >= maxWidthPx * 0.3f -> defaultPageIndex - ceil(state.scrollOffset.value / maxWidthPx).toInt()
                        // `&&` binds tighter than `||`, so a left fling or a left drag past 30%
                        // qualifies on its own.
                        velocity < 0 && isVelocityConsiderable || dragOffset <= -(maxWidthPx * 0.3f) -> defaultPageIndex - floor(state.scrollOffset.value / maxWidthPx).toInt()
                        else -> dragData.page
                    }.coerceIn(0, state.pageCount - 1)
                    state.coroutineScope.launch {
                        // An offset of (default - page) * width puts the chosen page at x = 0.
                        // currentPage changes only after the animation finishes.
                        state.scrollOffset.animateTo((state.defaultPageIndex - page) * maxWidthPx, initialVelocity = velocity)
                        state.currentPage.value = page
                    }
                }
            }
        }
        Box(
            Modifier.draggable(
                state = draggableState,
                orientation = Orientation.Horizontal,
                onDragStarted = onDragStarted,
                onDragStopped = onDragStopped,
            ),
            contentAlignment = Alignment.TopStart,
        ) {
            val saveableStateHolder = rememberSaveableStateHolder()
            repeat(state.pageCount) { page ->
                CardContainerPage(page, cardState, state, this@BoxWithConstraints, saveableStateHolder, content)
            }
        }
    }
}

@Composable
private fun DefaultCardStackStateEffects(
    cardStackState: CardStackState,
    cardIndex: Int,
    state: DefaultCardContainerState,
) {
    val isStackCollapsed = cardStackState.isCollapsed.value
    // Also runs on first composition, so a card that starts below the top is reset immediately.
    LaunchedEffect(cardIndex, isStackCollapsed) {
        if (cardIndex != 0 || isStackCollapsed) {
            // The top card animates back when the stack collapses, while cards that are not on top
            // snap back at once.
            if (cardIndex == 0) state.scrollOffset.animateTo(0f) else state.scrollOffset.snapTo(0f)
            state.currentPage.value = state.defaultPageIndex
        }
    }
}

@Composable
private fun CardContainerPage(
    pageIndex: Int,
    cardState: CardState,
    state: DefaultCardContainerState,
    constraintScope: BoxWithConstraintsScope,
    saveableStateHolder: SaveableStateHolder,
    content: @Composable BoxScope.(page: Int) -> Unit,
) {
    key(pageIndex) {
        val showCard by remember {
            derivedStateOf {
                // While dragging or animating, every page is shown so neighbours slide into view.
                // Otherwise only the current page is shown, and a null current page shows none
                // beyond the default one.
                if (state.dragDataState.value != null || state.scrollOffset.isRunning) true else state.currentPage.value?.let { it == pageIndex } ?: false
            }
        }
        // The default page stays composed at all times.
        if (pageIndex == state.defaultPageIndex || showCard) {
            // Keying by page index keeps a page's saveable state while it is out of composition.
            saveableStateHolder.SaveableStateProvider(pageIndex) {
                // Places each page one width per step from the default page; with default 1, page
                // 2 sits one width to the right.
                val containerOffsetX = constraintScope.maxWidth * (pageIndex - state.defaultPageIndex).toFloat()
                val pageCardState = remember {
                    // Only the default page is created with the isDefault flag set.
                    CardContainerCardState(pageIndex, cardState, pageIndex == state.defaultPageIndex, DefaultDeriveCardLifecycleState(state)::invoke)
                }
                CompositionLocalProvider(
                    LocalCardState provides pageCardState,
                    LocalCardContainerState provides state,
                ) {
                    // The offset is a lambda, so scrollOffset is read during placement and each
                    // scroll frame moves the page without recomposing it.
                    val containerOffset: Density.() -> IntOffset = remember(containerOffsetX, state) {
                        {
                            IntOffset(
                                containerOffsetX.roundToPx() + state.scrollOffset.value.roundToInt(),
                                0,
                            )
                        }
                    }
                    Card(Modifier.fillMaxSize().offset(containerOffset)) { content(pageIndex) }
                }
            }
        }
    }
}
