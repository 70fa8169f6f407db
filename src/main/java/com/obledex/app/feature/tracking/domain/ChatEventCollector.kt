/*
 * Passes each chat event that is a sent message to the tracking handler onMessageSent; every other
 * event type is dropped without logging.
 */
package com.obledex.app.feature.tracking.domain

import com.obledex.app.core.business.chat.ChatEvent
import kotlinx.coroutines.flow.FlowCollector

internal class ChatEventCollector(private val tracking: FirebaseAnalyticsTracking) : FlowCollector<ChatEvent> {
    override suspend fun emit(value: ChatEvent) {
        when (value) {
            is ChatEvent.MessageSent -> tracking.onMessageSent(value)
            else -> {}
        }
    }
}
