/*
 * Builds the Loaded screen state from the acting user, game package, invitation-link flag, rooms
 * and three lists of players.
 */
package com.obledex.app.feature.gamestart.ui.playwithfriends

import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.user.User
import com.obledex.app.feature.gamestart.domain.models.GameStartPlayer
import com.obledex.app.feature.gamestart.domain.models.GameStartRoom

private fun loadedState(
    actor: User,
    gamePackage: GamePackage,
    withInvitationLink: Boolean,
    rooms: List<GameStartRoom>,
    friends: List<GameStartPlayer.User>,
    recentOpponents: List<GameStartPlayer.User>,
    lastGamePartners: List<GameStartPlayer.User>
): PlayWithFriendsViewModel.State {
    // The recentOpponents argument is stored in the recents field; fields not passed here, such as
    // isLoading, players and isInvitationSent, take their declared defaults.
    return PlayWithFriendsViewModel.State.Loaded(
        actor = actor,
        gamePackage = gamePackage,
        withInvitationLink = withInvitationLink,
        rooms = rooms,
        friends = friends,
        recents = recentOpponents,
        lastGamePartners = lastGamePartners
    )
}
