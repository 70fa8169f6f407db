/*
 * Holds the paging state of a card container: an animated horizontal scroll offset, the drag in
 * progress if any, the settled current page and the measured width. scrollToPage animates the
 * offset in a launched coroutine and sets the page only after the animation finishes.
 */
package com.obledex.app.feature.cardstack.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class DefaultCardContainerState(
    override val pageCount: Int,
    override val defaultPageIndex: Int,
    val coroutineScope: CoroutineScope
) : CardContainerState {

    val scrollOffset: Animatable<Float, AnimationVector1D> = Animatable(0f)

    internal val dragDataState: MutableState<DragData?> = mutableStateOf(null)
    internal val currentPage: MutableState<Int> = mutableStateOf(defaultPageIndex)
    internal var maxWidthPx: Float by mutableFloatStateOf(0f)

    override fun scrollToPage(pageIndex: Int) {
        coroutineScope.launch {
            // The offset is measured from the default page: with defaultPageIndex 1, pageIndex 2
            // and maxWidthPx 400, the target is -400. A cancelled animateTo throws, so currentPage
            // keeps its old value.
            scrollOffset.animateTo(targetValue = (defaultPageIndex - pageIndex) * maxWidthPx)
            currentPage.value = pageIndex
        }
    }
}
