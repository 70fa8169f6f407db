/*
 * Returns a copy of this Loading state with only its tournament replaced and every other field
 * kept.
 */
package com.obledex.app.feature.tournament.ui.match.viewmodel

import com.obledex.app.feature.tournament.domain.models.Tournament

internal fun TournamentMatchViewModel.State.Loading.loadingWithTournament(
    tournament: Tournament,
): TournamentMatchViewModel.State = copy(tournament = tournament)
