package com.obledex.app.game.chatcard.bloc

import com.obledex.app.core.business.game.MatchContext
import com.obledex.app.core.business.game.model.MatchInput
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.map

/**
 * Suspends until context.match completes; an input is dropped when its class equals the previous
 * one's, even if its data differs.
 */
internal suspend fun FlowCollector<Pair<MatchContext, MatchInput>>.emitMatchInputs(context: MatchContext) {
    // skip consecutive inputs of the same kind
    context.match.distinctUntilChangedBy { input ->
        input::class
    }.let { moves ->
        this.emitAll(moves.map { context to it })
    }
}
