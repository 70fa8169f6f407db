package com.obledex.app.core.components.notification

import com.obledex.app.core.business.cardstack.TopCardMatch
import com.obledex.app.core.components.bottomsheet.BottomSheetContainerState
import com.obledex.app.core.components.navigator.NavigatorControllerState

import kotlinx.coroutines.flow.FlowCollector

private class NotificationFilterCollector<T>(
    private val collector: FlowCollector<T>,
    private val controller: DefaultNotificationController
) : FlowCollector<T> {

    /**
     * Each value must be this Triple; any other value fails with a ClassCastException.
     */
    @Suppress("UNCHECKED_CAST")
    override suspend fun emit(value: T) {
        // Only pass values while a suitable screen is active, no bottom sheet is shown
        // and the top card is not in focus mode
        val (navigator, bottomSheetState, cardMatch) = value as Triple<
                NavigatorControllerState,
                BottomSheetContainerState,
                TopCardMatch?
                >
        // A null active screen fails, a null card match passes; failing values are dropped, not
        // held back.
        if (navigator.activeScreen?.name?.let { controller.isSuitable(it) } == true &&
            bottomSheetState == BottomSheetContainerState.None &&
            cardMatch?.focusMode != true
        ) {
            collector.emit(value)
        }
    }
}
