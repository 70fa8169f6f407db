/*
 * Fetches a tournament by id, then the game package for its gameId, and returns both as one
 * Result. The lookups must run in this order because the second needs the tournament's gameId.
 */
package com.obledex.app.feature.tournament.domain.usecase

import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.gamepackage.domain.repository.GamePackageRepository
import com.obledex.app.feature.tournament.domain.models.Tournament
import com.obledex.app.feature.tournament.domain.repository.TournamentRepository

class LoadTournamentUseCase(
    private val tournamentRepository: TournamentRepository,
    private val gamePackageManager: GamePackageRepository,
) {
    data class Result(
        val tournament: Tournament,
        val gamePackage: GamePackage,
    )

    suspend operator fun invoke(tournamentId: String): Result? {
        val tournament = tournamentRepository.getTournament(tournamentId) ?: return null
        /**
         * A missing package gives the same null as a missing tournament, so callers cannot tell
         * which lookup failed.
         */
        val gp = gamePackageManager.gamePackage(tournament.gameId) ?: return null
        return Result(
            tournament = tournament,
            gamePackage = gp,
        )
    }
}
