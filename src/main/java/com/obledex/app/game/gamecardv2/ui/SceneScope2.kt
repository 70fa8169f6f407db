/*
 * Animates a composable between layout positions and sizes inside a lookahead scope. The
 * sharedElement modifier measures its content in an intermediate layout and publishes the
 * lookahead position and size as snapshot state. A coroutine started once per element watches
 * those targets together with the latest animate callback. When a target changes, the coroutine
 * either snaps two Animatables or hands them to the callback. Later layout passes measure with the
 * animated size and place the content at the animated offset, taken relative to where it would
 * otherwise sit; runningTransitions counts callbacks in progress across every element of the
 * scope.
 */
package com.obledex.app.game.gamecardv2.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector2D
import androidx.compose.animation.core.VectorConverter
import androidx.compose.runtime.Immutable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.layout.LookaheadScope
import androidx.compose.ui.layout.intermediateLayout
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

@Immutable
@OptIn(ExperimentalComposeUiApi::class)
class SceneScope2(lookaheadScope: LookaheadScope): LookaheadScope by lookaheadScope {

    /**
     * Raised before each animate callback and lowered in a finally block, so it returns to its
     * earlier value even when a callback throws or is cancelled.
     */
    var runningTransitions: MutableIntState = mutableIntStateOf(0)

    /**
     * Without animate the element jumps straight to new targets; tag appears only in the inspector
     * name.
     */
    fun Modifier.sharedElement(
        animate: (suspend SharedElementTarget.() -> Unit)? = null,
        log: Boolean = false,
        tag: String? = null
    ): Modifier = composed(
        inspectorInfo = {
            name = "sharedElement(tag=$tag)"
            value = animate
        }
    ) {
        // Created lazily from the first complete target pair, so an element starts at its first
        // target with no motion.
        val offsetAnimation = remember {
            mutableStateOf<Animatable<IntOffset, AnimationVector2D>?>(null)
        }
        val sizeAnimation = remember {
            mutableStateOf<Animatable<IntSize, AnimationVector2D>?>(null)
        }
        // Lets the long-lived effect below read the current animate lambda without being restarted
        // when a new lambda is passed.
        val animateCallback = rememberUpdatedState(animate)
        // Position, in lookahead scope coordinates, where the content would be placed with zero
        // offset; subtracted from the animated position to get a local placement offset.
        val placementOffset = remember {
            mutableStateOf(IntOffset.Zero)
        }
        val target = remember {
            mutableStateOf<IntOffset?>(null)
        }
        val targetSize = remember {
            mutableStateOf<IntSize?>(null)
        }

        // Keyed on Unit, so it starts once per element and keeps collecting until the element
        // leaves composition.
        LaunchedEffect(Unit) {
            if (log) {
                logger.debug { "collecting" }
            }
            snapshotFlow {
                Triple(target.value, targetSize.value, animateCallback.value)
            }
                // callbacks are compared by their hash codes
                .distinctUntilChanged { old, new ->
                    old.first == new.first && old.second == new.second && old.third.hashCode() == new.third.hashCode()
                }
                .onEach {
                    // Nothing happens until layout has published both a position and a size.
                    if (it.first == null || it.second == null) return@onEach

                    if (log) {
                        logger.debug { "collect: ${it.first}; ${it.second}; ${it.third.hashCode()}" }
                    }

                        val curOffsetAnimation = offsetAnimation.value ?: Animatable(
                            it.first!!,
                            IntOffset.VectorConverter
                        ).also {
                            offsetAnimation.value = it
                        }
                        val curSizeAnimation = sizeAnimation.value ?: Animatable(
                            it.second!!,
                            IntSize.VectorConverter
                        ).also {
                            sizeAnimation.value = it
                        }

                        // A changed callback alone passes distinctUntilChanged but starts no
                        // motion here, because the targets match what the animatables already aim
                        // at.
                        if (curOffsetAnimation.targetValue != it.first || curSizeAnimation.targetValue != it.second) {
                            if (log) {
                                logger.debug { "animate: from: ${curOffsetAnimation.value}; ${curSizeAnimation.value} to: ${it.first}; ${it.second}" }
                            }

                            // Each snap runs in its own child coroutine, so neither waits for the
                            // other.
                            if (it.third == null) {
                                launch {
                                    curOffsetAnimation.snapTo(it.first!!)
                                }
                                launch {
                                    curSizeAnimation.snapTo(it.second!!)
                                }
                            } else {
                                runningTransitions.intValue += 1
                                try {
                                    // The callback runs inside onEach, so the next target change
                                    // is not handled until it returns.
                                    it.third!!(SharedElementTarget(curOffsetAnimation, curSizeAnimation, it.first!!, it.second!!))
                                } finally {
                                    runningTransitions.intValue -= 1
                                }
                            }
                        }
                }
                .launchIn(this)
        }

        this.intermediateLayout { measurable, constraints ->
            targetSize.value = lookaheadSize

            // Before any animation exists, the content is measured at its lookahead size.
            val size = sizeAnimation.value?.value ?: lookaheadSize

            // Equal minimum and maximum values force the exact animated size; an animated 120x80
            // size gives width 120..120 and height 80..80.
            val newConstraints = Constraints(
                size.width,
                size.width,
                size.height,
                size.height,
            )
            val placeable = measurable.measure(newConstraints)

            layout(placeable.width, placeable.height) {
                if (coordinates != null) {
                    val position =
                        lookaheadScopeCoordinates.localLookaheadPositionOf(coordinates!!)
                    target.value = IntOffset(position.x.roundToInt(), position.y.roundToInt())
                    val offset = lookaheadScopeCoordinates.localPositionOf(coordinates!!, Offset.Zero)
                    placementOffset.value = IntOffset(offset.x.roundToInt(), offset.y.roundToInt())
                    if (animate != null) {
                        // An animated position of (100, 50) with a placement offset of (60, 50)
                        // places the content at (40, 0).
                        val animatedOffset = offsetAnimation.value?.let {
                            IntOffset(
                                it.value.x - placementOffset.value.x,
                                it.value.y - placementOffset.value.y,
                            )
                        }
                            ?: IntOffset(
                                target.value!!.x - placementOffset.value.x,
                                target.value!!.y - placementOffset.value.y,
                            )
                        placeable.place(animatedOffset)
                    } else {
                        // Without a callback the content sits at its normal position, though
                        // targets are still recorded above.
                        placeable.place(IntOffset.Zero)
                    }
                }
            }
        }
    }
}
