/*
 * Builds a handler that resets the chat preference to Default. When invoked, it writes Default
 * into the caller-owned chatPreference state, then sends UpdateChatPreference carrying that same
 * value, so both agree.
 */
package com.obledex.app.feature.settings.screens.actorsettings.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.obledex.app.core.business.user.ChatPreference
import com.obledex.app.feature.settings.ui.actorsettings.bloc.ActorSettingsEvent

@Composable
private fun ActorSettingsChatPreferenceDefault(
    chatPreference: MutableState<ChatPreference>,
    onEvent: (ActorSettingsEvent) -> Unit,
): () -> Unit = {
    chatPreference.value = ChatPreference.Default
    onEvent(ActorSettingsEvent.UpdateChatPreference(ChatPreference.Default))
}
