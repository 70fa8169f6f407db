package com.obledex.app.feature.poolmatches.data.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow<Boolean> that maps each Int? to whether it is non-null.
 */
class OnActiveHasValueFlow(
    private val source: Flow<Int?>,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Each collect restarts the source; repeated values are passed on, not deduplicated.
        source.collect(OnActiveHasValueCollector(collector))
    }
}
