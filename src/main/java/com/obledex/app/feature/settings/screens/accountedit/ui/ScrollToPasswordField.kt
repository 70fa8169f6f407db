/*
 * Suspends for 500 ms, then animates the given list so that item index 2 becomes the first visible
 * item.
 */
package com.obledex.app.feature.settings.screens.accountedit.ui

import androidx.compose.foundation.lazy.LazyListState

import kotlinx.coroutines.delay
import kotlin.time.Duration.Companion.milliseconds

internal suspend fun scrollToPasswordField(lazyListState: LazyListState) {
    delay(500.milliseconds)
    lazyListState.animateScrollToItem(2)
}
