/*
 * Holds fixed dp sizes for participant width, avatar size and row padding.
 */
package com.obledex.app.feature.tournament.ui.tournament.ui

import androidx.compose.ui.unit.dp

internal object TournamentDefaults{

    val participantWidth = 84.dp

    val participantAvatarSize = 55.dp

    val participantRowPadding = 0.dp
}
