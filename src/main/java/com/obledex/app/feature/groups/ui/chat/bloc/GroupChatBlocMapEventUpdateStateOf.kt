package com.obledex.app.feature.groups.ui.chat.bloc

/**
 * Runs [callback] on the state if it is loaded, otherwise returns null.
 */
internal suspend fun GroupChatBloc.updateStateOfLoaded(
  state: GroupChatState,
  callback: suspend (GroupChatState.Loaded) -> GroupChatState,
): GroupChatState? {
  // A state that is not loaded yields null, leaving the caller to decide what follows.
  val loaded = state as? GroupChatState.Loaded ?: return null
  return callback(loaded)
}
