/*
 * Keys that identify cached tournament data in the store, with one case per kind of request.
 */
package com.obledex.app.feature.tournament.data.repository

internal sealed interface TournamentStoreKey {

    data class Tournament(val id: String) : TournamentStoreKey

    data object ActiveTournaments : TournamentStoreKey

    data class TournamentProgress(
        val tournamentId: String,
    ) : TournamentStoreKey {
        /**
         * Prefixed id, e.g. tournamentId "t1" gives "p:t1".
         */
        val id: String = "p:$tournamentId"
    }

    data class TournamentBatch(val tournamentId: String) : TournamentStoreKey
}
