/*
 * Wraps resetTournamentState so it runs only on TournamentState inputs; anything else yields null.
 */
package com.obledex.app.feature.tournament.ui.tournament.viewmodel

internal fun leaveTournament(): suspend (Any?) -> Any? = updateStateOf<TournamentState>(resetTournamentState())
