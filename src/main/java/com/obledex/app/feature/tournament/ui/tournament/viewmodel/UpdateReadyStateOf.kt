package com.obledex.app.feature.tournament.ui.tournament.viewmodel

// Applies the updater only when the given state is Ready; any other state yields null.
internal inline fun updateStateOf(crossinline updater: suspend TournamentState.Ready.() -> TournamentState): suspend (Any?) -> TournamentState? =
    { state -> (state as? TournamentState.Ready)?.updater() }
