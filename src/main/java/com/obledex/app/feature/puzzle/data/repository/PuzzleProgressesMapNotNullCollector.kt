/*
 * Unwraps each store read response into the PuzzleProgressesData it carries and forwards that data
 * downstream.
 */
package com.obledex.app.feature.puzzle.data.repository

import kotlinx.coroutines.flow.FlowCollector
import org.mobilenativefoundation.store.store5.StoreReadResponse

internal class PuzzleProgressesMapNotNullCollector<T>(
    private val collector: FlowCollector<StoreData.PuzzleProgressesData>,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // requireData throws for a response holding no data, and the second cast throws if the
        // data is another StoreData kind.
        collector.emit((value as StoreReadResponse<*>).requireData() as StoreData.PuzzleProgressesData)
    }
}
