/*
 * Holds two observable participant lists, current and joined, both starting empty.
 * rememberParticipantsState keeps one instance per composition, so writes to either list recompose
 * its readers.
 */
package com.obledex.app.feature.tournament.ui.tournament.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

import com.obledex.app.feature.tournament.domain.models.TournamentParticipantUser

internal class TournamentParticipantsState {
    val current = mutableStateOf(emptyList<TournamentParticipantUser>())
    val joined = mutableStateOf(emptyList<TournamentParticipantUser>())
}

@Composable
internal fun rememberParticipantsState(): TournamentParticipantsState {
    return remember { TournamentParticipantsState() }
}
