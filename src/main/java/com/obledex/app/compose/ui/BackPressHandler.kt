/*
 * Lets composables intercept the system back press through an OnBackPressedCallback registered
 * with a dispatcher from a composition local. WithBackPressHandler provides the hosting
 * ComponentActivity's dispatcher, then registers the handler before its content.
 */
package com.obledex.app.compose.ui

import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.activity.OnBackPressedDispatcher
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.platform.LocalContext

import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Marker
import com.obledex.app.core.utils.activity

internal val logger = "BackPressHandler".EloLogger()

/**
 * Defaults to null, so BackPressHandler registers nothing unless WithBackPressHandler or another
 * provider supplies a dispatcher.
 */
val LocalBackPressedDispatcher = staticCompositionLocalOf<OnBackPressedDispatcher?> { null }

/**
 * Registers a back callback on the dispatcher from [LocalBackPressedDispatcher];
 * when a [tag] is given, the callback's activity is logged under it.
 */
@Composable
fun BackPressHandler(tag: String? = null, onBackPressed: () -> Unit) {
    val dispatcher = LocalBackPressedDispatcher.current ?: return
    // Lets the remembered callback call the latest lambda across recompositions without recreating
    // or re-registering it.
    val currentOnBackPressed by rememberUpdatedState(onBackPressed)
    val backCallback = remember {
        object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                tag?.let { logger.debug(marker = Marker(it)) { "handleOnBackPressed" } }
                currentOnBackPressed()
            }
        }
    }
    // Keyed on the dispatcher, so a new dispatcher removes the callback from the old one and adds
    // it to the new one; leaving composition removes it.
    DisposableEffect(dispatcher) {
        tag?.let { logger.debug(marker = Marker(it)) { "adding back callback" } }
        dispatcher.addCallback(backCallback)
        onDispose {
            backCallback.remove()
        }
    }
}

@Composable
fun WithBackPressHandler(
    onBackPressed: () -> Unit,
    tag: String? = null,
    content: @Composable () -> Unit
) {
    // Without a ComponentActivity there is no dispatcher, so the content renders with no back
    // handling.
    val componentActivity = LocalContext.current.activity as? ComponentActivity
    if (componentActivity == null) {
        content()
        return
    }
    CompositionLocalProvider(LocalBackPressedDispatcher provides componentActivity.onBackPressedDispatcher) {
        BackPressHandler(tag, onBackPressed)
        content()
    }
}
