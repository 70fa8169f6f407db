package com.obledex.app.game.gamecardv2.ui.play

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay
import kotlin.time.Duration.Companion.milliseconds

/**
 * Hides the player connection right away, but shows it only after a short delay.
 */
internal suspend fun playerConnectionVisibility(
    visible: Boolean,
    playerConnectionVisible: MutableState<Boolean>
) {
    if (!visible) {
        playerConnectionVisible.value = false
    } else {
        // Delay is cancellable, so a cancelled call never sets the state to true.
        delay(500.milliseconds)
        playerConnectionVisible.value = true
    }
}
