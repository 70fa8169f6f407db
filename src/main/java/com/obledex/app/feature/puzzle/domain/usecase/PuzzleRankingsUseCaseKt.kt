/*
 * Runs a single map-style rankings query for the given users on a puzzle and returns its entries
 * keyed by userId; the scoring context is the tournament or puzzle context chosen by
 * PuzzleScoringContext.
 */
@file:JvmName("PuzzleRankingsUseCaseKt")

package com.obledex.app.feature.puzzle.domain.usecase

import com.obledex.app.core.business.ranking.LeaderboardEntry
import com.obledex.app.core.business.ranking.RankingManager
import com.obledex.app.core.business.ranking.RankingsQuery
import com.obledex.app.core.datastore.FetchMode
import com.obledex.app.core.utils.toMap
import com.obledex.app.feature.puzzle.domain.models.Puzzle

/**
 * Fetches the rankings of the given users for a puzzle, keyed by userId.
 */
internal suspend fun RankingManager.puzzleRankings(
    puzzle: Puzzle,
    userIds: Collection<String>,
    runIndex: Int? = null,
    fetchMode: FetchMode = FetchMode.Cached,
): Map<String, LeaderboardEntry> {
    // No users means no query is sent.
    if (userIds.isEmpty()) return emptyMap()

    val query = RankingsQuery.Map(
        ranking = puzzle.rankingType,
        scoringContext = PuzzleScoringContext(puzzle, runIndex),
        userIds = userIds,
    )

    val result = rankings(listOf(query), fetchMode).firstOrNull()

    // A missing result or a null rankings list both yield an empty map.
    return result?.rankings?.toMap { it.userId }.orEmpty()
}
