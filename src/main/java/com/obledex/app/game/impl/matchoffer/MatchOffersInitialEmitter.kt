/*
 * Emits a starting snapshot of match offers keyed by string, or nothing when the snapshot is null.
 */
package com.obledex.app.game.impl.matchoffer

import com.obledex.app.core.business.game.model.MatchOffer
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<Map<String, MatchOffer>>.emitInitialMatchOffers(
    initial: Map<String, MatchOffer>?,
) {
    initial?.let {
        emit(it)
    }
}
