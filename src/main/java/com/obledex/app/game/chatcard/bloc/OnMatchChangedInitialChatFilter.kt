/*
 * Wraps the upstream flow so that collecting it lets only ChatState.Loaded values through to the
 * downstream collector.
 */
package com.obledex.app.game.chatcard.bloc

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class OnMatchChangedInitialChatFilter(
    private val upstream: Flow<Any?>
) : Flow<Any?> {

    override suspend fun collect(collector: FlowCollector<Any?>) {
        upstream.collect(OnMatchChangedInitialChatCollector(collector))
    }
}
