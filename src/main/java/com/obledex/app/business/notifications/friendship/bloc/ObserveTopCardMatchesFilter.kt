/*
 * Decides whether a top card match should lead to a friendship request, returning the match if so
 * and null otherwise. After the static checks pass, it suspends on the active match flow twice:
 * first until the actor is active in that unfinished match, then until the actor is inactive with
 * no backend move pending.
 */
package com.obledex.app.business.notifications.friendship.bloc

import com.obledex.app.core.business.cardstack.TopCardMatch
import com.obledex.app.core.business.game.model.firstOpponent
import com.obledex.app.core.business.game.model.isActive
import kotlinx.coroutines.flow.firstOrNull
import kotlin.reflect.typeOf

internal class ObserveTopCardMatchesFilter(
    private val actorUserId: String,
    private val manager: FriendshipManager,
    private val friends: HashSet<String>,
) : suspend (TopCardMatch?) -> TopCardMatch? {
    override suspend fun invoke(match: TopCardMatch?): TopCardMatch? {
        val value = match ?: return null
        val input = value.match
        // A match with no opponent for the actor returns null before any request lookup.
        val opponent = input.firstOpponent(actorUserId)?.userId ?: return null
        // A non-null stored value for the opponent means a request already exists, and that blocks
        // the check below.
        val requested = manager.friendshipRequests.get(opponent, typeOf<String>(), false) as String?
        // Only the creator's unfinished matches in rounds 14..16 against a non-friend without a pending request qualify
        val shouldCheck =
            input.creatorId == actorUserId
            && !input.finished
            && input.round in 14..16
            && !friends.contains(opponent)
            && requested == null
        manager.logger.debug { "top card changed to ${input.matchId} -> check: $shouldCheck ($requested)" }
        if (!shouldCheck) return null

        // If the flow ends before a matching value arrives, firstOrNull yields null and nothing
        // qualifies.
        val result = manager.topCardMatchManager.activeMatch
            .firstOrNull { current ->
                if (current == null) return@firstOrNull false
                val currentInput = current.match
                currentInput.matchId == value.match.matchId
                    && !currentInput.finished
                    && currentInput.isActive(actorUserId)
            }
        if (result == null) return null

        manager.logger.debug { "waiting for actor to become inactive" }
        // The found value is not kept; only reaching it matters.
        manager.topCardMatchManager.activeMatch.firstOrNull { current ->
            if (current == null) return@firstOrNull false
            val currentInput = current.match
            currentInput.matchId == value.match.matchId
                && !currentInput.finished
                && !currentInput.isActive(actorUserId)
                && !current.waitingForBackendMove
        } ?: return null
        return value
    }
}
