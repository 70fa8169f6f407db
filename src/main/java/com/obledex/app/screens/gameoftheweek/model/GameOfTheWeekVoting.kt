/*
 * Builds and updates the state of a game-of-the-week vote. gameOfTheWeekVoting takes the
 * earliest-starting votable-match challenge in preview and ranks its configured games by global
 * vote count. vote returns a copy with one more vote and placings ranked the same way.
 */
package com.obledex.app.screens.gameoftheweek.model

import com.obledex.app.core.application.EloApplication
import com.obledex.app.core.business.challenge.ChallengeType
import com.obledex.app.core.business.challenge.VotableMatchConfiguration
import com.obledex.app.core.business.challenge.VotableMatchGlobalProgressAggregation
import com.obledex.app.core.business.challenge.VotableMatchProgress
import com.obledex.app.core.business.challenge.isPreview
import com.obledex.app.core.business.challenge.listActorProgress
import com.obledex.app.core.utils.EloClock
import com.obledex.app.core.utils.normalizeRankings
import java.util.Date

/**
 * placings and votes are keyed by game package id. vote is the id the current user chose, or null
 * if none.
 */
data class GameOfTheWeekVoting(
    val challengeId: String,
    val games: List<VotableGame>,
    val placings: Map<String, Int>,
    val votes: Map<String, Int>,
    val vote: String?,
    val congratulated: Boolean,
    val votingStart: Date,
    val challengeStart: Date,
    val votingEnd: Date
)

fun GameOfTheWeekVoting.vote(gameId: String): GameOfTheWeekVoting {
    /**
     * A game with no count starts at 0. Below, every placed game is given 0 and then overlaid with
     * newVotes, so games without votes stay ranked. For example, with placings {a,b} and votes
     * {a:2}, voting b gives counts {a:2,b:1}, and a ranks before b.
     */
    val newVotes = votes + (gameId to ((votes[gameId] ?: 0) + 1))
    // Higher vote counts get lower (better) placings
    val newPlacings = (placings.mapValues { 0 } + newVotes).map { Pair(it.key, it.value) }.normalizeRankings(
        { Int.MAX_VALUE - it.second },
        { false },
        { votedGame: Pair<String, Int>, i: Int -> votedGame.copy(second = i) }
    ).toMap()
    return copy(
        vote = gameId,
        votes = newVotes,
        placings = newPlacings
    )
}

/**
 * Returns null when no challenge matches, or when it lacks a votable configuration, a preview date
 * or an end date.
 */
suspend fun EloApplication.gameOfTheWeekVoting(
    challengeId: String? = null,
    now: Long = EloClock.currentTimeMillis()
): GameOfTheWeekVoting? {
    // Get target challenge
    val challenge = challengeManager.listChallenges(
        challengeId?.let { listOf(it) },
        challengeId != null
    ).filter { challenge ->
        challenge.configuration.type == ChallengeType.VotableMatch && challenge.isPreview(now)
    }.minByOrNull { it.startDate.time } ?: return null
    // If this is missing or of another type, every game counts 0 votes.
    val globalProgress = challenge.progress as? VotableMatchGlobalProgressAggregation
    val config = challenge.configuration as? VotableMatchConfiguration ?: return null
    val votingStart = challenge.previewDate ?: return null
    val votingEnd = challenge.endDate ?: return null
    val userProgress = challengeManager.listActorProgress(challenge.challengeId) as? VotableMatchProgress
    // Rank games by their vote count
    val placings = config.gamePackageIds
        .associateWith { globalProgress?.votes?.get(it) ?: 0 }
        .map { Pair(it.key, it.value) }
        .normalizeRankings(
            { Int.MAX_VALUE - it.second },
            { false },
            { votedGame: Pair<String, Int>, i: Int -> votedGame.copy(second = i) }
        )
        .toMap()
    // placings covers every configured id, but games drops ids whose package lookup returns null.
    return GameOfTheWeekVoting(
        challengeId = challenge.challengeId,
        games = config.gamePackageIds
            .mapNotNull { gamePackageManager.gamePackage(it) }
            .map { VotableGame(gamePackage = it) },
        placings = placings,
        votes = globalProgress?.votes ?: emptyMap(),
        vote = userProgress?.vote,
        congratulated = userProgress?.congratulated ?: false,
        votingStart = votingStart,
        challengeStart = challenge.startDate,
        votingEnd = votingEnd
    )
}
