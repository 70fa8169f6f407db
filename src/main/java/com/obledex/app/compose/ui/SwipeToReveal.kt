/*
 * Makes content swipeable horizontally between rest and a position shifted left by offset, keeping
 * the drag in the given DismissState. While the swipe offset is nonzero, revealedContent is drawn
 * behind and content is drawn over it, moved by the current pixel offset, which it also receives.
 */
package com.obledex.app.compose.ui

import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.offset
import androidx.compose.material.DismissState
import androidx.compose.material.DismissValue
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.FractionalThreshold
import androidx.compose.material.swipeable
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import kotlin.math.roundToInt

@ExperimentalMaterialApi
@Composable
fun SwipeToReveal(
    state: DismissState,
    offset: Dp,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    revealedContent: @Composable RowScope.() -> Unit = {},
    content: @Composable RowScope.(offset: Int) -> Unit,
) {
    val density = LocalDensity.current
    // Rest position and the position with the content shifted left by [offset]
    val anchors = mapOf(
        0f to DismissValue.Default,
        with(density) { -offset.toPx() } to DismissValue.DismissedToStart
    )
    Box(modifier) {
        // A release past half the distance between anchors settles on the other anchor.
        Box(Modifier.swipeable(state, anchors, Orientation.Horizontal, enabled, thresholds = { _, _ ->
            FractionalThreshold(0.5f)
        })) {
            // Negative while dragged left; zero hides the revealed row.
            val px = state.offset.value.roundToInt()
            if (px != 0) {
                // matchParentSize fills the box without sizing it, so the content row alone sets
                // the size.
                Row(Modifier.matchParentSize(), content = revealedContent)
            }
            // Drawn after the revealed row, so it covers it.
            Row(Modifier.offset { IntOffset(px, 0) }) {
                content(px)
            }
        }
    }
}
