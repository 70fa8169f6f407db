/*
 * Parameterless composable that delegates all of its UI to GroupChat.
 */
package com.obledex.app.feature.groups

import androidx.compose.runtime.Composable

import com.obledex.app.feature.groups.ui.chat.ui.GroupChat

@Composable
fun GroupChatContent() {
    GroupChat()
}
