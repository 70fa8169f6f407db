package com.obledex.app.advertisement.domain.usecases

import com.obledex.app.advertisement.domain.Advertisement
import com.obledex.app.advertisement.domain.AdvertisementState
import com.obledex.app.core.components.navigator.AwaitScreenUseCase
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.screen.ScreenName
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map

/**
 * Opens the ad break screen each time the advertisement state is triggered, once the current
 * screen allows it; the screen closes itself when the trigger ends.
 */
class AdBreakObserverUseCase(
    private val advertisement: Advertisement,
    private val navigator: EloNavigation,
    private val awaitScreen: AwaitScreenUseCase,
) {
    suspend operator fun invoke() {
        advertisement
            .map { it is AdvertisementState.Accounting && it.trigger }
            .distinctUntilChanged()
            .filter { it }
            .collect {
                awaitScreen { screen -> screen.name != ScreenName.AdBreak } ?: return@collect
                navigator.navigate(ScreenName.AdBreak)
            }
    }
}
