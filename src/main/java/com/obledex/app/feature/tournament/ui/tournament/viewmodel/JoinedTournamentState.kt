/*
 * Builds a state step that passes the given regular tournament and null as the second argument to
 * update.
 */
package com.obledex.app.feature.tournament.ui.tournament.viewmodel

import com.obledex.app.feature.tournament.domain.models.Tournament

internal fun joinedTournamentState(tournament: Tournament.Regular): suspend (TournamentState) -> TournamentState =
    { state -> state.update(tournament, null) }
