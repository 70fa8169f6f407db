package com.obledex.app.feature.inappnotifications.domain.usecases

import com.obledex.app.feature.inappnotifications.domain.models.PoolMatchNotification
import com.obledex.app.feature.poolmatches.domain.models.PlayablePoolMatch

/**
 * Gets an unique identifier for a pool match to use as key for dismissed pool matches set
 */
private fun getDismissKey(match: PlayablePoolMatch): String {
    // Game "g1" created by user "u2" gives "g1:u2".
    return "${match.gameId}:${match.creatorUser.userId}"
}

/**
 * Gets an unique identifier for a pool match notification to use as key for dismissed pool matches
 * set
 */
private fun getDismissKey(notification: PoolMatchNotification): String {
    // Must give the same "gameId:creatorId" form as the match overload, or a dismissed match won't
    // match its notification.
    return "${notification.poolMatch.gameId}:${notification.poolMatch.creatorId}"
}
