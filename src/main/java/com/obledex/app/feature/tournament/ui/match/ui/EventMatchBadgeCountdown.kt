package com.obledex.app.feature.tournament.ui.match.ui

import androidx.compose.runtime.ProduceStateScope
import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.game.model.Player
import com.obledex.app.core.business.user.User
import com.obledex.app.core.utils.EloClock
import kotlinx.coroutines.delay
import kotlin.time.Duration.Companion.seconds

internal suspend fun ProduceStateScope<Pair<Int, Boolean>?>.eventMatchBadgeCountdown(
    match: Match,
    actor: User?,
) {
    // Once finished, wait briefly before publishing the finished marker
    if (match.finished) {
        delay(2.seconds)
        // Marker value for a finished match.
        value = -1234 to false
        return
    }

    // Prefer the actor's active player, else the first active player.
    val watchedPlayer = match.players.firstOrNull {
        it.userId == actor?.userId && it.active
    } ?: match.players.firstOrNull { it.active }

    // No active watched player means no countdown target
    if (watchedPlayer == null) {
        value = null
        return
    }

    // Countdown only makes sense when the watched player has a timeout date
    val timeoutDate = watchedPlayer.timeoutDate
    if (timeoutDate == null) {
        value = null
        return
    }
    // True only when the watched player is the actor's own player; false for the fallback player
    // or without an actor.
    val badgeOpponent = actor != null && watchedPlayer.userId == actor.userId

    while (true) {
        // Don't display less than 0 seconds
        if (EloClock.currentTimeMillis() >= timeoutDate.time) {
            value = null
            return
        }

        // Display remaining time in seconds
        val diff = timeoutDate.time - EloClock.currentTimeMillis()
        // Integer division rounds down, so 2,999 ms left shows 2 and the last second shows 0.
        val diffSeconds = diff / 1_000
        value = diffSeconds.toInt() to badgeOpponent
        delay(1.seconds)
    }
}
