/*
 * Exposes each TopCardMatch's focusMode from the source flow through FocusModeCollector.
 */
package com.obledex.app.feature.poolmatches.data.repository

import com.obledex.app.core.business.cardstack.TopCardMatch

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow<Boolean> that maps TopCardMatch → focusMode.
 */
class FocusModeFlow(
    private val source: Flow<TopCardMatch?>,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Null values from source reach the collector as false.
        source.collect(FocusModeCollector(collector))
    }
}
