/*
 * Decides whether opening a league puzzle should show the first-league info, using a preference
 * flag so it is offered at most once. It returns early when the puzzle has no league or the flag
 * is already set. Otherwise it looks through the actor's game statuses, daily puzzles and puzzle
 * progress for signs the user has already met leagues. Every path past that first check sets the
 * flag.
 */
package com.obledex.app.feature.puzzle.domain.usecase

import com.obledex.app.billing.domain.models.Asset
import com.obledex.app.billing.domain.models.PuzzlePieceAsset
import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.actorUser
import com.obledex.app.feature.puzzle.domain.models.DailyPuzzle
import com.obledex.app.feature.puzzle.domain.models.DailyPuzzleLeague
import com.obledex.app.feature.puzzle.domain.models.Puzzle
import com.obledex.app.feature.puzzle.domain.repository.PuzzleRepository
import com.obledex.app.feature.tournament.domain.repository.TournamentPreferences

class ShowFirstLeagueInfoUseCase(
    private val puzzleRepository: PuzzleRepository,
    private val tournamentPreferences: TournamentPreferences,
    private val actorManager: ActorManager,
) {
    /**
     * Returns true only when the info should be shown now, and by then the flag is already
     * recorded.
     */
    suspend operator fun invoke(puzzle: Puzzle): Boolean {
        if (puzzle.league == null || tournamentPreferences.wasFirstLeagueInfoShown()) {
            return false
        }

        val actorUser = actorManager.actorUser()

        // A game above Silver, or one that rewarded a non-blue puzzle piece, means the user already knows leagues
        val puzzleGameStatuses = puzzleRepository.listPuzzleGameStatuses(actorUser.userId)
        for (puzzleGameStatus in puzzleGameStatuses) {
            // Statuses without an entitlement or without a max are skipped rather than counted as
            // evidence.
            val max = puzzleGameStatus.entitlement?.max ?: continue
            if (max > DailyPuzzleLeague.Silver
                || (
                    puzzleGameStatus.rewards.isNotEmpty()
                        && puzzleGameStatus.rewards.any { it.key != Asset.PuzzlePieceBlue && it.key is PuzzlePieceAsset }
                )
            ) {
                tournamentPreferences.updateFirstLeagueInfoShown(true)
                return false
            }
        }

        val dailyPuzzles = puzzleRepository.listPuzzlesForActor().filterIsInstance<DailyPuzzle>()
        // Any daily puzzle in a league other than Silver counts as prior exposure.
        if (dailyPuzzles.any { it.league != null && it.league != DailyPuzzleLeague.Silver }) {
            tournamentPreferences.updateFirstLeagueInfoShown(true)
            return false
        }

        val silverPuzzleIds = dailyPuzzles.filter { it.league == DailyPuzzleLeague.Silver }.map { it.puzzleId }.toSet()
        val puzzleProgresses = puzzleRepository.listPuzzleProgressesForActor()
        // Progress on a Silver daily puzzle means that league was already played.
        if (puzzleProgresses.any { it.puzzleId in silverPuzzleIds }) {
            tournamentPreferences.updateFirstLeagueInfoShown(true)
            return false
        }

        // The flag is set before returning true, so the info cannot be offered twice even if
        // markAsSeen is never called.
        tournamentPreferences.updateFirstLeagueInfoShown(true)
        return true
    }

    /**
     * Records the info as seen without running any of the checks.
     */
    suspend fun markAsSeen() {
        tournamentPreferences.updateFirstLeagueInfoShown(true)
    }
}
