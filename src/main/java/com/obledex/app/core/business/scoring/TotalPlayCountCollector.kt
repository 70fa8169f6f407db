/*
 * Consumes a flow of play counts only to log each value at debug level through the manager's
 * logger.
 */
package com.obledex.app.core.business.scoring

import kotlinx.coroutines.flow.FlowCollector

internal class TotalPlayCountCollector(private val scoringManager: DefaultScoringManager): FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        scoringManager.logger.debug { "totalPlayCount=$value" }
    }
}
