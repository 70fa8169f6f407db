package com.obledex.app.feature.bugreport.ui.bugreport

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.time.Duration.Companion.milliseconds

/**
 * When the field has focus and the IME is visible, waits 250 ms and then scrolls the list
 * to item 1 with a 15 dp offset.
 */
fun scrollToFirstItemWhenImeOpens(
    hasFocus: Boolean,
    imeVisible: Boolean,
    coroutineScope: CoroutineScope,
    listState: LazyListState,
    density: Density,
) {
    // Does nothing unless both hold. Every call that passes launches a separate scroll.
    if (hasFocus && imeVisible) {
        coroutineScope.launch {
            delay(250.milliseconds)
            // Offset is in pixels: at density 2.0, 15 dp becomes 30 px.
            listState.animateScrollToItem(1, with(density) { 15.dp.roundToPx() })
        }
    }
}
