package com.obledex.app.game.manualcard.view

import androidx.compose.foundation.lazy.LazyListState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private fun scrollToExplainVideo(
    scope: CoroutineScope,
    listState: LazyListState,
    explainVideo: String?
): () -> Unit {
    // Each call launches a new scroll. A later tap cancels one still animating.
    return {
        scope.launch {
            // The target item index shifts by one when the explain video item is shown
            if (explainVideo == null) {
                listState.animateScrollToItem(1)
            } else {
                listState.animateScrollToItem(2)
            }
        }
    }
}
