/*
 * Runs a one-shot effect for a state event, handing triggered content to the action and then
 * marking it consumed.
 */
package com.obledex.app.compose.ui.stateevent

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import com.obledex.app.core.statereducer.StateEvent

@Composable
fun <T> StateEventEffect(
    event: StateEvent<T>,
    onConsumed: () -> Unit,
    action: suspend (T) -> Unit
) = LaunchedEffect(event, onConsumed) {
    if (event is StateEvent.Triggered) {
        action(event.content)
        // Runs only after the action returns, so if the effect is cancelled mid-action, the event
        // stays unconsumed.
        onConsumed()
    }
}
