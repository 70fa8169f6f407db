/*
 * Hands each Registered registration event to the tracking onRegistered handler, one call per
 * event.
 */
package com.obledex.app.feature.tracking.domain

import com.obledex.app.core.session.api.RegistrationEvent
import kotlinx.coroutines.flow.FlowCollector

internal class RegisteredCollector(private val tracking: FirebaseAnalyticsTracking) : FlowCollector<RegistrationEvent.Registered> {
    override suspend fun emit(value: RegistrationEvent.Registered) {
        tracking.onRegistered(value)
    }
}
