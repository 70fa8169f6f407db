package com.obledex.app.feature.settings.ui.actorsettings.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.LocalContentColor
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.Loading
import com.obledex.app.compose.ui.Toolbar
import com.obledex.app.compose.ui.ToolbarBackButton
import com.obledex.app.compose.ui.navigation.LocalViewModel
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationViewModel
import com.obledex.app.feature.settings.ui.actorsettings.bloc.ActorSettingsBloc
import com.obledex.app.feature.settings.ui.actorsettings.bloc.ActorSettingsState
import org.koin.compose.koinInject
import org.koin.core.context.GlobalContext

@Composable
fun ActorSettings() {
    // Passes no extra arguments to getViewModel.
    val parameters = emptyArray<Any?>()
    val rootNavigation = GlobalContext.get().scopeRegistry.rootScope.get<EloNavigation>()
    val localViewModel = LocalViewModel.current

    // Uses the provided view model, else the current screen's one; a navigation view model hands out the bloc.
    val viewModel: ActorSettingsBloc = remember(parameters) {
        val viewModel = localViewModel
            ?: rootNavigation.navigatorController.state.value.currentScreen?.viewModel
            ?: throw IllegalArgumentException("no view model associated with screen ${rootNavigation.navigatorController.state.value.currentScreen?.name}")

        // A view model that is neither an ActorSettingsBloc nor a NavigationViewModel fails this
        // cast with ClassCastException.
        viewModel as? ActorSettingsBloc ?:
        (viewModel as NavigationViewModel).getViewModel(ActorSettingsBloc::class, *parameters)
    }

    // Seeding with currentState makes the first frame show the bloc's present state.
    val state = viewModel.collectAsState(viewModel.currentState).value
    // Remembered so the items get the same dispatch reference until the bloc changes.
    val dispatch = remember(viewModel) { viewModel::add }

    val navigation = koinInject<EloNavigation>()

    Column(Modifier.fillMaxSize()) {

        Toolbar(
            title = { Text(text = "Actor settings") },
            leading = {
                val onClick = remember(navigation) { { navigation.goBack() } }
                ToolbarBackButton(onClick = onClick)
            }
        )

        when (state) {
            ActorSettingsState.Loading -> {
                Loading()
            }
            is ActorSettingsState.Loaded -> {
                // The loaded items take their default text and icon colour from the theme.
                CompositionLocalProvider(
                    LocalContentColor provides EloTheme.colors.contentColor,
                    content = { ActorSettingsItems(state, dispatch) },
                )
            }
        }
    }
}
