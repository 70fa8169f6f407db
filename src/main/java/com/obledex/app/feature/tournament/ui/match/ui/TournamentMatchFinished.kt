/*
 * Renders the finished tournament match screen by picking a layout from the type of the scores,
 * then passing the finished state's fields through to it. Only regular scores have a layout, and
 * the caller's event callback is forwarded unchanged.
 */
package com.obledex.app.feature.tournament.ui.match.ui

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.obledex.app.feature.tournament.domain.models.TournamentMatchScores
import com.obledex.app.feature.tournament.ui.match.viewmodel.TournamentMatchViewModel

@Composable
fun TournamentMatchFinished(
        state: TournamentMatchViewModel.State.Finished,
        onEvent: (TournamentMatchViewModel.Event) -> Unit,
) {
        // A scores type other than Regular matches no branch, so nothing is drawn for it.
        when(state.scores) {
                is TournamentMatchScores.Regular -> {
                        // Status bar padding comes before fillMaxSize, so the content fills the
                        // space left below the status bar.
                        RegularTournamentMatchFinished(
                                tournament = state.tournament,
                                tournamentProgress = state.tournamentProgress,
                                gamePackage = state.gamePackage,
                                actor = state.actor,
                                scores = state.scores,
                                tournamentEnded = state.tournamentEnded,
                                buyIn = state.buyIn,
                                onEvent = onEvent,
                                modifier = Modifier
                                        .statusBarsPadding()
                                        .fillMaxSize(),
                        )
                }
        }

}
