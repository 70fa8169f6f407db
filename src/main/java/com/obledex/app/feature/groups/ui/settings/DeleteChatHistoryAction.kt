/*
 * Function object that, when invoked, sets the shared delete-chat-history flag to true.
 */
package com.obledex.app.feature.groups.ui.settings

import androidx.compose.runtime.MutableState

internal class DeleteChatHistoryAction(
    private val deleteChatHistory: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        this.deleteChatHistory.value = true
    }
}
