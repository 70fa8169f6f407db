/*
 * Handles a match that passed the friendship checks by recording a request for its first opponent
 * and opening the friendship screen. emit returns early when there is no opponent, no user id or
 * an already stored request. Otherwise it waits half a second and stores the opponent id under its
 * own key before navigating, so a later emission for the same opponent returns early. It then
 * suspends until the screen posts a non-initial result.
 */
package com.obledex.app.feature.inappnotifications.domain.manager

import com.obledex.app.core.business.cardstack.TopCardMatch
import com.obledex.app.core.business.game.model.firstOpponent
import com.obledex.app.core.components.navigator.FriendshipArgs
import com.obledex.app.core.components.navigator.NavigationResult
import com.obledex.app.core.components.navigator.navigationResult
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.datastore.get
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.firstOrNull

internal class TopCardMatchCollector(
    private val actorUserId: String,
    private val manager: FriendshipManager
) : FlowCollector<TopCardMatch> {
    override suspend fun emit(value: TopCardMatch) {
        val match = value.match
        val opponent = match.firstOpponent(actorUserId) ?: return
        val opponentUserId = opponent.userId ?: return
        val alreadyRequestedFriendship: String? = manager.friendshipRequests.get<String?>(opponentUserId)
        if (alreadyRequestedFriendship != null) return

        manager.logger.debug { "requesting friendship with $opponentUserId" }
        delay(500)
        manager.friendshipRequests.put(
            key = opponentUserId,
            data = opponentUserId
        )
        // A fresh result holder is passed to navigate and then observed, so emit does not return,
        // and the collecting flow takes no next match, until the screen answers.
        val navigationResult = navigationResult()

        manager.navigator.navigate(
            screenName = ScreenName.Friendship,
            args = FriendshipArgs.RequestFriendship(
                userId = opponentUserId
            ),
            result = navigationResult
        )

        // Suspend until the friendship screen reports a result.
        navigationResult.firstOrNull { it !is NavigationResult.Initial }
    }
}
