/*
 * Loads the data for the jewel reward animation from navigation arguments and the product
 * repository. Construction reads the action id from the destination's args. The init block then
 * starts one coroutine that looks up the action's jewel reward and the user's jewel holdings. It
 * either publishes Loaded or navigates back and leaves the state at Loading. No events exist, so
 * state changes only through updateState in that coroutine.
 */
package com.obledex.app.billing.ui.collectjewels

import com.obledex.app.billing.domain.models.Asset
import com.obledex.app.billing.domain.models.AssetActionId
import com.obledex.app.billing.domain.repository.ProductRepository
import com.obledex.app.core.components.navigator.CollectJewelsArgs
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.statereducer.AbstractStateReducerFlowViewModel
import kotlinx.coroutines.launch

class CollectJewelsViewModel(
    val destination: NavigationDestination,
    val navigator: EloNavigation,
    val productRepository: ProductRepository,
) : AbstractStateReducerFlowViewModel<CollectJewelsViewModel.State, CollectJewelsViewModel.Event>(
    initialState = State.Loading
) {

    sealed class State {
        object Loading : State()
        data class Loaded(val currentJewels: Int, val reward: Int) : State()
    }

    sealed class Event {
    }

    /**
     * Construction fails with IllegalArgumentException when args are missing or are not
     * CollectJewelsArgs.
     */
    val args: CollectJewelsArgs = (destination.args ?: throw IllegalArgumentException("no args provided"))
        as? CollectJewelsArgs ?: throw IllegalArgumentException(
        "unable to cast args to ${CollectJewelsArgs::class.java.simpleName}"
    )

    val assetActionId = args.assetActionId as AssetActionId

    init {
        coroutineScope.launch {

            // Only the first returned action is used. An empty result closes the screen.
            val action = productRepository.queryActions(listOf(assetActionId)).firstOrNull()
            if (action == null) {
                navigator.goBack(destination)
                return@launch
            }

            // An action that grants no Jewel asset also closes the screen, so Loaded always
            // carries a jewel reward.
            val reward = action.assets[Asset.Jewel] ?: run {
                navigator.goBack(destination)
                return@launch
            }

            // A missing Jewel holding or a null count counts as 0. For example, a balance of 40
            // and a reward of 10 give Loaded(currentJewels = 40, reward = 10).
            val currentJewels = productRepository.getHoldings()
                .firstOrNull {
                    it.asset == Asset.Jewel
                }
                ?.count?.toInt() ?: 0

            updateState {
                State.Loaded(
                    currentJewels = currentJewels,
                    reward = reward.toInt(),
                )
            }
        }
    }

    /**
     * Event has no subclasses, so this reducer just returns the state unchanged.
     */
    override fun reduce(
        state: State,
        event: Event,
    ): State = state
}
