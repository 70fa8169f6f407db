/*
 * Lets a collector of StoreData.PuzzleData receive plain Puzzle values by wrapping each one before
 * passing it on.
 */
package com.obledex.app.feature.puzzle.data.repository

import com.obledex.app.feature.puzzle.domain.models.Puzzle

import kotlinx.coroutines.flow.FlowCollector

internal class StorePuzzleCollector(
    private val downstream: FlowCollector<StoreData.PuzzleData?>,
) : FlowCollector<Puzzle?> {
    override suspend fun emit(value: Puzzle?) {
        // Null is passed on as null rather than being wrapped.
        downstream.emit(value?.let { StoreData.PuzzleData(it) })
    }
}
