/*
 * Builds a handler that resets the game challenge preference to Default. When invoked, the lambda
 * assigns Default to the caller's gameChallengePreference state and afterwards sends
 * UpdateGameChallengePreference with that same value.
 */
package com.obledex.app.feature.settings.screens.actorsettings.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.obledex.app.core.business.user.GameChallengePreference
import com.obledex.app.feature.settings.ui.actorsettings.bloc.ActorSettingsEvent

@Composable
private fun ActorSettingsGameChallengePreferenceDefault(
    gameChallengePreference: MutableState<GameChallengePreference>,
    onEvent: (ActorSettingsEvent) -> Unit,
): () -> Unit = {
    gameChallengePreference.value = GameChallengePreference.Default
    onEvent(ActorSettingsEvent.UpdateGameChallengePreference(GameChallengePreference.Default))
}
