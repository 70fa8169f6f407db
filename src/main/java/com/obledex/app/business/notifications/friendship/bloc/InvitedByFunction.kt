/*
 * Reducer that ignores the current state and returns InvitedBy built from the captured user, game
 * package and match context, with its last argument always false.
 */
package com.obledex.app.business.notifications.friendship.bloc

import com.obledex.app.core.business.game.MatchContext
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.user.User

internal class InvitedByFunction(private val user: User, private val gamePackage: GamePackage, private val matchContext:
        MatchContext) : suspend (FriendshipState) -> FriendshipState {
    override suspend fun invoke(state: FriendshipState): FriendshipState = FriendshipState.InvitedBy(user, gamePackage,
        matchContext, false)
}
