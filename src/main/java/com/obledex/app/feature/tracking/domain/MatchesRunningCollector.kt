/*
 * Logs each received count at debug level and records it as the matches_running analytics user
 * property.
 */
package com.obledex.app.feature.tracking.domain

import kotlinx.coroutines.flow.FlowCollector

internal class MatchesRunningCollector(private val tracking: FirebaseAnalyticsTracking) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        tracking.logger.debug { "onMatchesRunning: $value" }
        tracking.firebaseAnalytics.setUserProperty("matches_running", value.toString())
    }
}
