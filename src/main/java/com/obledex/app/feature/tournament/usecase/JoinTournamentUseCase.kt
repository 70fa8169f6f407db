package com.obledex.app.feature.tournament.usecase

import com.obledex.app.billing.domain.models.Asset
import com.obledex.app.billing.usecases.GetHoldingsUseCase
import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.EloPlusTicketsArgs
import com.obledex.app.core.components.navigator.NavigationResult
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.utils.EloClock
import com.obledex.app.feature.tournament.domain.models.Tournament
import com.obledex.app.feature.tournament.domain.models.entrancePrice
import com.obledex.app.feature.tournament.domain.repository.TournamentRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.firstOrNull

class JoinTournamentUseCase(
    private val repository: TournamentRepository,
    private val actorManager: ActorManager,
    private val navigator: EloNavigation,
    private val getHoldings: GetHoldingsUseCase,
) {
    /**
     * Returns the repository's result of joining, or null when the tournament has finished or the
     * user was sent to the shop or subscription screen to cover a missing fee.
     */
    suspend operator fun invoke(tournament: Tournament): Tournament? {
        if (tournament.isFinished(EloClock.now())) return null
        val user = actorManager.actorUser()
        val fee = tournament.entrancePrice(user)
        // Only ticket and jewel fees are checked against holdings; a null fee or any other asset
        // goes straight to joining.
        if (fee != null && (fee.asset == Asset.Ticket || fee.asset == Asset.Jewel)) {
            val balance = currentBalance(fee.asset)
            // Null means the user holds none of that asset. For example, a fee of 3 tickets
            // against a balance of 2 opens the subscription screen, while no ticket holding at all
            // opens the ticket screen.
            if (balance == null || balance < fee.amount) {
                // Starts as Initial so the wait below skips it and resumes only on the screen's
                // own result.
                val result = MutableStateFlow<NavigationResult>(NavigationResult.Initial)
                // No ticket holding at all: the ticket purchase screen is offered.
                val buyTickets = balance == null && fee.asset == Asset.Ticket
                val (screen, args) = when {
                    buyTickets ->
                        ScreenName.EloPlusTickets to EloPlusTicketsArgs.Initial(fee.amount)
                    fee.asset == Asset.Jewel -> ScreenName.TournamentShop to null
                    else -> ScreenName.Subscription to null
                }
                navigator.navigate(screen, args, result)
                // Waits until the opened screen reports a result.
                result.firstOrNull { it !is NavigationResult.Initial }
                // After the ticket screen, joining goes ahead whatever result the screen reported.
                if (!buyTickets) return null
                getHoldings()
            }
        }
        return repository.joinTournament(tournament.tournamentId, user.userId)
    }

    /**
     * Takes the count of the first holding for that asset, converted to Int.
     */
    private suspend fun currentBalance(asset: Asset): Int? =
        getHoldings().firstOrNull { it.asset == asset }?.count?.toInt()
}
