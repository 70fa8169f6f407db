/*
 * Gathers what is needed to show one puzzle: the puzzle itself, the actor's saved progress, its
 * game package, the content languages worth listing and any league change. The puzzle is loaded
 * first because every later lookup uses its ids. A missing puzzle or package stops the call with
 * an IllegalArgumentException. Progress, languages and league change may each come back null.
 */
package com.obledex.app.feature.puzzle.domain.usecase

import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.gamepackage.domain.repository.GamePackageRepository
import com.obledex.app.core.business.language.LanguageRepository
import com.obledex.app.core.business.language.model.Language
import com.obledex.app.core.business.user.User
import com.obledex.app.feature.puzzle.domain.models.DailyPuzzleLeague
import com.obledex.app.feature.puzzle.domain.models.Puzzle
import com.obledex.app.feature.puzzle.domain.models.PuzzleProgress
import com.obledex.app.feature.puzzle.domain.repository.PuzzleRepository
import com.obledex.app.feature.puzzle.domain.repository.getPuzzleById
import com.obledex.app.feature.puzzle.domain.repository.getPuzzleProgressByPuzzleId

class LoadPuzzleUseCase(
    private val puzzleRepository: PuzzleRepository,
    private val gamePackageRepository: GamePackageRepository,
    private val languageRepository: LanguageRepository,
) {
    data class Result(
        val puzzle: Puzzle,
        val progress: PuzzleProgress?,
        val gamePackage: GamePackage,
        val contentLanguages: List<Language>?,
        val leagueChange: DailyPuzzleLeague.Change?,
    )

    suspend operator fun invoke(puzzleId: String, actor: User): Result {
        /**
         * Only the puzzle and the package are required; progress is passed through as is, so null
         * means no progress is stored.
         */
        val puzzle = puzzleRepository.getPuzzleById(puzzleId)
            ?: throw IllegalArgumentException("unable to load puzzle $puzzleId")
        val progress = puzzleRepository.getPuzzleProgressByPuzzleId(puzzleId = puzzle.puzzleId)
        /**
         * requireNotNull throws an IllegalArgumentException when no package exists for the
         * puzzle's game id.
         */
        val gamePackage = requireNotNull(gamePackageRepository.gamePackage(puzzle.gameId))
        // Languages are only exposed when they differ from the actor's own default language
        val contentLanguages = if (gamePackage.contentLanguages.isNotEmpty()) {
            val contentLanguages = languageRepository.mapLanguages(puzzle.languages)
            // For example, one mapped language whose code equals the actor's default gives null,
            // while two languages are always returned. An empty mapping also gives null.
            if (contentLanguages.size > 1 || contentLanguages.size == 1 && contentLanguages.first().code != actor.defaultLanguage) {
                contentLanguages
            } else {
                null
            }
        } else {
            null
        }

        val leagueChange = if (puzzle.league != null) {
            // Uses only the first status whose game id matches the package; with no such status,
            // or no entitlement, the league change stays null.
            val entitlement = puzzleRepository.listPuzzleGameStatuses(userId = actor.userId)
                .firstOrNull { it.gameId == gamePackage.id }
                ?.entitlement

            // The change is computed from the current entitlement against the previous one.
            entitlement?.current?.change(entitlement.previous)
        } else {
            null
        }

        return Result(
            puzzle = puzzle,
            progress = progress,
            gamePackage = gamePackage,
            contentLanguages = contentLanguages,
            leagueChange = leagueChange
        )
    }
}
