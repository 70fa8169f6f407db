/*
 * Animates the list to the selected page index, shifted by scrollOffset pixels.
 */
package com.obledex.app.feature.puzzle.ui.dailypuzzle

import androidx.compose.foundation.lazy.LazyListState

suspend fun ScrollToSelectedPage(listState: LazyListState, selectedPageIndex: Int, scrollOffset: Int) {
    listState.animateScrollToItem(selectedPageIndex, scrollOffset)
}
