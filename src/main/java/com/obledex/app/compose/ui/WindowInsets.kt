/*
 * Exposes the window's current keyboard height to composables through a static composition local.
 * ProvideKeyboardInsets remembers one KeyboardInsets, copies each keyboardHeight emission from the
 * Koin-registered ApplicationWindow into its top, and provides that object to content.
 */
package com.obledex.app.compose.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.platform.LocalView
import com.obledex.app.core.android.view.ApplicationWindow
import kotlinx.coroutines.flow.collect
import org.koin.core.context.GlobalContext

/**
 * Reading this outside ProvideKeyboardInsets throws, because the default factory calls error.
 */
val LocalKeyboardInsets = staticCompositionLocalOf<KeyboardInsets> {
    error("LocalWindowInsets value not available. Are you using ProvideWindowInsets?")
}

@Composable
fun ProvideKeyboardInsets(content: @Composable () -> Unit) {
    val view = LocalView.current
    val insets = remember { KeyboardInsets() }
    // Collection restarts whenever LocalView changes and is cancelled when this composable leaves
    // composition.
    LaunchedEffect(view) {
        // Mirror the window's keyboard height into the provided insets.
        GlobalContext.get().scopeRegistry.rootScope.get<ApplicationWindow>()
            .keyboardHeight.collect {
                insets.top = it
            }
    }
    // The same remembered instance is provided every time, so updates reach consumers only through
    // its mutated top.
    CompositionLocalProvider(LocalKeyboardInsets provides insets) {
        content()
    }
}
