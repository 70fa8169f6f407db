/*
 * Publishes the seconds left before a match player's timeout into a nullable Int state, refreshing
 * once per second. A finished match instead publishes a marker after two seconds. A missing player
 * or timeout publishes null.
 */
package com.obledex.app.feature.puzzle.ui.match

import androidx.compose.runtime.ProduceStateScope
import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.user.User
import com.obledex.app.core.utils.EloClock
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.delay

suspend fun ProduceStateScope<Int?>.puzzleMatchBadgeCountdown(
    match: Match,
    actor: User?
) {
    val currentMatch = match

    if (currentMatch.finished) {
        delay(2.seconds)
        // Marker value published once a finished match has been shown for a moment.
        value = -1234
        return
    }

    // Prefers the actor's own entry, else the first active player.
    val activePlayer =
        currentMatch.players.firstOrNull { it.userId == actor?.userId }
            ?: currentMatch.players.firstOrNull { it.active }

    val timeoutDate = activePlayer?.timeoutDate

    if (timeoutDate == null) {
        value = null
        return
    }

    while (true) {
        val now = EloClock.currentTimeMillis()

        // Once the deadline passes, null clears the badge and the loop ends.
        if (now >= timeoutDate.time) {
            value = null
            return
        }

        // Integer division truncates: 2,500 ms left shows 2.
        value =
            (((timeoutDate.time - EloClock.currentTimeMillis()) / 1000).toInt())

        delay(1.seconds)
    }
}
