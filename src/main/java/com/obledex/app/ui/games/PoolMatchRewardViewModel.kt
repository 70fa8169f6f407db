/*
 * Drives the reward screen shown after a pool match. On creation it loads the user and the asset
 * action named in the navigation args, then publishes a RewardEarned state carrying the action's
 * jewel count. That reward is granted once, either when the user collects it or when the screen is
 * disposed. The rewardCollected flag, shared by reduce and dispose, keeps the grant to one per
 * view model. Grants run on applicationScope; after a collect, this screen closes and the
 * CollectJewels screen opens.
 */
package com.obledex.app.ui.games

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
     * Args are resolved while the object is built, so construction throws IllegalArgumentException
     * if they are missing or of another type, before init launches anything.
     */
    private val args: PoolMatchRewardArgs = destination.args?.let {
        it as? PoolMatchRewardArgs
            ?: throw IllegalArgumentException("unable to cast args to ${PoolMatchRewardArgs::class.java.simpleName}")
    } ?: throw IllegalArgumentException("no args provided")

    init {
        coroutineScope.launch {
            // A missing user, an unknown action id or an empty query result each return silently,
            // leaving the state at Loading; there CollectReward is ignored and dispose grants
            // nothing.
            val user = userManager.userByUserId(args.userId) ?: return@launch
            val actionId = AssetActionId.valueOfId(args.actionId) ?: return@launch
            val action = productRepository.queryActions(listOf(actionId)).firstOrNull()
                ?: return@launch
            updateState {
                PoolMatchRewardState.RewardEarned(
                    user = user,
                    gameId = args.gameId,
                    actionId = actionId,
                    count = action.assets.jewels,
                    asset = Asset.Jewel,
                )
            }
        }
    }

    override fun handleError(error: Throwable) {
        updateState { PoolMatchRewardState.Error }
    }

    private suspend fun collectReward(
        actionId: AssetActionId,
        gameId: String,
        asset: Asset,
    ) {
        // Only pool jewel grants with both matchId and round get a key. For example, matchId "m1"
        // and round 3 give "m1:3"; every other case passes null.
        val idempotencyKey = if (
            actionId == AssetActionId.JewelsPool &&
            args.matchId != null &&
            args.round != null
        ) {
            "${args.matchId}:${args.round}"
        } else {
            null
        }
        applyAssetAction(actionId, purpose = idempotencyKey)
        // Tracking runs only after applyAssetAction returns, so a throwing grant is never tracked.
        tracking.track(
            name = if (asset == Asset.Jewel) "earned_jewels" else "earned_eloplusticket",
            args = mapOf(TrackingParam.ItemName to gameId),
        )
    }

    /**
     * Set before the grant starts rather than after it succeeds, so a repeated CollectReward or a
     * later dispose never grants again, even if the first grant failed.
     */
    private var rewardCollected = false

    override fun reduce(
        state: PoolMatchRewardState,
        event: PoolMatchRewardEvent,
    ): PoolMatchRewardState? = when (event) {
        PoolMatchRewardEvent.CollectReward -> {
            when (state) {
                is PoolMatchRewardState.RewardEarned -> if (rewardCollected) null else {
                    rewardCollected = true
                    coroutineScope.launch {
                        // The grant runs on applicationScope so leaving the screen does not cancel it.
                        applicationScope.async {
                            collectReward(
                                actionId = state.actionId,
                                gameId = state.gameId,
                                asset = state.asset,
                            )
                        }.await()
                        // Navigation waits on await, so CollectJewels opens only after the grant
                        // completes; if collectReward throws, await rethrows and both navigation
                        // calls are skipped.
                        navigator.goBack(destination)
                        navigator.navigate(
                            ScreenName.CollectJewels,
                            CollectJewelsArgs(
                                assetActionId = state.actionId,
                            ),
                        )
                    }
                    // This copy is returned at once, while the launched grant is still running.
                    state.copy(collectingReward = true)
                }

                else -> null
            }
        }

        // Close grants nothing itself; a reward that was earned but not collected is granted in
        // dispose instead.
        PoolMatchRewardEvent.Close -> {
            navigator.goBack(destination)
            null
        }
    }

    override fun dispose() {
        val state = state.value
        // An earned but uncollected reward is still granted when the screen goes away
        if (state is PoolMatchRewardState.RewardEarned && !rewardCollected) {
            // The grant is launched and not awaited, so dispose continues to super.dispose without
            // waiting for it; rewardCollected is not set here.
            applicationScope.launch {
                collectReward(
                    actionId = state.actionId,
                    gameId = state.gameId,
                    asset = state.asset,
                )
            }
        }
        super.dispose()
    }
}
