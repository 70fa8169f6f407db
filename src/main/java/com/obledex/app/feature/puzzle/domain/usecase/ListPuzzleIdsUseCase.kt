package com.obledex.app.feature.puzzle.domain.usecase

/**
 * Lists the puzzle ids available to the current actor, filtered by [Selector].
 */
interface ListPuzzleIdsUseCase {
    enum class Selector { All, Daily, Onboarding }

    /**
     * A puzzle id together with the id of the game it belongs to.
     */
    data class PuzzleEntry(val puzzleId: String, val gameId: String)

    /**
     * Selector has no default, so callers must pass All explicitly to skip filtering.
     */
    suspend operator fun invoke(selector: Selector): List<PuzzleEntry>
}
