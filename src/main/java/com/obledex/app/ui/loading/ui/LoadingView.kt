/*
 * Finds the LoadingViewModel for the active screen, then renders the stateless LoadingScreen
 * overload with its collected state and event sink.
 */
package com.obledex.app.ui.loading.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember

import com.obledex.app.compose.ui.navigation.LocalViewModel
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationViewModel
import com.obledex.app.ui.loading.bloc.LoadingViewModel

import org.koin.core.context.GlobalContext

@Composable
fun LoadingScreen() {

    // Resolve the view model from the composition, falling back to the current navigation entry
    val parameters = arrayOf<Any?>()
    val navigation = GlobalContext.get().get<EloNavigation>()
    val localViewModel = LocalViewModel.current
    val viewModel = remember(parameters) {
        val owner = localViewModel
            ?: navigation.navigatorController.state.value.currentScreen?.viewModel
        // Throws with the current screen's name when neither the composition local nor the
        // navigation entry provides a view model.
        requireNotNull(owner) {
            "no view model associated with screen " + navigation.navigatorController.state.value.currentScreen?.name
        }
        // The owner is used as is when it already is the loading view model; otherwise it must be
        // a NavigationViewModel, which supplies one.
        if (LoadingViewModel::class.isInstance(owner)) {
            owner as LoadingViewModel
        } else {
            (owner as NavigationViewModel).getViewModel(LoadingViewModel::class, *parameters)
        }
    }

    // Starting from currentState lets the first frame show the present value without waiting for
    // an emission.
    val state = viewModel.collectAsState(
        initial = viewModel.currentState
    ).value

    // Remembering the method reference per view model keeps onEvent stable across recompositions.
    LoadingScreen(
        state = state,
        onEvent = remember(viewModel) { viewModel::add }
    )
}
