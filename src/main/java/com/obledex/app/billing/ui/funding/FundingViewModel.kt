/*
 * Fetches funding progress once when created and exposes it as state: Loading until the use case
 * returns, then Loaded, with a zero-cent progress when the use case yields null.
 */
package com.obledex.app.billing.ui.funding

import com.obledex.app.billing.domain.models.FundingProgress
import com.obledex.app.billing.domain.usecases.GetFundingProgressUseCase
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.statereducer.AbstractStateReducerFlowViewModel
import kotlinx.coroutines.launch

class FundingViewModel(
    val destination: NavigationDestination,
    private val getHeartsCount: GetFundingProgressUseCase
) : AbstractStateReducerFlowViewModel<FundingViewModel.State, FundingViewModel.Event>(
    initialState = State.Loading,
) {

    sealed interface State {
        data object Loading : State
        data class Loaded(
            val fundingProgress: FundingProgress
        ) : State
    }

    sealed interface Event

    init {
        // Launched from init, so the fetch starts as soon as the view model is built and runs once
        // per instance.
        coroutineScope.launch {
            // Fall back to an empty progress when none is available
            val fundingProgress = getHeartsCount() ?: FundingProgress(
                currentCents = 0,
                targetCents = 0,
            )

            updateState {
                State.Loaded(
                    fundingProgress = fundingProgress
                )
            }
        }
    }

    /**
     * Returns null for every input, and Event declares no subtypes here.
     */
    override fun reduce(state: State, event: Event): State? {
        return null
    }


}
