/*
 * Tournament notification states: none, or a start noting whether the actor joined.
 */
package com.obledex.app.feature.tournament.domain.models

sealed class TournamentNotification {
    object None : TournamentNotification()

    data class StartedTournament(val actorJoined: Boolean) : TournamentNotification()
}
