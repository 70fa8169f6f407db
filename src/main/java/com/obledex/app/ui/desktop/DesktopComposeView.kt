/*
 * Composes the desktop screen. It first resolves a DesktopViewModel, whose construction performs
 * the initial tab navigation, and then hosts the desktop screen mapping so it fills the available
 * space.
 */
package com.obledex.app.ui.desktop

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import com.obledex.app.compose.ui.navigation.LocalViewModel
import com.obledex.app.compose.ui.navigation.NavigationHost
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.EloScreenHostMapping
import com.obledex.app.core.components.navigator.NavigationViewModel

import org.koin.core.context.GlobalContext

@Composable
fun Desktop() {
    // An empty array, so getViewModel receives no extra constructor arguments.
    val parameters = emptyArray<Any?>()
    val navigation: EloNavigation =
        GlobalContext.get().scopeRegistry.rootScope.get(EloNavigation::class, null, null)
    // Read outside remember because its calculation lambda is not composable and cannot read
    // composition locals.
    val current: Any? = LocalViewModel.current

    // Resolve the view model from the local owner, falling back to the current screen's one
    val viewModel: DesktopViewModel = remember(parameters) {
        val owner = current ?: navigation.navigatorController.state.value.currentScreen?.viewModel
        // If neither source yields an owner, this throws IllegalArgumentException naming the
        // current screen.
        requireNotNull(owner) {
            "no view model associated with screen ${navigation.navigatorController.state.value.currentScreen?.name}"
        }
        // Any owner that is neither a DesktopViewModel nor a NavigationViewModel fails the cast
        // with ClassCastException.
        if (DesktopViewModel::class.isInstance(owner)) {
            owner as DesktopViewModel
        } else {
            (owner as NavigationViewModel).getViewModel(DesktopViewModel::class, *parameters)
        }
    }

    DisposableEffect(viewModel) {
        onDispose {}
    }

    // Renders the screen the desktop host currently shows, sized to the parent.
    NavigationHost(
        EloScreenHostMapping.desktopHost,
        Modifier.fillMaxSize(),
    )
}
