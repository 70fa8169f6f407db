/*
 * Ties side effects to composition: the RunEffect variants run a callback again when their keys
 * change, and KeepScreenOnEffect keeps the screen on while it is composed.
 */
package com.obledex.app.compose.ui.runtime

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import com.obledex.app.core.application.KeepScreenOn
import org.koin.compose.koinInject

// Runs the effect synchronously during composition, again whenever a key changes.
@Composable
fun RunEffect(key1: Any?, effect: () -> Unit) {
    // The effect runs inside remember's calculation, so it fires only on first composition or a
    // key change; the stored 1 is never read.
    remember(key1) { effect(); 1 }
}

@Composable
fun RunEffect(key1: Any?, key2: Any?, effect: () -> Unit) {
    remember(key1, key2) { effect(); 1 }
}

@Composable
fun RunEffect(key1: Any?, key2: Any?, key3: Any?, effect: () -> Unit) {
    remember(key1, key2, key3) { effect(); 1 }
}

@Composable
fun KeepScreenOnEffect(key1: Any?) {
    val keepScreenOn = koinInject<KeepScreenOn>()

    // When the key changes, the old effect is disposed first (allowScreenOff), and then
    // keepScreenOn is called again.
    DisposableEffect(key1) {
        keepScreenOn.keepScreenOn()

        onDispose {
            keepScreenOn.allowScreenOff()
        }
    }
}
