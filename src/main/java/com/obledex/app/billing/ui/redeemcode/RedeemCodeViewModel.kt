/*
 * Drives the redeem-code screen as a reducer that maps each event and the current state to a new
 * state, or to null where an event yields none. The user types a code into EnterCode, and
 * RedeemCode starts the redemption on coroutineScope while marking the state as redeeming. The
 * launched work sends its outcome back through handleEvent as CodeRedeemed or RedeemingCodeFailed,
 * and reduce turns that into the final state. Non-live builds answer two fixed test codes locally
 * and pass all other codes to the repository.
 */
package com.obledex.app.billing.ui.redeemcode

import com.obledex.app.billing.domain.models.Asset
import com.obledex.app.billing.domain.repository.ProductRepository
import com.obledex.app.core.Settings
import com.obledex.app.core.application.EloBuildConfig
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.components.screen.ScreenViewModel
import com.obledex.app.core.statereducer.AbstractStateReducerFlowViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.time.Duration.Companion.days
import kotlin.time.Duration.Companion.seconds

class RedeemCodeViewModel(
    private val destination: NavigationDestination,
    private val productRepository: ProductRepository,
    private val navigator: EloNavigation,
    private val buildConfig: EloBuildConfig,
    private val settings: Settings,
) : AbstractStateReducerFlowViewModel<RedeemCodeViewModel.State, RedeemCodeViewModel.Event>(RedeemCodeViewModel.State.EnterCode()), ScreenViewModel {

    sealed class State {
        data class CodeRedeemed(val assets: Map<Asset, Long>) : State()
        data class EnterCode(val code: String = "", val redeeming: Boolean = false) : State()
        object Error : State()
    }

    sealed class Event {
        object Cancel : Event()
        object Close : Event()
        data class CodeRedeemed(val assets: Map<Asset, Long>) : Event()
        data class CodeUpdated(val code: String) : Event()
        object RedeemCode : Event()
        data class RedeemingCodeFailed(val error: Throwable) : Event()
        object Retry : Event()
    }

    override fun reduce(state: State, event: Event): State? = when (event) {
        is Event.CodeRedeemed -> State.CodeRedeemed(event.assets)
        is Event.CodeUpdated -> (state as? State.EnterCode)?.copy(code = event.code)
        Event.Cancel,
        Event.Close -> {
            navigator.goBack(destination)
            null
        }
        is Event.RedeemCode -> {
            // This guard ignores blank codes and any repeat request while one is already
            // redeeming, so only one redemption runs at a time.
            if (state is State.EnterCode && !state.redeeming && state.code.isNotBlank()) {
                coroutineScope.launch {
                    try {
                        // Live builds always use the repository, even for the test codes below.
                        val assets: Map<Asset, Long> = if (buildConfig.isLiveApp) {
                            productRepository.redeemCode(state.code)
                        } else {
                            // Non-live builds accept local test codes
                            when (state.code) {
                                "ABCD-ABCD-ABCD" -> {
                                    delay(1.seconds)
                                    settings.updatePremium(true)
                                    // This grants 30 days as milliseconds, 30 × 86,400,000 =
                                    // 2,592,000,000.
                                    mapOf(Asset.EloPlus to 30.days.inWholeMilliseconds)
                                }
                                "jewels" -> {
                                    delay(1.seconds)
                                    mapOf(Asset.Jewel to 1_000L)
                                }
                                else -> {
                                    productRepository.redeemCode(state.code)
                                }
                            }
                        }
                        // Both outcomes come back through handleEvent, so state changes from the
                        // coroutine still go through reduce.
                        handleEvent(Event.CodeRedeemed(assets))
                    } catch (t: Throwable) {
                        handleEvent(Event.RedeemingCodeFailed(t))
                    }
                }
                // The state switches to redeeming at once, before the coroutine finishes, which
                // makes the guard above reject a second tap.
                state.copy(redeeming = true)
            } else {
                null
            }
        }
        is Event.RedeemingCodeFailed -> State.Error
        // Retry starts again from an empty code, so the failed code is not kept.
        Event.Retry -> State.EnterCode()
    }
}
