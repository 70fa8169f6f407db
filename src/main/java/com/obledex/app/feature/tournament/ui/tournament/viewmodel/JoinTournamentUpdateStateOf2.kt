/*
 * Wraps unjoinTournament so non-TournamentState inputs yield null instead of running it.
 */
package com.obledex.app.feature.tournament.ui.tournament.viewmodel

internal fun unjoinTournamentUpdate(): suspend (Any?) -> Any? = updateStateOf<TournamentState>(unjoinTournament())
