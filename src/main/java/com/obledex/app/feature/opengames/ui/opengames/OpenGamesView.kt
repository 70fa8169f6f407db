/*
 * Shows the open games screen: it takes the locally provided view model or the current navigation
 * screen's, turns it into an OpenGamesViewModel, and renders OpenGamesScreen with that model's
 * collected state and event handler.
 */
package com.obledex.app.feature.opengames.ui.opengames

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import com.obledex.app.compose.ui.navigation.LocalViewModel
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationViewModel
import org.koin.core.context.GlobalContext

@Composable
fun OpenGames() {

    val parameters = arrayOf<Any?>()
    val navigation = GlobalContext.get().scopeRegistry.rootScope.get<EloNavigation>(null, null)
    val current = LocalViewModel.current
    val viewModel = remember(parameters) {
        // Prefer the locally provided view model, otherwise fall back to the current screen's one
        val owner = current ?: navigation.navigatorController.state.value.currentScreen?.viewModel
        // Throws IllegalArgumentException naming the current screen when neither source yields a
        // view model.
        requireNotNull(owner) {
            "no view model associated with screen " + navigation.navigatorController.state.value.currentScreen?.name
        }
        // Any other owner is cast to NavigationViewModel and asked for an OpenGamesViewModel.
        if (owner is OpenGamesViewModel) {
            owner
        } else {
            (owner as NavigationViewModel).getViewModel(OpenGamesViewModel::class, *parameters)
        }
    } as OpenGamesViewModel

    // The handler reference is remembered per viewModel, so recompositions pass the same callback.
    OpenGamesScreen(
        state = viewModel.state.collectAsState().value,
        onEvent = remember(viewModel) { viewModel::handleEvent }
    )
}
