/*
 * Runs a progress animation to full and then acknowledges the match result. If canceled, it jumps
 * straight to full without acknowledging.
 */
package com.obledex.app.game.gamecardv2.ui.play

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.obledex.app.core.business.game.model.Match

suspend fun acknowledgeResultsAnimation(
    canceled: MutableState<Boolean>,
    progress: Animatable<Float, AnimationVector1D>,
    resumed: State<Boolean>?,
    onAcknowledgeResults: (Match) -> Unit,
    result: Match,
) {
    if (canceled.value) {
        progress.snapTo(1f)
    } else {
        // A null resumed state counts as resumed. Only an explicit false skips both the animation
        // and the acknowledgement.
        if (resumed?.value != false) {
            // This is a five-second linear tween with no delay. The callback runs only after
            // animateTo returns.
            progress.animateTo(1f, tween(5000, 0, LinearEasing))
            onAcknowledgeResults(result)
        }
    }
}
