/*
 * Returns the same state unchanged, so no new state object is built.
 */
package com.obledex.app.feature.tournament.ui.tournament.viewmodel

internal fun TournamentState.toLoading(): TournamentState = this
