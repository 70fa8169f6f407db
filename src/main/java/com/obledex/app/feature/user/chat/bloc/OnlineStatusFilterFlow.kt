/*
 * Wraps a flow of online-status maps keyed by string, and sends every collection through an
 * OnlineStatusFilterCollector built from the downstream collector and the given onlineStatus map.
 */
package com.obledex.app.feature.user.chat.bloc

import com.obledex.app.core.business.user.OnlineStatus
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class OnlineStatusFilterFlow(
    private val source: Flow<Map<String, OnlineStatus>>,
    private val onlineStatus: Map<String, OnlineStatus>
) : Flow<Map<String, OnlineStatus>> {

    override suspend fun collect(collector: FlowCollector<Map<String, OnlineStatus>>) {
        source.collect(
            OnlineStatusFilterCollector(
                collector,
                onlineStatus
            )
        )
    }
}
