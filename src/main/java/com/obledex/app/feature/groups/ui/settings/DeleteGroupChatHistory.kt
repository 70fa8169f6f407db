package com.obledex.app.feature.groups.ui.settings

import com.obledex.app.core.business.chat.ChatId

/**
 * ChatHistoryDeleted is emitted only when deleting the history succeeds.
 */
private suspend fun GroupSettingsViewModel.deleteGroupChatHistory() {
    runCatching { chatManager.deleteChatHistory(ChatId.Group(groupKey)) }
        .onSuccess { notificationChannel.tryEmit(GroupSettingsViewModel.Event.ChatHistoryDeleted) }
    // Only a loaded state is updated; other states yield no new state.
    val updateEvent =
        mapUpdateStateEvent { state ->
            (state as? GroupSettingsViewModel.State.Loaded)?.let { loaded ->
                loaded.copy()
            }
        }
    requireNotNull(updateEvent) { "no update state event defined" }
    add(updateEvent)
}
