/*
 * Keeps a live list of pool matches for one game, ready for the game start screen. invoke collects
 * the manager's pool match stream and reconciles a list it keeps for the life of the flow. Known
 * entries get fresh match data or are dropped. Unseen matches go through map, which loads creator
 * user infos and builds the entries. Each pass emits a snapshot of the list.
 */
package com.obledex.app.feature.gamestart.domain.usecases

import com.obledex.app.core.business.friends.LoadUserInfosUseCase
import com.obledex.app.core.business.game.MatchStartable
import com.obledex.app.core.business.scoring.OpponentDifficulty
import com.obledex.app.core.business.scoring.ScoringManager
import com.obledex.app.core.business.user.User
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import com.obledex.app.feature.gamestart.domain.models.GameStartPlayer
import com.obledex.app.feature.poolmatches.domain.models.PlayablePoolMatch
import com.obledex.app.feature.poolmatches.domain.repository.PoolMatchManager
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.collectLatest

class PoolMatchesUseCase(
    private val poolMatchManager: PoolMatchManager,
    private val scoringManager: ScoringManager,
    private val loadUserInfos: LoadUserInfosUseCase,
) {

    private val logger: Logger = EloLogger()

    operator fun invoke(
        actorUser: User,
        gameId: String,
        selectedPoolMatchId: String? = null,
        initial: List<GameStartPlayer.PoolMatch> = emptyList()
    ): Flow<List<GameStartPlayer.PoolMatch>> = channelFlow {
        // This list lives for the whole collection, so entries keep their order and extra fields
        // across emissions. The initial entries are reconciled on the first emission like any
        // others.
        val poolMatchPlayers = mutableListOf<GameStartPlayer.PoolMatch>()
        if (initial.isNotEmpty()) poolMatchPlayers.addAll(initial)

        // collectLatest cancels an unfinished pass, such as one suspended in map, when a newer
        // list arrives.
        poolMatchManager.poolMatches.collectLatest { allPoolMatches ->

            val filteredPoolMatches = allPoolMatches.filter {
                it.gameId == gameId
            }

            // Updating previous matches,
            // eventually removing cancelled or expired matches
            poolMatchPlayers.forEachIndexed { index, current ->
                val playablePoolMatch = filteredPoolMatches
                    .find { it.matchId == current.matchId }
                // A match that is absent from the latest list is flagged here and removed right
                // after. Otherwise only its poolMatch is replaced, and user, difficulty and cost
                // are kept.
                poolMatchPlayers[index] = if (playablePoolMatch == null) {
                    current.copy(isValid = false)
                } else {
                    current.copy(poolMatch = playablePoolMatch)
                }
            }
            poolMatchPlayers.removeAll { !it.isValid }

            // Adding pool matches
            val missingPoolMatches = filteredPoolMatches.filter { filteredPoolMatch ->
                poolMatchPlayers.all { poolMatchPlayer -> poolMatchPlayer.matchId != filteredPoolMatch.matchId }
            }

            val missingGamePlayers = map(gameId, actorUser, missingPoolMatches)

            poolMatchPlayers.addAll(
                missingGamePlayers.sortedBy {
                    // sortedBy is stable, so only the selected match moves to the front. For
                    // example, new matches a, b, c with selectedPoolMatchId b are appended as b,
                    // a, c after the held entries.
                    if (it.matchId == selectedPoolMatchId) 0 else 1
                }
            )

            // A copy is sent so that later passes, which mutate poolMatchPlayers, don't change a
            // list already emitted.
            this@channelFlow.trySend(poolMatchPlayers.toList())
        }
    }

    suspend fun map(
        gameId: String,
        actorUser: User,
        playablePoolMatches: List<PlayablePoolMatch>,
    ): List<GameStartPlayer.PoolMatch> {

        // The set means each creator is looked up once, even if they created several matches.
        val correlationIds = playablePoolMatches
            .map { it.creatorId }
            .toSet()

        val usersInfos = loadUserInfos(
            actorUserId = actorUser.userId,
            userIds = correlationIds
        )

        val playablePoolMatchesFiltered = playablePoolMatches
            .filter {
                it.gameId == gameId
            }
            .mapNotNull {
                // Matches whose creator has no loaded info are dropped, so the result can be
                // shorter than the input.
                val userInfos = usersInfos[it.creatorId] ?: return@mapNotNull null
                val cost = it.cost
                // absoluteMatchCount falls back to 0 when the creator has no scoring or statistic.
                GameStartPlayer.PoolMatch(
                    matchId = it.matchId,
                    user = userInfos.user,
                    info = userInfos.info,
                    poolMatch = it,
                    startable = MatchStartable.True,
                    absoluteMatchCount = it.creatorScoring?.statistic?.total ?: 0,
                    difficulty = OpponentDifficulty.valueOf(
                        creatorUser = userInfos.user,
                        creatorScoring = it.creatorScoring,
                        actorScoring = it.actorScoring
                    ),
                    cost = cost
                )
            }
        return playablePoolMatchesFiltered
    }
}
