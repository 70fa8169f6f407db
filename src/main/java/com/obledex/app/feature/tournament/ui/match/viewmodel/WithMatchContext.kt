/*
 * Returns a copy of this Loading state with its match context replaced and other fields kept.
 */
package com.obledex.app.feature.tournament.ui.match.viewmodel

import com.obledex.app.core.business.game.AbstractMatchContext

internal fun TournamentMatchViewModel.State.Loading.withMatchContext(
    matchContext: AbstractMatchContext,
): TournamentMatchViewModel.State = copy(matchContext = matchContext)
