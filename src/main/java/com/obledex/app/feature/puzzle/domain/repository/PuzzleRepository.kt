/*
 * Declares the puzzle data contract: puzzles, per-puzzle progress and game statuses, each readable
 * as an observable Flow or a one-shot suspend list, plus per-puzzle settings written and read by
 * id.
 */
package com.obledex.app.feature.puzzle.domain.repository

import com.obledex.app.core.datastore.FetchMode
import com.obledex.app.feature.puzzle.domain.models.Puzzle
import com.obledex.app.feature.puzzle.domain.models.PuzzleGameStatus
import com.obledex.app.feature.puzzle.domain.models.PuzzleProgress
import com.obledex.app.feature.puzzle.domain.models.PuzzleSettings
import kotlinx.coroutines.flow.Flow

interface PuzzleRepository {
    /**
     * Stream calls take a FetchMode that defaults to Cached, while the other reads take a fresh
     * flag that defaults to false.
     */
    fun streamPuzzlesForActor(fetchMode: FetchMode = FetchMode.Cached): Flow<List<Puzzle>>
    fun streamPuzzleById(puzzleId: String, fresh: Boolean = false): Flow<Puzzle>
    suspend fun listPuzzlesForActor(fresh: Boolean = false): List<Puzzle>
    suspend fun listPuzzlesById(
        puzzleIds: Collection<String>,
        fresh: Boolean = false,
    ): List<Puzzle>

    fun streamPuzzleProgressesForActor(fetchMode: FetchMode = FetchMode.Cached): Flow<List<PuzzleProgress>>
    /**
     * The emitted value is nullable, so collectors must handle a puzzle with no progress.
     */
    fun streamPuzzleProgressByPuzzleId(
        puzzleId: String,
        fresh: Boolean = false,
    ): Flow<PuzzleProgress?>

    suspend fun listPuzzleProgressesForActor(fresh: Boolean = false): List<PuzzleProgress>
    suspend fun listPuzzleProgressesByPuzzleId(
        puzzleIds: Collection<String>,
        fresh: Boolean = false,
    ): List<PuzzleProgress>
    suspend fun listPuzzleGameStatuses(
        userId: String,
        gameId: String? = null,
        fresh: Boolean = false,
    ): List<PuzzleGameStatus>

    /**
     * This batch overload over user ids takes no fresh flag, unlike the single-user form.
     */
    suspend fun listPuzzleGameStatuses(
        userIds: Collection<String>,
        gameId: String? = null,
    ): List<PuzzleGameStatus>

    fun streamPuzzleGameStatusesForActor(fetchMode: FetchMode = FetchMode.Cached): Flow<List<PuzzleGameStatus>>

    suspend fun putPuzzleSettings(puzzleId: String, settings: PuzzleSettings)
    /**
     * The result is nullable, so callers need a path for a puzzle with no settings.
     */
    suspend fun getPuzzleSettings(puzzleId: String): PuzzleSettings?
}
