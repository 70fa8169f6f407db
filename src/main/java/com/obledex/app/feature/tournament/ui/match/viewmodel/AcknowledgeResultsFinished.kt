/*
 * Turns a Loaded match state into the Finished state, carrying over its match context and player.
 */
package com.obledex.app.feature.tournament.ui.match.viewmodel

import com.obledex.app.billing.domain.models.AssetPrice
import com.obledex.app.feature.tournament.domain.models.Tournament
import com.obledex.app.feature.tournament.domain.models.TournamentMatchScores
import com.obledex.app.feature.tournament.domain.models.TournamentProgress

/**
 * The Loaded state's actorRank becomes previousRank, so Finished keeps the rank from before this
 * match beside the new scores. Everything else comes from the arguments.
 */
internal fun acknowledgeResultsFinished(
    state: TournamentMatchViewModel.State.Loaded,
    tournament: Tournament,
    tournamentProgress: TournamentProgress,
    scores: TournamentMatchScores,
    hasTournamentEnded: Boolean,
    buyInPrice: AssetPrice,
): TournamentMatchViewModel.State = TournamentMatchViewModel.State.Finished(
    matchContext = state.matchContext,
    currentUser = state.actor,
    tournament = tournament,
    tournamentProgress = tournamentProgress,
    previousRank = state.actorRank,
    scores = scores,
    hasTournamentEnded = hasTournamentEnded,
    buyInPrice = buyInPrice,
)
