package com.obledex.app.feature.tournament.ui.tournament.ui

import androidx.compose.ui.unit.dp

/**
 * Participant sizes: a 55dp avatar leaves 29dp spare in the 84dp width.
 */
internal object TournamentDefaults{

    val ParticipantWidth = 84.dp

    val ParticipantAvatarSize = 55.dp

    val ParticipantRowPadding = 0.dp
}
