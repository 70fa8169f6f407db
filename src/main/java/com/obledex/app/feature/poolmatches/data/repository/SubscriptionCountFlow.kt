package com.obledex.app.feature.poolmatches.data.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow<Boolean> that maps the subscription count to whether there are any subscribers.
 */
class SubscriptionCountFlow(
    private val source: Flow<Number>,
    private val manager: DefaultPoolMatchManager,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // The manager is handed to each collector solely for logging counts through its logger.
        source.collect(SubscriptionCountCollector(collector, manager))
    }
}
