/*
 * Unlocks tournaments through a billing asset action, then shows the jewel reward screen. It asks
 * the product repository for the UnlockTournaments action and applies it only if the first one
 * returned is applicable. It then reads the updated jewel holdings and suspends until the reward
 * screen reports back. The caller gets the current jewel count on success, and null on every
 * earlier exit.
 */
package com.obledex.app.billing.domain.usecases

import com.obledex.app.billing.domain.models.Asset
import com.obledex.app.billing.domain.models.AssetActionId
import com.obledex.app.billing.domain.models.assetCount
import com.obledex.app.billing.domain.models.jewelsOrNull
import com.obledex.app.billing.domain.repository.ProductRepository
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.JewelsRewardArgs
import com.obledex.app.core.components.navigator.NavigationResult
import com.obledex.app.core.components.navigator.navigationResult
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import kotlinx.coroutines.flow.firstOrNull

class UnlockJewelsUseCase(
    private val productRepository: ProductRepository,
    private val applyAssetAction: ApplyAssetActionUseCase,
    private val getHoldings: GetHoldingsUseCase,
    private val navigator: EloNavigation,
) {

    private val logger: Logger = EloLogger()

    suspend operator fun invoke(): Int? {
        val availableActions = productRepository.queryActions(
            actionIds = listOf(AssetActionId.UnlockTournaments),
        )
        val unlockAction = availableActions.firstOrNull()
        // An empty action list and an action whose applicable flag is false or null both end here
        // with null, before anything is applied.
        if (unlockAction?.applicable != true) return null

        // This is the amount shown as the reward, and it falls back to 500 when the action carries
        // no jewel amount.
        val tournamentCount = unlockAction.assets.jewelsOrNull ?: 500

        logger.info("assetAction=$unlockAction")
        runCatching {
            applyAssetAction(AssetActionId.UnlockTournaments)
        }.onFailure {
            logger.error(it) { "unable to unlock tournaments" }
            // runCatching's callbacks are inline, so this return leaves invoke itself with null
            // and the success branch never runs.
            return null
        }.onSuccess {
            // Holdings are read after the action is applied, so this is the balance after the
            // unlock; a missing jewel entry counts as 0.
            val jewels = getHoldings().assetCount(Asset.Jewel) ?: 0

            val result = navigationResult()
            navigator.navigate(
                ScreenName.JewelsReward,
                JewelsRewardArgs(
                    jewels = tournamentCount,
                    currentJewels = jewels,
                ),
                result,
            )
            // wait until the reward screen reports a result
            result.firstOrNull { it !is NavigationResult.Initial }

            return jewels
        }

        return null
    }
}
