/*
 * Builds the game-start player entries for users the actor can pick, either from an explicit set
 * of user IDs or from the actor's friends and recent opponents. friendsAndRecents collects both ID
 * sets from GroupManager and then delegates to invoke. invoke loads the user infos for those IDs
 * and passes them to the mapper, along with the current active matches.
 */
package com.obledex.app.feature.gamestart.domain.usecases

import com.obledex.app.core.business.friends.LoadUserInfosUseCase
import com.obledex.app.core.business.game.MatchManager
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.group.GroupManager
import com.obledex.app.core.business.group.friendUserIds
import com.obledex.app.core.business.group.recentOpponentUserIds
import com.obledex.app.core.business.user.User
import com.obledex.app.feature.gamestart.domain.models.GameStartPlayer
import com.obledex.app.feature.gamestart.ui.mappers.UserToPlayerMapper

class LoadUserPlayersUseCase(
    private val loadUserInfos: LoadUserInfosUseCase,
    private val userToPlayerMapper: UserToPlayerMapper,
    private val matchManager: MatchManager,
    private val groupManager: GroupManager,
) {

    suspend fun friendsAndRecents(
        actor: User,
        gamePackage: GamePackage,
        groupKey: Group.Key?
    ): List<GameStartPlayer.User> {
        val friendIds = groupManager.friendUserIds(
            actor.userId,
            true
        )

        val recentIds = groupManager.recentOpponentUserIds(actor.userId)

        // Both ID sources are Sets, so + forms their union: a friend who is also a recent opponent
        // is requested only once.
        return invoke(
            actor = actor,
            userIds = friendIds + recentIds,
            gamePackage = gamePackage,
            groupKey = groupKey
        )
    }

    suspend operator fun invoke(
        actor: User,
        userIds: Set<String>,
        gamePackage: GamePackage,
        groupKey: Group.Key?,
    ): List<GameStartPlayer.User> {
        val userInfos = loadUserInfos(actor.userId, userIds)

        // activeMatches.value is read once, at call time, so the returned list reflects the
        // matches active at that moment and does not update afterwards.
        return userToPlayerMapper(
            actor,
            gamePackage,
            groupKey,
            userInfos.users.values,
            matchManager.activeMatches.value,
            userInfos
        )
    }
}
