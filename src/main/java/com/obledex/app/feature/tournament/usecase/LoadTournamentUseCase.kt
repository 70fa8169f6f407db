/*
 * Loads a tournament together with the game package for its gameId. The result is returned only
 * when both lookups succeed, and otherwise the result is null.
 */
package com.obledex.app.feature.tournament.usecase

import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.gamepackage.api.GamePackageManager
import com.obledex.app.feature.tournament.domain.models.Tournament
import com.obledex.app.feature.tournament.domain.repository.TournamentRepository

class LoadTournamentUseCase(
    private val tournamentRepository: TournamentRepository,
    private val gamePackageManager: GamePackageManager,
) {
    data class Result(
        val tournament: Tournament,
        val gamePackage: GamePackage,
    )

    suspend operator fun invoke(tournamentId: String): Result? {
        val tournament = tournamentRepository.getTournament(tournamentId) ?: return null
        /**
         * A tournament whose gameId has no package also gives null, so callers cannot tell which
         * lookup failed.
         */
        val gp = gamePackageManager.gamePackage(tournament.gameId) ?: return null
        return Result(tournament, gp)
    }
}
