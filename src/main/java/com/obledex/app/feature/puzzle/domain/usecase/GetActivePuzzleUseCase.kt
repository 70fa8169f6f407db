package com.obledex.app.feature.puzzle.domain.usecase

/**
 * Returns the "active" puzzle for [gameId].
 *
 * Each case carries the [puzzleId] of the puzzle, an opaque [payload] that is only filled in
 * when requested via `withPayload`, and a [hasProgress] flag.
 */
interface GetActivePuzzleUseCase {
    /**
     * Sealed with two cases, so an exhaustive `when` over Result breaks whenever a case is added.
     */
    sealed interface Result {
        val puzzleId: String
        val payload: Any?
        val hasProgress: Boolean

        data class Onboarding(
            override val puzzleId: String,
            override val payload: Any? = null,
            override val hasProgress: Boolean = false,
        ) : Result

        data class Daily(
            override val puzzleId: String,
            override val payload: Any? = null,
            override val hasProgress: Boolean = false,
        ) : Result
    }

    /**
     * A null result means no active puzzle for gameId; payload stays null unless withPayload is
     * true.
     */
    suspend operator fun invoke(gameId: String, withPayload: Boolean = false): Result?
}
