/*
 * Decides whether a top card match should lead to a friendship request with the first opponent,
 * and if so suspends until the actor has been active in that match and then finished the turn. The
 * resolver reads the manager's stored requests and the actor's friend set, logs its decision, then
 * collects the manager's active match flow twice, in that order. It returns the same value when
 * every check and both waits succeed, and null otherwise, including when the flow ends first.
 */
package com.obledex.app.feature.inappnotifications.domain.manager

import com.obledex.app.core.business.cardstack.TopCardMatch
import com.obledex.app.core.business.game.model.firstOpponent
import com.obledex.app.core.business.game.model.isActive
import com.obledex.app.core.datastore.get
import java.util.HashSet
import kotlinx.coroutines.flow.firstOrNull

private class ActiveMatchFriendshipResolver(
    private val actorUserId: String,
    private val manager: FriendshipManager,
    private val friends: HashSet<String>
) {

    suspend operator fun invoke(value: TopCardMatch?): TopCardMatch? {
        val match = value?.match ?: return null
        val opponent = match.firstOpponent(actorUserId) ?: return null
        val opponentUserId = opponent.userId
            ?: return null
        // A non-null entry under the opponent's id means a request was already recorded, for
        // example by TopCardMatchCollector's put.
        val alreadyRequestedFriendship: String? = manager.friendshipRequests.get<String?>(opponentUserId)
        // Only the match creator qualifies, in rounds 14 to 16 inclusive, with the match
        // unfinished and the opponent neither a friend nor already requested; round 13 or 17 gives
        // null.
        val shouldRequestFriendship = match.creatorId == actorUserId &&
            match.round in 14..16 &&
            !match.finished &&
            !friends.contains(opponentUserId) &&
            alreadyRequestedFriendship == null

        manager.logger.debug {
            "match ${match.matchId}: shouldRequestFriendship=$shouldRequestFriendship, " +
                "alreadyRequestedFriendship=$alreadyRequestedFriendship"
        }

        if (!shouldRequestFriendship) return null

        // Wait until the actor is active in this still running match.
        manager.topCardMatchManager.activeMatch.firstOrNull { topCardMatch ->
            topCardMatch?.match?.let {
                it.matchId == match.matchId &&
                    !it.finished &&
                    it.isActive(actorUserId)
            } ?: false
        } ?: return null

        manager.logger.debug { "waiting for actor to become inactive" }

        // Then wait until the actor's turn is over and no backend move is pending.
        manager.topCardMatchManager.activeMatch.firstOrNull { topCardMatch ->
            topCardMatch?.match?.let {
                // Without the first wait, this check could pass at once on a state where the actor
                // was never active.
                it.matchId == match.matchId &&
                    !it.finished &&
                    !it.isActive(actorUserId)
            } == true &&
                !topCardMatch.waitingForBackendMove
        } ?: return null

        return value
    }
}

/**
 * A new resolver is built on each call, so nothing carries over between calls.
 */
internal suspend fun FriendshipManager.onTopCardMatchChanged(
    actorUserId: String,
    friends: HashSet<String>,
    topCardMatch: TopCardMatch?,
): TopCardMatch? = ActiveMatchFriendshipResolver(actorUserId, this, friends)(topCardMatch)
