// combineInternal is internal to kotlinx.coroutines
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.obledex.app.feature.tournament.data.repository

import com.obledex.app.feature.tournament.domain.models.TournamentProgress
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.combineInternal

/**
 * Merges one nullable progress flow per array entry into a flow of lists; as with combine, nothing
 * is produced until every source flow has emitted at least once.
 */
class TournamentProgressesCombinedFlow(private val flowArray: Array<Flow<TournamentProgress?>>)
    : Flow<List<TournamentProgress>> {
    override suspend fun collect(collector: FlowCollector<List<TournamentProgress>>) {
        // Progresses that could not be mapped are left out of the list
        val combineTransform: suspend FlowCollector<List<TournamentProgress>>.(Array<TournamentProgress?>) -> Unit = { array ->
            val list = arrayListOf<TournamentProgress>()
            array.forEach {
                if (it != null)
                    list.add(it)
            }
            collector.emit(list)
        }
        // The factory makes the slots holding each flow's latest value, in flowArray order; after
        // any new value the transform rebuilds the list, e.g. three flows holding A, null and C
        // emit [A, C].
        collector.combineInternal(
            flowArray,
            { arrayOfNulls<TournamentProgress>(flowArray.size) },
            combineTransform
        )
    }
}
