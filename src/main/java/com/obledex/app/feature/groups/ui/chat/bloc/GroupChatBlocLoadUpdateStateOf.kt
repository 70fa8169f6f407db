package com.obledex.app.feature.groups.ui.chat.bloc

/**
 * Runs [callback] on the state if it is loading, otherwise returns null.
 */
internal suspend fun GroupChatBloc.updateStateOfLoading(
  state: GroupChatState,
  callback: suspend (GroupChatState.Loading) -> GroupChatState,
): GroupChatState? {
  // A state that is not loading yields null, so the caller can skip the update.
  val loading = state as? GroupChatState.Loading ?: return null
  return callback(loading)
}
