/*
 * Exposes the upstream as a Flow that carries only TournamentUpdatedData values.
 */
package com.obledex.app.feature.tournament.data.datasource

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class TournamentUpdatedFlow(
    private val upstream: Flow<Any?>
) : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) {
        // This makes it a safe upstream for TournamentFlow's cast.
        upstream.collect(TournamentUpdatedCollector<Any>(collector))
    }
}
