/*
 * Turns ranking-service entries for a daily puzzle into leaderboard rows. invoke fetches one page
 * of rankings, plus the actor's own entry when an id is given. It drops entries whose annex is
 * missing or zero, keeps one entry per user and orders entries by points per run unit, ascending
 * for HighscoreMin and descending otherwise. It then loads users, and Ruby-league game statuses,
 * in parallel and maps each entry to a row. topThreeLastWeek does the same for the previous
 * puzzle, keeping only entries whose annex reaches runCount.
 */
package com.obledex.app.feature.puzzle.domain.usecase

import androidx.core.math.MathUtils
import com.obledex.app.core.business.ranking.RankingManager
import com.obledex.app.core.business.ranking.RankingType
import com.obledex.app.core.business.ranking.RankingsQuery
import com.obledex.app.core.business.user.User
import com.obledex.app.core.business.user.UserManager
import com.obledex.app.core.session.api.ScoringQuery
import com.obledex.app.core.utils.EloClock
import com.obledex.app.core.utils.limit
import com.obledex.app.feature.puzzle.domain.models.DailyPuzzle
import com.obledex.app.feature.puzzle.domain.models.DailyPuzzleLeague
import com.obledex.app.feature.puzzle.domain.models.DailyPuzzleWeekRank
import com.obledex.app.feature.puzzle.domain.repository.PuzzleRepository
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import java.util.Date

class DailyPuzzleWeekRanksUseCase(
    private val rankingManager: RankingManager,
    private val userManager: UserManager,
    private val puzzleRepository: PuzzleRepository,
) {

    suspend operator fun invoke(
        puzzle: DailyPuzzle,
        offset: Int = 0,
        limit: Int = 100,
        actorUserId: String? = null,
    ): List<DailyPuzzleWeekRank> = coroutineScope {
        val context = PuzzleScoringContext(puzzle, null)
        // The page query is always added first, so if the actor also appears in the page,
        // distinctBy keeps the page entry and drops the one from the map query.
        val queries = buildList {
            add(RankingsQuery.List(ranking = puzzle.rankingType, scoringContext = context, start = offset, length = limit))
            actorUserId?.let {
                add(RankingsQuery.Map(ranking = puzzle.rankingType, scoringContext = context, userIds = listOf(it)))
            }
        }
        // For example, a displayDay of 9 with a runCount of 7 becomes 7, and a displayDay of 0
        // becomes 1.
        val todayDay = MathUtils.clamp(puzzle.displayDay(EloClock.now()), 1, puzzle.runCount)
        // An annex that is null, non-numeric or "0" counts as 0, so that entry is removed.
        val rankings = rankingManager.rankings(queries).flatMap { it.rankings }
            .filter { (it.annex?.toIntOrNull() ?: 0) != 0 }
            .distinctBy { it.userId }
        if (rankings.isEmpty()) return@coroutineScope emptyList()
        val sorted = if (puzzle.rankingType == RankingType.HighscoreMin) {
            // A score of 300 points with annex "3" sorts as 100. A negative annex is divided as 1.
            rankings.sortedBy { it.points.toFloat() / it.annex.toRunUnits().coerceAtLeast(1) }
        } else {
            rankings.sortedByDescending { it.points.toFloat() / it.annex.toRunUnits().coerceAtLeast(1) }
        }
        val userIds = sorted.map { it.userId }.toSet()
        // Both lookups run inside coroutineScope, so if one of them fails, the other is cancelled
        // and the exception propagates.
        val usersDeferred = async { userManager.usersByUserId(userIds).associateBy { it.userId } }
        val statusesDeferred = async {
            if (puzzle.league == DailyPuzzleLeague.Ruby) {
                puzzleRepository.listPuzzleGameStatuses(userIds, puzzle.gameId).associateBy { it.userId }
            } else {
                emptyMap()
            }
        }
        val usersByUserId = usersDeferred.await()
        val statusesByUserId = statusesDeferred.await()
        // Numbering starts from the rank of the first surviving entry in service order, not in
        // sorted order.
        var stable = rankings.first().rank
        sorted.map { entry ->
            val score = entry.annex.toRunUnits()
            // An entry is counted only once its run units reach today's day. With todayDay 4,
            // annex "3" gives an invalid row.
            val visible = score >= todayDay
            val rank = DailyPuzzleWeekRank(
                rank = stable,
                user = usersByUserId[entry.userId] ?: User(nickname = "", creationDate = Date()),
                points = entry.points.toFloat() / score.coerceAtLeast(1),
                isValid = visible,
                weekCount = statusesByUserId[entry.userId]
                    ?.entitlement
                    ?.takeIf { it.current == DailyPuzzleLeague.Ruby }
                    ?.count,
            )
            // Only visible rows advance the counter. Rows that are visible, invisible, visible,
            // starting at 1, get ranks 1, 2, 2.
            if (visible) stable += 1
            rank
        }
    }

    /**
     * Returns null when the puzzle has no previous id, the ranking list is empty, or no entry
     * passes the filter.
     */
    suspend fun topThreeLastWeek(puzzle: DailyPuzzle): List<DailyPuzzleWeekRank>? {
        val previousPuzzleId = puzzle.previousPuzzleId ?: return null
        val context = ScoringQuery.puzzleContext(previousPuzzleId, null)
        val rankings = rankingManager.rankings(
            listOf(RankingsQuery.List(ranking = puzzle.rankingType, scoringContext = context, start = 0, length = 100))
        ).firstOrNull()?.rankings.orEmpty()
        if (rankings.isEmpty()) return null
            // A missing annex counts as 1 here, so it passes only when runCount is at most 1.
            // limit(3) is applied in service order, before the re-sort.
            val top = rankings
                .filter { (it.annex?.toIntOrNull() ?: 1) >= puzzle.runCount }
                .limit(3)
        if (top.isEmpty()) return null
        val sorted = if (puzzle.rankingType == RankingType.HighscoreMin) {
            top.sortedBy { it.points.toFloat() / (it.annex?.toIntOrNull() ?: 1).toFloat() }
        } else {
            top.sortedByDescending { it.points.toFloat() / (it.annex?.toIntOrNull() ?: 1).toFloat() }
        }
        // Ranks here are consecutive, starting from the first unfiltered entry's rank.
        var rank = rankings.first().rank
        val usersByUserId = userManager.usersByUserId(sorted.map { it.userId }).associateBy { it.userId }
        return sorted.map { entry ->
            val days = entry.annex?.toIntOrNull() ?: 1
            DailyPuzzleWeekRank(
                rank = rank++,
                user = usersByUserId[entry.userId] ?: User(nickname = "", creationDate = Date()),
                points = entry.points.toFloat() / days.toFloat(),
                isValid = true,
                weekCount = null,
            )
        }
    }

    /**
     * A null or non-numeric annex yields 1.
     */
    private fun String?.toRunUnits(): Int = this?.toIntOrNull() ?: 1
}
