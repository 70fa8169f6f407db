/*
 * Groups pool matches by game id and, inside the caller's coroutine scope, starts one concurrent
 * absolute-scorings lookup per game, returning unawaited Deferred pairs of game id and scorings.
 */
package com.obledex.app.feature.poolmatches.data.repository

import com.obledex.app.core.business.game.model.PoolMatch
import com.obledex.app.core.business.scoring.absoluteScorings
import com.obledex.app.core.session.api.Scoring
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async

internal class AbsoluteScoringsBlock(
    private val poolMatches: List<PoolMatch>,
    private val actorUserId: String,
    private val manager: DefaultPoolMatchManager
) {

    suspend operator fun CoroutineScope.invoke(): List<Deferred<Pair<String, Map<String, Scoring>>>> {
        return poolMatches
            .groupBy { it.gameId }
            .map { (gameId, poolMatchesForGame) ->
                val interestedUserIds =
                    poolMatchesForGame.mapNotNull { it.creatorId }
                        .plus(actorUserId)
                        .toSet()
                async {
                    val scorings = manager.scoringManager.absoluteScorings(
                        interestedUserIds,
                        gameId
                    )
                    gameId to scorings
                }
            }
    }
}
