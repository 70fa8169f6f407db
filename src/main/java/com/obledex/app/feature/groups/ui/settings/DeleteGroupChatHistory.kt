package com.obledex.app.feature.groups.ui.settings

import com.obledex.app.core.business.chat.ChatId

/**
 * A failed delete is swallowed, so ChatHistoryDeleted is still emitted even when deleting the
 * history threw.
 */
private suspend fun GroupSettingsViewModel.deleteGroupChatHistory() {
    runCatching { chatManager.deleteChatHistory(ChatId.Group(groupKey)) }
    notificationChannel.tryEmit(GroupSettingsViewModel.Event.ChatHistoryDeleted)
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
