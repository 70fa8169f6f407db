/*
 * Forwards a chat state downstream only when it is loaded and ignores any other state.
 */
package com.obledex.app.feature.groups.ui.chat.bloc

import com.obledex.app.chat.bloc.ChatState

import kotlinx.coroutines.flow.FlowCollector

internal class GroupChatBlocLoadChatFilterCollector(
  private val collector: FlowCollector<ChatState.Loaded>,
) : FlowCollector<ChatState> {
  override suspend fun emit(value: ChatState) {
    // The type check smart-casts the value, so it can be emitted as loaded.
    if (value is ChatState.Loaded) {
      collector.emit(value)
    }
  }
}
