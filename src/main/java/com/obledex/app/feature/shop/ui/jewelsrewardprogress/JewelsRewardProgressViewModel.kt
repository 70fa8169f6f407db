/*
 * Builds the state for a jewel reward progress screen. On creation it reads the player's total
 * played count and the tournament unlock action at the same time, then replaces Loading with
 * Progress. A Collect event turns Progress into Collect, which keeps the jewel amount, and starts
 * applying the unlock action in the background.
 */
package com.obledex.app.feature.shop.ui.jewelsrewardprogress

import com.obledex.app.billing.domain.models.Asset
import com.obledex.app.billing.domain.models.AssetAction
import com.obledex.app.billing.domain.models.AssetActionId
import com.obledex.app.billing.domain.repository.ProductRepository
import com.obledex.app.core.application.ApplicationScope
import com.obledex.app.core.application.ConfigManager
import com.obledex.app.core.business.scoring.ScoringManager
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.components.screen.ScreenViewModel
import com.obledex.app.core.statereducer.AbstractStateReducerFlowViewModel
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class JewelsRewardProgressViewModel(
    val destination: NavigationDestination,
    private val productRepository: ProductRepository,
    private val scoringManager: ScoringManager,
    private val applicationScope: ApplicationScope,
    private val configManager: ConfigManager,
    val navigator: EloNavigation,
) : AbstractStateReducerFlowViewModel<JewelsRewardProgressViewModel.State, JewelsRewardProgressViewModel.Event>(
    JewelsRewardProgressViewModel.State.Loading
), ScreenViewModel {

    init {
        coroutineScope.launch {
            // Falls back to 5 when the onboarding config or its count is null.
            val unlockCount = configManager.appConfiguration.onboarding?.unlockPuzzlesAfterTotalMatchFinishedCount ?: 5
            // Suspends until the flow emits its first non-null count.
            val totalAsync = async { scoringManager.totalPlayedCount.filterNotNull().first() }
            val assetActionAsync = async { productRepository.queryActions(listOf(AssetActionId.UnlockTournaments)).firstOrNull() }
            val total = totalAsync.await()
            val assetAction = assetActionAsync.await()
            // Falls back to 500 when there is no action or it has no Jewel entry.
            val jewels = assetAction?.assets?.get(Asset.Jewel) ?: 500L
            val isJewelUnlocked = productRepository.getHoldings().any { it.asset == Asset.Jewel }
            updateState {
                // Progress is capped at the target, e.g. total 8 with unlockCount 5 gives 5 of 5.
                State.Progress(
                    minOf(total, unlockCount),
                    unlockCount,
                    jewels.toInt(),
                    assetAction,
                    isJewelUnlocked
                )
            }
        }

    }

    override fun reduce(state: State, event: Event): State? {
        return when (event) {
            Event.Collect -> {
                // Collect only has an effect in Progress; before loading finishes the reducer
                // returns null.
                if (state !is State.Progress) return null
                // Apply the tournament unlock action if it is still applicable
                applicationScope.launch {
                    // Any failure from applyAction is swallowed, and the state still moves to
                    // Collect.
                    runCatching {
                        // Reads applicability from the Progress state captured at load time, not a
                        // fresh query.
                        if (state.assetAction?.applicable == true) {
                            productRepository.applyAction(AssetActionId.UnlockTournaments)
                        }
                    }
                }
                State.Collect(state.jewels)
            }
        }
    }

    override fun handleBack(): Boolean {
        // Returns true in every state.
        return true
    }

    sealed class Event {
        object Collect : Event()
    }

    sealed class State {
        object Loading : State()
        data class Progress(
            val totalPlayedCount: Int,
            val unlockCount: Int,
            val jewels: Int,
            val assetAction: AssetAction?,
            val jewelsUnlocked: Boolean = false,
        ) : State()

        data class Collect(val jewels: Int) : State()
    }
}
