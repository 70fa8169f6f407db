package com.obledex.app.feature.groups.ui.chat.bloc

import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.user.User

/**
 * Replaces the loaded state's bookmarks with the actor's bookmarks in the group.
 */
internal suspend fun GroupChatBloc.applyActorBookmarks(
  group: Group,
  user: User,
  loaded: GroupChatState.Loaded,
): GroupChatState {
  val bookmarks = actorBookmarks(group, user)
  // Only bookmarks change; every other field of the loaded state is kept as is.
  return loaded.copy(actorBookmarks = bookmarks)
}
