/*
 * Lists the actor's puzzles as pairs of puzzle id and game id, filtered by the selector, in the
 * order the repository returns them.
 */
package com.obledex.app.feature.puzzle.domain.usecase

import com.obledex.app.feature.puzzle.domain.models.DailyPuzzle
import com.obledex.app.feature.puzzle.domain.models.OnboardingPuzzle
import com.obledex.app.feature.puzzle.domain.repository.PuzzleRepository

class DefaultListPuzzleIdsUseCase(private val puzzleRepository: PuzzleRepository) : ListPuzzleIdsUseCase {
    override suspend operator fun invoke(selector: ListPuzzleIdsUseCase.Selector): List<ListPuzzleIdsUseCase.PuzzleEntry> =
        puzzleRepository.listPuzzlesForActor()
            .filter { puzzle ->
                when (selector) {
                    // All keeps every puzzle, including any that are neither daily nor onboarding.
                    // The when yields the filter result, so a new Selector case needs its own
                    // branch here.
                    ListPuzzleIdsUseCase.Selector.All -> true
                    ListPuzzleIdsUseCase.Selector.Daily -> puzzle is DailyPuzzle
                    ListPuzzleIdsUseCase.Selector.Onboarding -> puzzle is OnboardingPuzzle
                }
            }
            .map { ListPuzzleIdsUseCase.PuzzleEntry(puzzleId = it.puzzleId, gameId = it.gameId) }
}
