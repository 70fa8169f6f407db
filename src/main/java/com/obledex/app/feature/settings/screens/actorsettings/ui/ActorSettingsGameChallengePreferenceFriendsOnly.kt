/*
 * Builds a handler that limits game challenges to FriendsOnly. Calling the returned lambda sets
 * the shared gameChallengePreference state to FriendsOnly and then emits
 * UpdateGameChallengePreference carrying FriendsOnly, keeping the two in step.
 */
package com.obledex.app.feature.settings.screens.actorsettings.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.obledex.app.core.business.user.GameChallengePreference
import com.obledex.app.feature.settings.ui.actorsettings.bloc.ActorSettingsEvent

@Composable
private fun ActorSettingsGameChallengePreferenceFriendsOnly(
    gameChallengePreference: MutableState<GameChallengePreference>,
    onEvent: (ActorSettingsEvent) -> Unit,
): () -> Unit = {
    gameChallengePreference.value = GameChallengePreference.FriendsOnly
    onEvent(ActorSettingsEvent.UpdateGameChallengePreference(GameChallengePreference.FriendsOnly))
}
