package com.obledex.app.core.business.friends

import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.gamepackage.domain.repository.GamePackageRepository
import com.obledex.app.core.business.gamepackage.domain.repository.GamePackageSelector
import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.group.Member
import com.obledex.app.core.business.group.Relationship
import com.obledex.app.core.business.user.User
import com.obledex.app.core.utils.toMap

class FriendsReducer(private val gamePackageManager: GamePackageRepository) {
    fun relationships(
        actorUserId: String,
        groups: Collection<Group>,
        users: Map<String, User>
    ): Map<String, Relationship> {
        // Users with no Relationship to the actor (valueOf returns null) are dropped, so the
        // result may hold fewer keys than users.
        return users.keys.mapNotNull { userId ->
            Relationship.valueOf(actorUserId, userId, groups)?.let { userId to it }
        }.toMap()
    }

    /**
     * Returns a [Map] associating [User] IDs to their last played [GamePackage]
     *
     * @param groups [Group]s to seek last played [GamePackage]s from
     * @param userIds subset of [User] IDs, or `null` to bound game packages
     *                retrieved to all users
     * @return A [Map] associating [User] IDs to their last played [GamePackage]
     */
    suspend fun lastGames(
        groups: Collection<Group>,
        userIds: Set<String>? = null
    ): Map<String, GamePackage> {
        // A null userIds lets every member qualify.
        fun Member.isOptedIn(): Boolean =
            userIds == null || userId in userIds

        // Collect the latest game IDs
        val lastGameIds = groups.flatMap { group ->
            group.members.mapNotNull { member ->
                if (!member.isOptedIn()) return@mapNotNull null
                // Members without attributes or gameId are skipped. A user in several groups keeps
                // the game from the last group, since toMap lets later pairs win.
                member.attributes?.gameId?.let { gameId -> member.userId to gameId }
            }
        }.toMap()
        // Deduplicated so each package is requested once, however many users played it.
        val gameIds = lastGameIds.values.toSet()

        // Fetch the game packages
        val gamePackages = gamePackageManager.gamePackages(
            selectors = gameIds.map { GamePackageSelector(it) }
        ).toMap { it.id }

        // Relate each game to each user
        val users = lastGameIds.mapNotNull { (userId, gameId) ->
            val gamePackage = gamePackages[gameId] ?: return@mapNotNull null

            // Users whose game ID the repository did not return are left out.
            userId to gamePackage
        }.toMap()

        return users
    }
}
