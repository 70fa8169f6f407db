/*
 * Checks whether the user holds enough of a buy-in asset and, if not, opens a purchase screen,
 * waits for it to report back, then rechecks holdings. The result flow goes to the navigator as
 * payload, so the opened screen ends the wait.
 */
package com.obledex.app.feature.tournament.usecase

import com.obledex.app.billing.domain.models.Asset
import com.obledex.app.billing.domain.models.AssetPrice
import com.obledex.app.billing.usecases.GetHoldingsUseCase
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationResult
import com.obledex.app.core.components.screen.ScreenName
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.firstOrNull

class CheckSufficientHoldingAmountUseCase(
    private val navigator: EloNavigation,
    private val getHoldings: GetHoldingsUseCase,
) {
    /**
     * The first holding with a matching asset gives the count; with no match the count is 0.
     */
    private suspend fun getAsset(asset: Asset) = getHoldings().firstOrNull { it.asset == asset }?.count?.toInt() ?: 0

    suspend operator fun invoke(buyIn: AssetPrice): Boolean {
        val current = getAsset(buyIn.asset)
        if (current >= buyIn.amount) return true

        val result = MutableStateFlow<NavigationResult>(NavigationResult.Initial)
        navigator.navigate(
            screenName =
                if (buyIn.asset == Asset.Jewel) ScreenName.TournamentShop
                else ScreenName.Subscription,
            payload = result
        )
        // Suspends until the screen posts a non-Initial result, whose value is ignored.
        result.firstOrNull { it !is NavigationResult.Initial }

        // A changed holding count means something was bought on the opened screen
        return getAsset(buyIn.asset) != current
    }
}
