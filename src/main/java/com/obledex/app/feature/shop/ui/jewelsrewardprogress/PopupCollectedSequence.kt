/*
 * Slides offsetX in to 0 and publishes the played count through the produced state. It then either
 * slides out and leaves, or pauses and then leaves or sends Collect. Each step awaits the previous
 * one.
 */
package com.obledex.app.feature.shop.ui.jewelsrewardprogress

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.runtime.ProduceStateScope
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.Easings

import kotlinx.coroutines.delay

import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds

private suspend fun PopupCollectedSequence(
    scope: ProduceStateScope<Int>,
    offsetX: Animatable<Dp, AnimationVector1D>,
    state: JewelsRewardProgressViewModel.State,
    viewModel: JewelsRewardProgressViewModel,
    boxScope: BoxWithConstraintsScope,
) {
    offsetX.animateTo(0.dp, tween(durationMillis = 500, easing = Easings.curveEaseIn))
    delay(125.milliseconds)
    // The cast throws if state is not Progress; after it, state is smart cast for the checks
    // below.
    scope.value = (state as JewelsRewardProgressViewModel.State.Progress).totalPlayedCount

    // Not enough plays to unlock yet: slide the popup out to the left, then close it.
    if (state.totalPlayedCount < state.unlockCount) {
        // For example, with 3 plays of 5, the count stays shown for 4 seconds before the 500 ms
        // slide-out.
        delay(4.seconds)
        offsetX.animateTo(-boxScope.maxWidth, tween(durationMillis = 500, easing = Easings.curveEaseOut))
        viewModel.navigator.goBack(viewModel.destination)
    } else {
        delay(3.seconds)
        // With enough plays, already unlocked jewels only close the screen; otherwise Collect is
        // sent and nothing navigates here.
        if (state.jewelsUnlocked) {
            viewModel.navigator.goBack(viewModel.destination)
        } else {
            viewModel.handleEvent(JewelsRewardProgressViewModel.Event.Collect)
        }
    }
}
