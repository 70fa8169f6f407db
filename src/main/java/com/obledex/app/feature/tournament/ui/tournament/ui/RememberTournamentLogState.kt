/*
 * Keeps one TournamentLogState across recompositions of the calling composable, creating it on
 * first composition.
 */
package com.obledex.app.feature.tournament.ui.tournament.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

@Composable
fun rememberTournamentLogState(): TournamentLogState {
    return remember { TournamentLogState() }
}
