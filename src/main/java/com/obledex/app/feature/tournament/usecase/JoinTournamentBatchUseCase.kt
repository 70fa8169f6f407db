/*
 * Joins the actor to a tournament batch, first paying a buy-in when the stored progress requires
 * one and the holding amount covers it. Progress is then reloaded. If a buy-on-fire offer applies,
 * a non-cancelable dialog is shown and awaited before progress is read again. The batch join runs
 * last, and its batch is returned with that latest progress.
 */
package com.obledex.app.feature.tournament.usecase

import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationOptions
import com.obledex.app.core.components.navigator.NavigationResult
import com.obledex.app.core.components.navigator.TournamentBuyOnFireArgs
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.feature.tournament.domain.models.Tournament
import com.obledex.app.feature.tournament.domain.models.TournamentBatch
import com.obledex.app.feature.tournament.domain.models.TournamentProgress
import com.obledex.app.feature.tournament.domain.models.buyIn
import com.obledex.app.feature.tournament.domain.models.buyOnFire
import com.obledex.app.feature.tournament.domain.repository.TournamentRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.firstOrNull

class JoinTournamentBatchUseCase(
    private val tournamentRepository: TournamentRepository,
    private val navigator: EloNavigation,
    private val checkSufficientHoldingAmount: CheckSufficientHoldingAmountUseCase,
) {
    sealed class Result {
        abstract val progress: TournamentProgress?

        data class BoughtIn(
            override val progress: TournamentProgress?,
        ) : Result()

        data class Joined(
            val batch: TournamentBatch,
            override val progress: TournamentProgress?,
        ) : Result()

        /**
         * Returned when a buy-in is needed but the holding amount is too low, in which case
         * neither the buy-in nor the join is made.
         */
        object Nothing : Result() {
            override val progress: TournamentProgress? = null
        }
    }

    suspend operator fun invoke(
        actorUserId: String,
        tournament: Tournament,
    ): Result {
        val tournamentId = tournament.tournamentId
        val progress = tournamentRepository.getTournamentProgress(tournamentId = tournamentId)
        // A null progress skips the buy-in step and goes straight to joining.
        val buyIn = progress?.buyIn(tournament = tournament)

        if (buyIn != null) {
            val sufficient = checkSufficientHoldingAmount(amount = buyIn)

            if (!sufficient) {
                return Result.Nothing
            }

            tournamentRepository.buyIn(tournamentId = tournamentId)
        }

        // Reloaded after buyIn so the buy-on-fire check sees the purchase. A null progress leaves
        // this null, but the join still runs.
        val updatedProgress =
            tournamentRepository
            .getTournamentProgress(tournamentId = tournamentId)
            ?.checkBuyOnFire(tournament = tournament)
        val batch =
            tournamentRepository.joinTournamentBatch(
                tournamentId = tournamentId,
                userId = actorUserId,
            )

        return Result.Joined(
            batch = batch,
            progress = updatedProgress,
        )
    }

    private suspend fun TournamentProgress.checkBuyOnFire(
        tournament: Tournament,
    ): TournamentProgress? {
        this.buyOnFire(tournament = tournament) ?: return this

        // The dialog reports back through this flow, and Initial means no result has arrived yet.
        val channel = MutableStateFlow<NavigationResult>(value = NavigationResult.Initial)

        navigator.navigate(
            screenName = ScreenName.TournamentBuyOnFire,
            args =
                TournamentBuyOnFireArgs(
                    tournamentId = tournament.tournamentId,
                ),
            navigationResultChannels = channel,
            options =
                NavigationOptions.DialogCancelable(
                    cancelable = false,
                ),
        )

        // Suspends until the dialog posts any non-Initial result. Only its arrival matters, not
        // its value.
        channel.firstOrNull { it !is NavigationResult.Initial }

        // Read again so changes made while the dialog was open are picked up. Falls back to the
        // receiver when the repository returns null.
        return tournamentRepository
            .getTournamentProgress(
                tournamentId = tournament.tournamentId,
            )
            ?: this
    }
}
