package com.obledex.app.feature.tournament.data.repository

import com.obledex.app.feature.tournament.data.entities.remote.RemoteTournamentProgress
import com.obledex.app.feature.tournament.domain.models.TournamentProgress

class TournamentProgressConverter {
    fun mapfromRemoteToLocal(progress: RemoteTournamentProgress): TournamentProgress {
        // Remote pointsPerRun becomes pointsPerMatchStart; all other fields copy over under the
        // same names.
        return TournamentProgress(
            tournamentId = progress.tournamentId,
            eligible = progress.eligible,
            points = progress.points,
            canBuyOnFire = progress.canBuyOnFire,
            matchStartCount = progress.matchStartCount,
            pointsPerMatchStart = progress.pointsPerRun
        )
    }
}
