/*
 * Turns puzzle requests and puzzle updates into commands and events on a shared session manager.
 * Each request method builds a Command from a command name and a payload. It passes the command to
 * sessionManager.invoke along with the response class it expects, casts the returned event's data
 * to that class and unwraps the collection or match it carries. Each observe method reads the same
 * sessionManager.events stream, maps each event to its data and keeps only one update type. Game
 * status requests are sent in batches rather than in a single command.
 */
package com.obledex.app.feature.puzzle.data.datasource

import com.obledex.app.core.business.game.RemoteMatchApi
import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.session.api.Command
import com.obledex.app.core.session.api.SessionManager
import com.obledex.app.core.session.api.TypedEvent
import com.obledex.app.feature.puzzle.data.datasource.RemotePuzzleApi.CommandName
import com.obledex.app.feature.puzzle.data.datasource.RemotePuzzleApi.GetPuzzleGameStatusesData
import com.obledex.app.feature.puzzle.data.datasource.RemotePuzzleApi.GetPuzzleProgressesData
import com.obledex.app.feature.puzzle.data.datasource.RemotePuzzleApi.GetPuzzlesData
import com.obledex.app.feature.puzzle.data.datasource.RemotePuzzleApi.PuzzleGameStatusSelector
import com.obledex.app.feature.puzzle.data.datasource.RemotePuzzleApi.PuzzleGameStatusUpdatedData
import com.obledex.app.feature.puzzle.data.datasource.RemotePuzzleApi.PuzzleGameStatusesData
import com.obledex.app.feature.puzzle.data.datasource.RemotePuzzleApi.PuzzleProgressSelector
import com.obledex.app.feature.puzzle.data.datasource.RemotePuzzleApi.PuzzleProgressUpdatedData
import com.obledex.app.feature.puzzle.data.datasource.RemotePuzzleApi.PuzzleProgressesData
import com.obledex.app.feature.puzzle.data.datasource.RemotePuzzleApi.PuzzleSelector
import com.obledex.app.feature.puzzle.data.datasource.RemotePuzzleApi.PuzzleUpdatedData
import com.obledex.app.feature.puzzle.data.datasource.RemotePuzzleApi.PuzzlesData
import com.obledex.app.feature.puzzle.data.datasource.RemotePuzzleApi.StartPuzzleMatchData
import com.obledex.app.feature.puzzle.data.entities.RemotePuzzle
import com.obledex.app.feature.puzzle.data.entities.RemotePuzzleGameStatus
import com.obledex.app.feature.puzzle.data.entities.RemotePuzzleProgress
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.map

/**
 * Holds no state of its own; every request and every stream goes through sessionManager.
 */
class RemotePuzzleDataSource(
    val sessionManager: SessionManager,
) {
    suspend fun listPuzzles(selectors: Collection<PuzzleSelector>): Collection<RemotePuzzle> {
        val command = Command(CommandName.GetPuzzles, GetPuzzlesData(selectors))
        val event = sessionManager.invoke(command, false, PuzzlesData::class)
        // The cast throws ClassCastException if the event's data is not PuzzlesData, so a
        // mismatched response surfaces as an exception rather than as an empty result.
        return TypedEvent(event, event.data as PuzzlesData).data.puzzles
    }

    /** Fetches the progresses for the given selectors in a single round-trip. */
    suspend fun listPuzzleProgresses(selectors: Collection<PuzzleProgressSelector>): Collection<RemotePuzzleProgress> {
        val command = Command(
            CommandName.GetPuzzleProgresses,
            GetPuzzleProgressesData(selectors),
        )
        val event = sessionManager.invoke(command, false, PuzzleProgressesData::class)
        return TypedEvent(event, event.data as PuzzleProgressesData).data.progresses
    }

    /** One round-trip per 100 selectors. */
    suspend fun listPuzzleGameStatuses(selectors: Collection<PuzzleGameStatusSelector>): Collection<RemotePuzzleGameStatus> =
        selectors.windowed(100, 100, true).map { chunk ->
            val command = Command(
                CommandName.GetPuzzleGameStatuses,
                GetPuzzleGameStatusesData(chunk),
            )
            val event = sessionManager.invoke(command, false, PuzzleGameStatusesData::class)
            TypedEvent(event, event.data as PuzzleGameStatusesData).data.statuses
        }.flatten()

    /**
     * Each call builds a new flow on sessionManager.events, and events carrying any other data
     * type are dropped. The two observers below filter the same way for puzzle and game status
     * updates.
     */
    fun observePuzzleProgressUpdated(): Flow<RemotePuzzleProgress> = sessionManager.events.map { it.data }
        .filterIsInstance<PuzzleProgressUpdatedData>()
        .map { it.progress }

    fun observePuzzleUpdated(): Flow<RemotePuzzle> = sessionManager.events
        .map { it.data }
        .filterIsInstance<PuzzleUpdatedData>()
        .map { it.puzzle }

    fun observePuzzleGameStatusUpdated(): Flow<RemotePuzzleGameStatus> = sessionManager.events
        .map { it.data }
        .filterIsInstance<PuzzleGameStatusUpdatedData>()
        .map { it.status }

    suspend fun startPuzzleMatch(
        puzzleId: String,
        runIndex: Int,
        timezoneOffset: Int,
        language: String? = null,
    ): Match {
        val command = Command(
            CommandName.StartPuzzleMatch,
            StartPuzzleMatchData(puzzleId, runIndex, timezoneOffset, language),
        )
        // The expected response is the match-created data from RemoteMatchApi rather than a puzzle
        // type, so the result is a general Match; language is sent as null unless the caller gives
        // one.
        val event = sessionManager.invoke(command, false, RemoteMatchApi.MatchCreatedData::class)
        return TypedEvent(event, event.data as RemoteMatchApi.MatchCreatedData).data.match
    }
}
