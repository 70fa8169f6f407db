/*
 * Gives a composable an AndroidLifecycle over its lifecycle owner, disposed when the composable
 * leaves composition.
 */
package com.obledex.app.compose.ui.lifecycle

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.lifecycle.LifecycleOwner
import com.obledex.app.core.android.lifecycle.AndroidLifecycle

@Composable
fun rememberLifecycle(lifecycleOwner: LifecycleOwner = LocalLifecycleOwner.current): AndroidLifecycle {
    // A different owner creates a new wrapper; recompositions with the same owner reuse it.
    val composeLifecycle = remember(lifecycleOwner) {
        AndroidLifecycle(lifecycleOwner.lifecycle)
    }

    // Keyed on the wrapper, so a replaced wrapper is disposed before its successor is used.
    DisposableEffect(composeLifecycle) {
        onDispose { composeLifecycle.dispose() }
    }

    return composeLifecycle
}
