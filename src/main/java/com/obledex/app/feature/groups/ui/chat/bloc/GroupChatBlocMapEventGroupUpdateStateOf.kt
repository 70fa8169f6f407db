/*
 * Runs the callback only on a loaded state and returns null for any other state.
 */
package com.obledex.app.feature.groups.ui.chat.bloc

internal suspend fun GroupChatBloc.updateStateOfLoadedGroup(
  state: GroupChatState,
  callback: suspend (GroupChatState.Loaded) -> GroupChatState,
): GroupChatState? {
  val loaded = state as? GroupChatState.Loaded ?: return null
  return callback(loaded)
}
