/*
 * Maps each emitted chat state to its unread flag; non-Loaded states emit false.
 */
package com.obledex.app.chat.bloc

import kotlinx.coroutines.flow.FlowCollector

private class UnreadMessagesCollector(private val collector: FlowCollector<Boolean>) :
    FlowCollector<ChatState> {
    override suspend fun emit(value: ChatState) {
        collector.emit((value as? ChatState.Loaded)?.hasUnreadMessages ?: false)
    }
}
