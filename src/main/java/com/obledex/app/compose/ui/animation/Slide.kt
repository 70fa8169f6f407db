/*
 * Slides from one content to the next by moving them horizontally across the full available width.
 * The public Slide wraps the target in a Transition and hands it to the private Slide, which keeps
 * a state list of items on screen and a map from each item to a composable that offsets it. A new
 * target extends the list and rebuilds the map, and once the transition settles every item but the
 * target is dropped.
 */
package com.obledex.app.compose.ui.animation

import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.animation.core.Transition
import androidx.compose.animation.core.animateDp
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.updateTransition
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Composable
fun <T> Slide(
    targetState: T,
    modifier: Modifier = Modifier,
    direction: SlideDirection? = SlideDirection.RightToLeft,
    spec: FiniteAnimationSpec<Dp> = tween(),
    contentKey: (targetState: T) -> Any? = { it },
    content: @Composable (targetState: T) -> Unit
) {
    // updateTransition animates from the previous target to the new one whenever targetState
    // changes, so the caller supplies only values.
    val transition = updateTransition(targetState, label = "transition")
    Slide(transition, modifier, direction, spec, contentKey, content)
}

@Composable
private fun <T> Slide(
    transition: Transition<T>,
    modifier: Modifier,
    direction: SlideDirection?,
    spec: FiniteAnimationSpec<Dp>,
    contentKey: (targetState: T) -> Any?,
    content: @Composable (targetState: T) -> Unit
) {
    var visibleItems = remember { mutableStateListOf(transition.currentState) }
    val contentMap = remember { mutableMapOf<T, @Composable (() -> Unit)>() }
    // Runs only once the transition has settled while stale items remain; clearing the map makes
    // the block below rebuild it for the lone target.
    if (transition.currentState == transition.targetState &&
        !(visibleItems.size == 1 && visibleItems[0] == transition.targetState)
    ) {
        val isNotTarget = remember(transition) {
            { item: T -> item != transition.targetState }
        }
        visibleItems.removeAll(isNotTarget)
        contentMap.clear()
    }

    BoxWithConstraints(modifier) {
        if (!contentMap.containsKey(transition.targetState)) {
            // An item whose content key matches the target's is replaced in place, so its slot and
            // composition key stay and no second copy slides in.
            val index = visibleItems.indexOfFirst {
                contentKey.invoke(it) == contentKey.invoke(transition.targetState)
            }
            if (index == -1) {
                visibleItems.add(transition.targetState)
            } else {
                visibleItems[index] = transition.targetState
            }
            contentMap.clear()
            visibleItems.forEach { targetState ->
                contentMap[targetState] = {
                    val alpha by transition.animateDp({ spec }, label = "alpha") {
                        // Example, RightToLeft, items [A, B], going from A to B: A moves from 0 to
                        // -maxWidth, while B matches neither A nor item 1 at state A, so it starts
                        // at maxWidth and ends at 0. A null direction takes the opposite signs.
                        when (it) {
                            targetState -> 0.dp
                            visibleItems.getOrNull(1) -> {
                                if (direction == SlideDirection.RightToLeft) -maxWidth
                                else maxWidth
                            }
                            else -> {
                                if (direction == SlideDirection.RightToLeft) maxWidth
                                else -maxWidth
                            }
                        }
                    }
                    Box(
                        modifier = Modifier.graphicsLayer { translationX = alpha.toPx() },
                        contentAlignment = Alignment.TopStart
                    ) {
                        content(targetState)
                    }
                }
            }
        }
        // Later items are drawn over earlier ones, and key ties each item's composition to its
        // content key across rebuilds.
        visibleItems.forEach { targetState ->
            key(contentKey.invoke(targetState)) {
                contentMap[targetState]?.invoke()
            }
        }
    }
}
