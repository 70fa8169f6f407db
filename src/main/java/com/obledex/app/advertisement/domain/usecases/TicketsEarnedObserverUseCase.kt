/*
 * Shows a non-cancelable ticket-earned dialog each time the advertisement flow emits an accounting
 * state with tickets earned. invoke() collects the flow in its own scope. Each matching state
 * launches a separate coroutine that waits for an ordinary screen, pauses for one second and then
 * navigates.
 */
package com.obledex.app.advertisement.domain.usecases

import com.obledex.app.advertisement.domain.Advertisement
import com.obledex.app.advertisement.domain.AdvertisementState
import com.obledex.app.core.components.navigator.AwaitScreenUseCase
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationHost
import com.obledex.app.core.components.navigator.NavigationOptions
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.coroutines.DisposableCoroutineScope
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

class TicketsEarnedObserverUseCase(
    private val advertisement: Advertisement,
    private val navigator: EloNavigation,
    private val awaitScreen: AwaitScreenUseCase,
) {

    private val coroutineScope = DisposableCoroutineScope()

    /**
     * Each call adds another collector, so calling it twice starts two navigations per matching
     * event.
     */
    operator fun invoke() {
        advertisement
            .filterIsInstance<AdvertisementState.Accounting>()
            .filter { accounting -> accounting.ticketsEarned > 0 }
            .onEach {
                // Launching here, not suspending in onEach, keeps collection going while this wait
                // runs. If awaitScreen returns null, the coroutine ends without navigating.
                coroutineScope.launch {
                    // wait for a regular screen that is not a dialog, overlay or loading screen
                    awaitScreen { activeScreen ->
                        activeScreen.host != NavigationHost.Dialog
                                && activeScreen.host != NavigationHost.Overlay
                                && activeScreen.name != ScreenName.Loading
                    } ?: return@launch

                    // The pause comes after the screen qualifies, and it is not checked again
                    // before navigating.
                    delay(1.seconds)

                    navigator.navigate(
                        screen = ScreenName.AdvertisementTicketEarned,
                        type = NavigationHost.Dialog,
                        opts = NavigationOptions.DialogCancelable(cancelable = false),
                    )
                }
            }
            .launchIn(coroutineScope)
    }

}
