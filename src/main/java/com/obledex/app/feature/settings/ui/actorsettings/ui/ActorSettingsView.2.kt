package com.obledex.app.feature.settings.ui.actorsettings.ui

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.feature.settings.ui.actorsettings.bloc.ActorSettingsEvent
import com.obledex.app.feature.settings.ui.actorsettings.bloc.ActorSettingsState

// Keeps the settings values in remembered state and lays them out in a lazy column.
@Composable
private fun ActorSettingsItems(
    loaded: ActorSettingsState.Loaded,
    onEvent: (ActorSettingsEvent) -> Unit,
) {
    // These are remembered without keys, so they take their values from the first Loaded only. A
    // later Loaded on recomposition does not reset them, and user edits stay on screen until this
    // leaves composition.
    val gameMusicVolume = remember { mutableFloatStateOf(loaded.gameMusicVolume) }
    val gameEffectVolume = remember { mutableFloatStateOf(loaded.gameEffectVolume) }
    val vibrations = remember { mutableStateOf(loaded.vibrations) }
    val chatPreference = remember { mutableStateOf(loaded.actor.chatPreference) }
    val status = remember { mutableStateOf(loaded.actor.status) }
    val gameChallengePreference = remember { mutableStateOf(loaded.actor.gameChallengePreference) }
    val onlineUsersOption = remember { mutableStateOf(loaded.onlineUsersOption) }
    val oneWebView = remember { mutableStateOf(loaded.oneWebView) }
    val addCardsLast = remember { mutableStateOf(loaded.addCardsLast) }
    val webViewInitializationDelay = remember { mutableFloatStateOf(loaded.webViewInitializationDelay) }
    val shakeGestureEnabled = remember { mutableStateOf(loaded.shakeGestureEnabled) }
    val showDailyStreak = remember { mutableStateOf(loaded.showDailyStreak) }
    // Read here because the LazyColumn builder below is not a composable context.
    val colors = EloTheme.colors

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(bottom = 30.dp),
    ) {
        // The trailing this is the LazyListScope, so the items are added to this column.
        actorSettingsItems(loaded, onEvent, gameMusicVolume, gameEffectVolume,
            vibrations, colors, status, chatPreference, gameChallengePreference,
            oneWebView, webViewInitializationDelay, addCardsLast, onlineUsersOption,
        shakeGestureEnabled, showDailyStreak, this)
    }
}
