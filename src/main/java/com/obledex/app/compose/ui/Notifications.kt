/*
 * Collects a flow of events and shows the latest one through a caller-supplied composable until it
 * is dismissed.
 */
package com.obledex.app.compose.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

import kotlinx.coroutines.flow.Flow

@Composable
fun <E> Notifications(
    notifications: Flow<E>,
    onNotification: @Composable (E, () -> Unit) -> Unit
) {
    val notification = remember { mutableStateOf<E?>(null) }
    // Keyed on Unit, so collection starts once and runs for the composition's lifetime. A
    // different flow passed later is not collected.
    LaunchedEffect(key1 = Unit){
        notifications.collect(){
            notification.value = it
        }
    }
    val currentNotification = notification.value
    if (currentNotification != null) {
        // The dismiss callback clears the slot. A newer emission replaces the shown one even
        // before dismissal.
        onNotification(currentNotification) { notification.value = null }
    }
}
