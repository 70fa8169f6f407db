/*
 * Builds the start-screen player entries for one game from a collection of users, one entry per
 * user. The short overload reads the active matches for this game and loads user infos, then hands
 * off to the full overload. Callers that already hold that data can call the full overload
 * directly. The full overload fetches ratings, groups and the start cost once, then checks each
 * user separately for startability and difficulty against the actor.
 */
package com.obledex.app.feature.gamestart.ui.mappers

import com.obledex.app.billing.domain.usecases.StartMatchCostUseCase
import com.obledex.app.core.business.friends.LoadUserInfosUseCase
import com.obledex.app.core.business.friends.UserInfos
import com.obledex.app.core.business.game.MatchManager
import com.obledex.app.core.business.game.domain.usecases.MatchStartableUseCase
import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.game.model.PlayerType
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.group.GroupManager
import com.obledex.app.core.business.group.groups
import com.obledex.app.core.business.scoring.OpponentDifficulty
import com.obledex.app.core.business.scoring.ScoringManager
import com.obledex.app.core.business.scoring.absoluteScorings
import com.obledex.app.core.business.user.User
import com.obledex.app.core.logging.LogLevel
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.feature.gamestart.domain.models.GameStartPlayer
import com.obledex.app.feature.gamestart.ui.gameprofile.viewmodel.toPlayerInput

class UserToPlayerMapper(
    private val scoringManager: ScoringManager,
    private val matchManager: MatchManager,
    private val loadUserInfosUseCase: LoadUserInfosUseCase,
    private val matchStartable: MatchStartableUseCase,
    private val groupManager: GroupManager,
    private val startMatchCost: StartMatchCostUseCase,
) {
    suspend operator fun invoke(
        actorUser: User,
        gamePackage: GamePackage,
        groupKey: Group.Key?,
        users: Collection<User>,
    ): List<GameStartPlayer.User> {
        // Reads the current value of the flow once and keeps only matches whose gameId equals the
        // package id, so matches in other games don't affect startability.
        val activeMatches = matchManager.activeMatches.value.filter { it.gameId == gamePackage.id }
        val userInfos = loadUserInfosUseCase(actorUser.userId, users)

        return invoke(actorUser, gamePackage, groupKey, users, activeMatches, userInfos)
    }

    suspend operator fun invoke(
        actorUser: User,
        gamePackage: GamePackage,
        groupKey: Group.Key?,
        users: Collection<User>,
        activeMatches: List<Match>,
        userInfos: UserInfos,
    ): List<GameStartPlayer.User> {
        val actorUserId = actorUser.userId
        // The actor's id is added so its own rating is available as actorScoring below. Other keys
        // come from userInfos, not from users, so a user missing there gets no scoring: a zero match
        // count and a null creator scoring.
        val scorings = scoringManager.absoluteScorings(
            userIds = userInfos.users.keys + actorUserId,
            gameId = gamePackage.id,
        )
        // Loaded once per call and shared by every per-user startability check instead of being
        // fetched per user.
        val groups = groupManager.groups()

        // Depends only on the actor and the package, so every entry in the result carries the same
        // cost object.
        val start = startMatchCost.invoke(actorUser, gamePackage)

        // The result keeps the order and size of users, and a user listed twice yields two
        // entries.
        return users
            .map { user ->
                val userId = user.userId
                val userInfo = userInfos.info(userId)

                // Each user is checked as the sole opponent, so the flag describes a match with
                // just that user rather than with the whole selection.
                val startable = matchStartable(
                    actorUser = actorUser,
                    groups = groups,
                    opponentUsers = listOf(user),
                    playerInputs = listOf(PlayerType.User.toPlayerInput(userId)),
                    gamePackage = gamePackage,
                    activeMatches = activeMatches,
                    groupKey = groupKey
                )

                GameStartPlayer.User(
                    user = user,
                    info = userInfo,
                    startable = startable,
                    absoluteMatchCount = scorings[userId]?.statistic?.total ?: 0,
                    difficulty = OpponentDifficulty.valueOf(
                        creatorUser = user,
                        creatorScoring = scorings[userId],
                        actorScoring = scorings[actorUserId]
                    ),
                    cost = start,
                )
            }
            .also { logger.debug { "invoke.4" } }
    }

    /**
     * Declared below invoke but set when the object is constructed, so it exists before any call.
     */
    private val logger = EloLogger(LogLevel.Info)
}
