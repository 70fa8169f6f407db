/*
 * Waits 500 ms, then animates the list until zero-based item 2, the third item, reaches the top.
 */
package com.obledex.app.feature.settings.ui.accountedit.ui

import androidx.compose.foundation.lazy.LazyListState
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.delay

private suspend fun scrollToItem2AfterDelay(state: LazyListState) {
    delay(500.milliseconds)
    state.animateScrollToItem(index = 2)
}
