/*
 * Offers a friendship request to the actor's first opponent in each top-card match, at most once
 * per opponent, using the manager's friendshipRequests cache. For a new opponent it pauses,
 * records the opponent, opens the Friendship screen and then suspends until that screen reports a
 * result.
 */
package com.obledex.app.business.notifications.friendship.bloc

import com.obledex.app.core.business.cardstack.TopCardMatch
import com.obledex.app.core.business.game.model.firstOpponent
import com.obledex.app.core.components.navigator.FriendshipArgs
import com.obledex.app.core.components.navigator.NavigationResult
import com.obledex.app.core.components.navigator.navigationResult
import com.obledex.app.core.components.screen.ScreenName
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.firstOrNull
import kotlin.reflect.typeOf

internal class TopCardMatchCollector(
    private val actorUserId: String,
    private val manager: FriendshipManager,
) : FlowCollector<TopCardMatch> {

    override suspend fun emit(match: TopCardMatch) {
        // Matches with no opponent for the actor are ignored.
        val opponentUserId = match.match.firstOpponent(actorUserId)?.userId ?: return

        // search cache for friendship request for userId
        val alreadyDisplayed = manager.friendshipRequests.get(opponentUserId, typeOf<String>(), false) != null

        if (alreadyDisplayed) {
            // already displayed, let's do nothing
            return
        } else {
            // wait 500ms
            manager.logger.debug { "no friendship request displayed yet for $opponentUserId" }
            delay(500)

            // The opponent is recorded before navigating, so a later match with the same opponent
            // finds it and returns early.
            manager.friendshipRequests.put(opponentUserId, opponentUserId)

            val result = navigationResult()

            manager.navigator.navigate(
                screen = ScreenName.Friendship,
                args = FriendshipArgs.RequestFriendship(opponentUserId),
                result = result,
            )

            // Blocks this emit until the screen yields a non-Initial result.
            result.firstOrNull { it !is NavigationResult.Initial }
        }
    }
}
