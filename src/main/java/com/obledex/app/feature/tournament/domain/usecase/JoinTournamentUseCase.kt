/*
 * Joins the current actor to a tournament after recording that the tournament was shown. A
 * finished tournament yields null, and one the actor already joined is returned unchanged. When
 * the entrance price is in Jewels and the actor's holdings fall short, it opens the shop and
 * suspends until that screen reports a non-initial result. It then refreshes holdings and calls
 * the repository join for the actor's user id.
 */
package com.obledex.app.feature.tournament.domain.usecase

import com.obledex.app.billing.domain.models.Asset
import com.obledex.app.billing.domain.usecases.GetHoldingsUseCase
import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationResult
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.utils.EloClock
import com.obledex.app.feature.tournament.domain.models.Tournament
import com.obledex.app.feature.tournament.domain.models.entrancePrice
import com.obledex.app.feature.tournament.domain.repository.TournamentPreferences
import com.obledex.app.feature.tournament.domain.repository.TournamentRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.firstOrNull

class JoinTournamentUseCase(
    private val repository: TournamentRepository,
    private val actorManager: ActorManager,
    private val navigator: EloNavigation,
    private val getHoldings: GetHoldingsUseCase,
    private val tournamentPreferences: TournamentPreferences
) {

    /**
     * Truncates the held count to Int, and returns null when holdings have no entry for this
     * asset.
     */
    private suspend fun getAsset(asset: Asset): Int? {
        return getHoldings().find { it.asset == asset }?.count?.toInt()
    }

    suspend operator fun invoke(
        tournament: Tournament
    ): Tournament? {

        // Runs before any early return, so finished and already-joined tournaments are still
        // marked as shown.
        tournamentPreferences.show(tournament.tournamentId)

        if (tournament.isFinished(EloClock.now())) {
            return null
        }


        if (tournament.actorJoined) {
            return tournament
        }
        val user = actorManager.actorUser()
        val entrancePrice = tournament.entrancePrice()

        entrancePrice?.let {
            if (entrancePrice.asset == Asset.Jewel) {
                val currentCount = getAsset(entrancePrice.asset)
                // A missing holding counts as too little; for example, a price of 5 Jewels with 3
                // held opens the shop.
                if (currentCount == null || currentCount < entrancePrice.amount) {
                    val navigationResult =
                        MutableStateFlow<NavigationResult>(NavigationResult.Initial)
                    navigator.navigate(
                        if (entrancePrice.asset == Asset.Jewel) ScreenName.Shop else ScreenName.Subscription,
                        null,
                        navigationResult
                    )
                    // Wait for the opened screen to report a result, then refresh holdings
                    navigationResult.firstOrNull { it !is NavigationResult.Initial }
                    getHoldings()
                }
            }
        }

        // Whatever the repository returns, including null, is passed straight to the caller.
        return repository.joinTournament(tournament.tournamentId, user.userId)
    }
}
