/*
 * Maps a remote tournament progress record field by field to the domain TournamentProgress, with
 * no checks, defaults or filtering.
 */
package com.obledex.app.feature.tournament.data.repository

import com.obledex.app.feature.tournament.data.entities.remote.RemoteTournamentProgress
import com.obledex.app.feature.tournament.domain.models.TournamentProgress

class TournamentProgressConverter {
    /**
     * Each call returns a new object, and the converter keeps nothing between calls.
     */
    fun fromRemoteToLocal(progress: RemoteTournamentProgress): TournamentProgress {
        // All fields copy over under the same names.
        return TournamentProgress(
            tournamentId = progress.tournamentId,
            eligible = progress.eligible,
            points = progress.points,
            canBuyOnFire = progress.canBuyOnFire,
            matchStartCount = progress.matchStartCount,
            pointsPerRun = progress.pointsPerRun
        )
    }
}
