/*
 * Emits one chat to the receiving collector, suspending until it is handled.
 */
package com.obledex.app.chat.data

import com.obledex.app.core.business.chat.Chat
import kotlinx.coroutines.flow.FlowCollector

private suspend inline fun FlowCollector<Chat>.emitChat(chat: Chat) {
    emit(chat)
}
