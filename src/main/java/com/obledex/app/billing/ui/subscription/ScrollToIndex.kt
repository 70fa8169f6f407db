package com.obledex.app.billing.ui.subscription

import androidx.compose.foundation.lazy.LazyListState

import kotlin.jvm.internal.Ref

/**
 * Animates a scroll to the item at [index].
 */
internal suspend fun scrollToIndex(
    scrollState: LazyListState,
    index: Ref.IntRef,
) {
    // Reads the ref when called, so the latest stored index wins.
    scrollState.animateScrollToItem(index.element)
}
