// combineInternal is internal to kotlinx.coroutines
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.obledex.app.feature.tournament.data.repository

import com.obledex.app.feature.tournament.domain.models.Tournament
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.combineInternal

/**
 * Merges one Tournament flow per array entry into a flow of lists, each list holding the latest
 * tournament from every source in flowArray order.
 */
class TournamentsCombinedFlow(
    private val flowArray: Array<Flow<Tournament>>
)
    : Flow<List<Tournament>> {
    override suspend fun collect(collector: FlowCollector<List<Tournament>>) {
        val combineTransform: suspend FlowCollector<List<Tournament>>.(Array<Tournament>) -> Unit = { array ->
            collector.emit(array.toList())
        }
        // Lists start only after every source has emitted once; then any new value from one source
        // re-emits the whole list, e.g. [A, B] then [A2, B].
        collector.combineInternal(
            flowArray,
            { arrayOfNulls<Tournament>(flowArray.size) },
            combineTransform
        )
    }
}
