/*
 * Notification payload for a playable pool match, with optional creator and actor scorings, the
 * acting user id, and game-of-the-week and bookmark flags.
 */
package com.obledex.app.feature.inappnotifications.domain.models

import com.obledex.app.core.session.api.Scoring
import com.obledex.app.feature.poolmatches.domain.models.PlayablePoolMatch

data class PoolMatchNotification(
    val poolMatch: PlayablePoolMatch,
    val creatorScoring: Scoring?,
    val actorScoring: Scoring?,
    val actorUserId: String,
    val isGameOfTheWeek: Boolean,
    val isBookmarked: Boolean,
    override val timestamp: Long
) : InAppNotification {

    /**
     * Renders as the pool match alone.
     */
    override fun toString(): String {
        return poolMatch.toString()
    }
}
