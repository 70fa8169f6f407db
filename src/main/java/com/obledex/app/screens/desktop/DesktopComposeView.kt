/*
 * Resolves a DesktopViewModel during composition, either from the locally provided view model or
 * from the current screen's one, then fills the available space with the navigation host for the
 * desktop screen mapping.
 */
package com.obledex.app.screens.desktop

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
    val parameters = emptyArray<Any>()
    // The navigation object is looked up in Koin's root scope on each composition, so it must be
    // registered there before this composable runs.
    val navigation = GlobalContext.get().scopeRegistry.rootScope.get<EloNavigation>()
    val current = LocalViewModel.current
    // Resolve the view model from the provided owner, falling back to the current screen's one
    val viewModel = remember(parameters) {
        val owner = current ?: navigation.navigatorController.state.value.currentScreen?.viewModel
        // Fails with an IllegalArgumentException naming the current screen when neither source
        // supplies a view model.
        requireNotNull(owner) {
            "no view model associated with screen ${navigation.navigatorController.state.value.currentScreen?.name}"
        }
        // An owner that is already a DesktopViewModel is used as is; any other owner must be a
        // NavigationViewModel, otherwise the cast throws.
        if (owner is DesktopViewModel) {
            owner
        } else {
            (owner as NavigationViewModel).getViewModel(DesktopViewModel::class, *parameters)
        }
    }
    DisposableEffect(viewModel) {
        onDispose { }
    }
    NavigationHost(host = EloScreenHostMapping.desktopHost, modifier = Modifier.fillMaxSize())
}
