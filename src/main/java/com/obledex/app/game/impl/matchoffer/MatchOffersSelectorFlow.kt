/*
 * Turns a stream of group maps into lists of match offer selectors, collecting upstream through a
 * mapper that emits one list for each map or null.
 */
package com.obledex.app.game.impl.matchoffer

import com.obledex.app.core.business.game.MatchOffersSelector
import com.obledex.app.core.business.group.Group
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class MatchOffersSelectorFlow(
    private val upstream: Flow<Map<*, Group>?>,
) : Flow<List<MatchOffersSelector>> {
    override suspend fun collect(collector: FlowCollector<List<MatchOffersSelector>>) {
        upstream.collect(
            MatchOffersSelectorMapper(
                downstream = collector,
            )
        )
    }
}
