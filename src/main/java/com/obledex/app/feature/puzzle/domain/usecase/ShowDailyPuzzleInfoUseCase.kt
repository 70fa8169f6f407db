/*
 * Decides whether to show the daily puzzle info, using a boolean preference as a one-way flag.
 * show checks the flag first, then compares the actor's puzzles against their progresses; finding
 * any DailyPuzzle with progress sets the flag through shown.
 */
package com.obledex.app.feature.puzzle.domain.usecase

import com.obledex.app.core.business.user.User
import com.obledex.app.core.datastore.PreferencesDataStore
import com.obledex.app.core.datastore.booleanPreferencesKey
import com.obledex.app.core.datastore.edit
import com.obledex.app.feature.puzzle.domain.models.DailyPuzzle
import com.obledex.app.feature.puzzle.domain.repository.PuzzleRepository

import kotlinx.coroutines.flow.first

/**
 * Use case for displaying daily puzzle info.
 */
class ShowDailyPuzzleInfoUseCase(
    private val puzzleRepository: PuzzleRepository,
    private val preferencesDataStore: PreferencesDataStore,
) {

    private val preferenceKey = booleanPreferencesKey("daily_puzzle_info_shown")

    /**
     * Returns whether the info should be shown. Once a daily puzzle has progress,
     * the info is marked as shown and never returned again.
     */
    suspend fun show(actor: User): Boolean {
        val date = preferencesDataStore.data.first()[preferenceKey]
        // Only a stored true stops here; a missing key (null) goes on to the checks.
        if (date == true) return false

        val puzzleProgresses = puzzleRepository.listPuzzleProgressesForActor()
        val progressByPuzzleId = puzzleProgresses.associateBy { it.puzzleId }

        val puzzles = puzzleRepository.listPuzzlesForActor()
        // Example: a DailyPuzzle A without progress and a puzzle B with progress gives false, so
        // show returns true.
        val hasDailyProgress = puzzles
            .filterIsInstance<DailyPuzzle>()
            .any { progressByPuzzleId.containsKey(it.puzzleId) }

        return if (hasDailyProgress) {
            // Persisting the flag makes later calls return false at the early check.
            shown()
            false
        } else {
            true
        }
    }

    suspend fun shown() {
        preferencesDataStore.edit { settings ->
            settings[preferenceKey] = true
        }
    }
}
