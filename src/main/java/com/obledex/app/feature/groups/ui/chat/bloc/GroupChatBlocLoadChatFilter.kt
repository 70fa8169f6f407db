/*
 * Exposes only the loaded states of a chat state flow and drops every other state.
 */
package com.obledex.app.feature.groups.ui.chat.bloc

import com.obledex.app.chat.bloc.ChatState

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Filters chat bloc states down to loaded chats.
 */
internal class GroupChatBlocLoadChatFilter(
  private val flow: Flow<ChatState>,
) : Flow<ChatState.Loaded> {
  override suspend fun collect(collector: FlowCollector<ChatState.Loaded>) {
    // Each collect call collects the upstream flow once, through the filtering collector that
    // wraps the downstream one.
    flow.collect(GroupChatBlocLoadChatFilterCollector(collector))
  }
}
