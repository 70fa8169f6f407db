/*
 * Narrows a flow of registration events to the Registered subtype, passing those events through in
 * order and dropping the rest.
 */
package com.obledex.app.feature.tracking.domain

import com.obledex.app.core.session.api.RegistrationEvent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class RegisteredFilterFlow(private val upstream: Flow<RegistrationEvent>) : Flow<RegistrationEvent.Registered> {
    override suspend fun collect(collector: FlowCollector<RegistrationEvent.Registered>) {
        upstream.collect { event ->
            if (event is RegistrationEvent.Registered) collector.emit(event)
        }
    }
}
