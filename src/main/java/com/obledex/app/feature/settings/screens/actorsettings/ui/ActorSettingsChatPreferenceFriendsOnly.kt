/*
 * Builds a handler that restricts chat to FriendsOnly. The returned lambda sets the shared
 * chatPreference state first and then emits UpdateChatPreference with FriendsOnly; nothing happens
 * until it is called.
 */
package com.obledex.app.feature.settings.screens.actorsettings.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.obledex.app.core.business.user.ChatPreference
import com.obledex.app.feature.settings.ui.actorsettings.bloc.ActorSettingsEvent

@Composable
private fun ActorSettingsChatPreferenceFriendsOnly(
    chatPreference: MutableState<ChatPreference>,
    onEvent: (ActorSettingsEvent) -> Unit,
): () -> Unit = {
    chatPreference.value = ChatPreference.FriendsOnly
    onEvent(ActorSettingsEvent.UpdateChatPreference(ChatPreference.FriendsOnly))
}
