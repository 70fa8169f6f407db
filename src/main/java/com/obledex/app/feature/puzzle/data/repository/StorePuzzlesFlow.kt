/*
 * Exposes a Flow of PuzzlesForActor as a Flow of StoreData.PuzzlesData, converting values as they
 * are collected.
 */
package com.obledex.app.feature.puzzle.data.repository

import com.obledex.app.feature.puzzle.data.entities.PuzzlesForActor

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class StorePuzzlesFlow(
    private val upstream: Flow<PuzzlesForActor?>,
) : Flow<StoreData.PuzzlesData?> {
    override suspend fun collect(collector: FlowCollector<StoreData.PuzzlesData?>) {
        // Nothing here catches or retries, so any upstream failure ends collection at this call.
        upstream.collect(StorePuzzlesCollector(collector))
    }
}
