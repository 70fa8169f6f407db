/*
 * Handles a navigate event inside a state flow collector: it logs how long the event waited,
 * builds a new backstack through the controller, and emits a copied state. Replace first drops the
 * top screen with goBackInternal, then pushes the destination with navigateInternal's default
 * action. Every other action goes straight to navigateInternal. The result is sorted by screen
 * timestamp before the copy is emitted.
 */
package com.obledex.app.core.components.navigator

import com.obledex.app.core.utils.EloClock
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.flow.FlowCollector

private suspend fun FlowCollector<NavigatorControllerState>.mapEventToState_2_impl(
    controller: DefaultNavigatorController,
    event: NavigatorControllerEvent
): Unit {
    // The cast throws ClassCastException if any event other than Navigate is passed in.
    val navigateTimestamp: Long = (event as NavigatorControllerEvent.Navigate).timestamp

    val now: Long = EloClock.currentTimeMillis()

    // Example: an event stamped 1000 and a clock reading of 1700 give 700 ms, which takes the
    // warning branch.
    val diff: Duration = (now - navigateTimestamp).toDuration(DurationUnit.MILLISECONDS)

    // The comparison is strict, so a wait of exactly 500 ms still logs at info.
    if (diff > 500.toDuration(DurationUnit.MILLISECONDS)) {
        controller.logger.warn {
            "navigate: too long intent handling: duration=$diff; $event"
        }
    } else {
        controller.logger.info {
            "navigate: event=${event}"
        }
    }

    val newStates: NavigatorControllerState = controller.currentState

    val newBackStack: MutableList<Screen> = newStates.backstack.toMutableList()

    var newBackStack__: List<Screen> = if (
        (event).action != NavigationAction.Replace
    ) {
        controller.navigateInternal(
            newBackStack,
            event.destination,
            event.action
        )
    } else {
        // Replace: drop the top screen, then push the destination with the default action
        val afterBack: List<Screen> = controller.goBackInternal(
            newBackStack, newStates.backstack.last().destination, true
        )

        // goBackInternal above reads the top screen with last(), so Replace needs a non-empty
        // backstack or it throws NoSuchElementException.
        controller.navigateInternal(
            afterBack.toMutableList(),
            event.destination,
        )
    }

    // sortedBy is stable, so screens with equal timestamps keep their relative order.
    val newStates_: NavigatorControllerState = newStates.copy(
        newBackStack__.sortedBy {
            it.timestamp
        }
    )

    this.emit(newStates_)
}
