package com.obledex.app.feature.opengames.ui.opengames

import com.obledex.app.core.business.chat.Chat
import com.obledex.app.core.business.chat.ChatId

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Exposes the source as unread-only chat maps; every collect starts a fresh collection of the
 * source.
 */
private class ChatMapFlow(
    private val source: Flow<List<Chat>>
) : Flow<Map<ChatId, Chat>> {
    override suspend fun collect(collector: FlowCollector<Map<ChatId, Chat>>) {
        source.collect(ChatMapCollector(collector))
    }
}
