/*
 * Unwraps each store response into its game-statuses payload and forwards it downstream. If the
 * response holds data of another StoreData subtype, the cast throws a ClassCastException, which
 * ends the collection.
 */
package com.obledex.app.feature.puzzle.data.repository

import kotlinx.coroutines.flow.FlowCollector
import org.mobilenativefoundation.store.store5.StoreReadResponse

internal class PuzzleGameStatusesMapNotNullCollector(
    private val downstream: FlowCollector<StoreData.PuzzleGameStatusesData>,
) : FlowCollector<StoreReadResponse<out StoreData>> {
    override suspend fun emit(value: StoreReadResponse<out StoreData>) {
        val next =
            (
                value.requireData() as StoreData.PuzzleGameStatusesData
            )
        if (next != null) {
            downstream.emit(next)
        }
    }
}
