/*
 * Builds a GameOfTheWeekVoting from challenge data and applies a local vote to it.
 * gameOfTheWeekVoting combines one previewing VotableMatch challenge's configuration, its global
 * vote aggregation and the actor's own progress. vote then returns an updated copy without calling
 * the challenge manager. Both rank games by inverting vote counts through normalizeRankings, so
 * more votes give a better placing.
 */
@file:JvmName("GameOfTheWeekVotingKt")

package com.obledex.app.ui.gameoftheweek.model

import com.obledex.app.core.application.EloApplication
import com.obledex.app.core.business.challenge.ChallengeType
import com.obledex.app.core.business.challenge.VotableMatchConfiguration
import com.obledex.app.core.business.challenge.VotableMatchGlobalProgressAggregation
import com.obledex.app.core.business.challenge.VotableMatchProgress
import com.obledex.app.core.business.challenge.isPreview
import com.obledex.app.core.business.challenge.listActorProgress
import com.obledex.app.core.utils.EloClock
import com.obledex.app.core.utils.normalizeRankings

/**
 * Adds one vote to gameId and recomputes all placings from the new counts, a game without votes
 * counting zero. For example, {a=2} voted for b gives {a=2, b=1}.
 */
fun GameOfTheWeekVoting.vote(gameId: String): GameOfTheWeekVoting {
    val votes = votes + (gameId to (votes[gameId] ?: 0) + 1)
    // actorVote is overwritten, so voting twice on one copy adds both votes to the counts but
    // keeps only the last choice.
    return copy(
        placings = (placings.mapValues { 0 } + votes)
            .map { entry -> Pair(entry.key, entry.value) }
            // Most votes first: ranking key is inverted vote count
            .normalizeRankings(
                { Int.MAX_VALUE - it.second },
                { false },
                { votedGame, ranking -> votedGame.copy(second = ranking) },
            )
            .toMap(),
        votes = votes,
        actorVote = gameId
    )
}

/**
 * Returns null when no VotableMatch is in preview at now, or when its configuration, preview date
 * or end date is missing. A given challengeId narrows the search to that challenge.
 */
suspend fun EloApplication.gameOfTheWeekVoting(
    challengeId: String? = null,
    now: Long = EloClock.currentTimeMillis(),
): GameOfTheWeekVoting? {
    // When several VotableMatch challenges are in preview, the one with the earliest startDate
    // wins.
    val votableMatch = challengeManager.listChallenges(challengeId?.let { listOf(it) }, challengeId != null)
        .filter { it.configuration.type == ChallengeType.VotableMatch && it.isPreview(now) }
        .minByOrNull { it.startDate.time }
        .let { it ?: return null }
    // A missing aggregation, or one of another kind, does not abort the build: every count then
    // reads as zero.
    val votingProgress = votableMatch.progress as? VotableMatchGlobalProgressAggregation
    val configuration = votableMatch.configuration as? VotableMatchConfiguration ?: return null
    val previewDate = votableMatch.previewDate ?: return null
    val endDate = votableMatch.endDate ?: return null
    // Without a VotableMatchProgress, the actor has no vote and counts as not congratulated.
    val actorProgress = challengeManager.listActorProgress(votableMatch.challengeId) as? VotableMatchProgress
    // games drops ids whose package cannot be found, while placings keep every configured id, so
    // placings can name games that are absent from games.
    return GameOfTheWeekVoting(
        challengeId = votableMatch.challengeId,
        games = configuration.gamePackageIds
            .mapNotNull { gamePackageManager.gamePackage(it)?.let { gamePackage -> VotableGame(gamePackage) } },
        placings = configuration.gamePackageIds.associateWith { votingProgress?.votes?.get(it) ?: 0 }
            .map { entry -> Pair(entry.key, entry.value) }
            .normalizeRankings(
                { Int.MAX_VALUE - it.second },
                { false },
                { votedGame, ranking -> votedGame.copy(second = ranking) },
            )
            .toMap(),
        votes = votingProgress?.votes ?: mapOf(),
        actorVote = actorProgress?.vote,
        actorCongratulated = actorProgress?.congratulated ?: false,
        previewDate = previewDate,
        startDate = votableMatch.startDate,
        endDate = endDate,
    )
}
