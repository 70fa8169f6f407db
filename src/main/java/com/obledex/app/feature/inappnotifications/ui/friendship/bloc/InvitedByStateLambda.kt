/*
 * Turns any incoming friendship state into an InvitedBy state built from the user, game package
 * and match context held here.
 */
package com.obledex.app.feature.inappnotifications.ui.friendship.bloc

import com.obledex.app.core.business.game.MatchContext
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.user.User

internal class InvitedByStateLambda(
    private val user: User,
    private val gamePackage: GamePackage,
    private val matchContext: MatchContext
) : suspend (FriendshipState) -> FriendshipState {

    override suspend fun invoke(state: FriendshipState): FriendshipState {
        // The incoming state is ignored, and the fourth argument is always false, whatever state
        // came before.
        return FriendshipState.InvitedBy(user, gamePackage, matchContext, false)
    }
}
