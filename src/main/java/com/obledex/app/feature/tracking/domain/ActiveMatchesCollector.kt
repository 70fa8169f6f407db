/*
 * Logs each received count at debug level, then records it as an analytics user property.
 */
package com.obledex.app.feature.tracking.domain

import kotlinx.coroutines.flow.FlowCollector

internal class ActiveMatchesCollector(private val tracking: FirebaseAnalyticsTracking) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        tracking.logger.debug { "onActiveMatches: $value" }
        // User property values are strings, so a count of 3 is stored as "3".
        tracking.firebaseAnalytics.setUserProperty("matches_active", value.toString())
    }
}
