/*
 * Loads a pool-game jewel reward from the navigation args and lets the user collect it through
 * ApplyAssetActionUseCase, with a tracking event after each grant. On creation it looks up the
 * user, the action id and the product action, moving from Loading to RewardEarned; if any lookup
 * returns null, the state stays Loading. CollectReward grants the reward, then replaces this
 * screen with CollectJewels. Close only navigates back. A loaded reward that was never collected
 * is still granted on dispose.
 */
package com.obledex.app.screens.games

import com.obledex.app.billing.domain.models.Asset
import com.obledex.app.billing.domain.models.AssetActionId
import com.obledex.app.billing.domain.models.jewels
import com.obledex.app.billing.domain.repository.ProductRepository
import com.obledex.app.billing.domain.usecases.ApplyAssetActionUseCase
import com.obledex.app.core.application.ApplicationScope
import com.obledex.app.core.business.tracking.Tracking
import com.obledex.app.core.business.tracking.TrackingParam
import com.obledex.app.core.business.user.UserManager
import com.obledex.app.core.business.user.userByUserId
import com.obledex.app.core.components.navigator.CollectJewelsArgs
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.components.navigator.PoolMatchRewardArgs
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.statereducer.AbstractStateReducerFlowViewModel
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class PoolMatchRewardViewModel(
    private val destination: NavigationDestination,
    private val applyAssetAction: ApplyAssetActionUseCase,
    private val productRepository: ProductRepository,
    private val userManager: UserManager,
    private val navigator: EloNavigation,
    private val tracking: Tracking,
    private val applicationScope: ApplicationScope,
) : AbstractStateReducerFlowViewModel<PoolMatchRewardState, PoolMatchRewardEvent>(PoolMatchRewardState.Loading) {

    /**
     * Set once collection starts, so a repeated CollectReward or a later dispose cannot grant the
     * reward a second time.
     */
    private var rewardCollected = false

    /**
     * Construction throws IllegalArgumentException if the destination has no args or args of
     * another type.
     */
    private val args: PoolMatchRewardArgs = requireNotNull(
        requireNotNull(destination.args) { "no args provided" } as? PoolMatchRewardArgs
    ) { "unable to cast args to PoolMatchRewardArgs" }

    init {
        coroutineScope.launch {
            val user = userManager.userByUserId(args.userId) ?: return@launch
            val actionId = AssetActionId.valueOfId(args.actionId) ?: return@launch
            // If the action query returns an empty list, the screen stays in Loading.
            val action = productRepository.queryActions(listOf(actionId)).firstOrNull() ?: return@launch
            updateState {
                PoolMatchRewardState.RewardEarned(
                    user = user,
                    gameId = args.gameId,
                    actionId = actionId,
                    amount = action.assets.jewels,
                    asset = Asset.Jewel,
                )
            }
        }
    }

    /**
     * Errors replace even a loaded reward with Error, so dispose then finds no RewardEarned and
     * grants nothing.
     */
    override fun handleError(error: Throwable) {
        updateState { PoolMatchRewardState.Error }
    }

    override fun reduce(state: PoolMatchRewardState, event: PoolMatchRewardEvent): PoolMatchRewardState? {
        return when (event) {
            PoolMatchRewardEvent.CollectReward -> {
                // Ignored unless a reward has loaded and its collection has not started.
                if (state !is PoolMatchRewardState.RewardEarned || rewardCollected) return null
                rewardCollected = true
                coroutineScope.launch {
                    // The grant runs on applicationScope so leaving the screen does not cancel it.
                    applicationScope.async {
                        collectReward(state.actionId, state.gameId, state.asset)
                    }.await()
                    // Navigation waits for the awaited grant, so CollectJewels opens only after
                    // applyAssetAction and tracking have finished.
                    navigator.goBack(destination)
                    navigator.navigate(ScreenName.CollectJewels, CollectJewelsArgs(state.actionId))
                }
                // The returned copy marks the reward collected in the UI right away, while the
                // grant is still running.
                state.copy(isCollected = true)
            }
            PoolMatchRewardEvent.Close -> {
                navigator.goBack(destination)
                null
            }
        }
    }

    override fun dispose() {
        val currentState = state.value
        // The grant is started on applicationScope because the view model's own scope is being
        // disposed.
        if (currentState is PoolMatchRewardState.RewardEarned && !rewardCollected) {
            applicationScope.launch {
                collectReward(currentState.actionId, currentState.gameId, currentState.asset)
            }
        }
        super.dispose()
    }

    private suspend fun collectReward(actionId: AssetActionId, gameId: String, asset: Asset) {
        // Pool rewards are tied to a specific match round
        val entryId = if (actionId == AssetActionId.JewelsPool && args.matchId != null && args.round != null) {
            "${args.matchId}:${args.round}"
        } else null
        applyAssetAction(actionId, entryId)
        // The event name depends on the asset; the game id is sent as the item name.
        tracking.track(
            if (asset == Asset.Jewel) "earned_jewels" else "earned_eloplusticket",
            mapOf(TrackingParam.ItemName to gameId)
        )
    }
}
