/*
 * Shows the report-user dialog for the user that ReportUserViewModel loads, with a loading
 * placeholder until that user is present. The view model is resolved once and remembered. The
 * screen state is collected from it, and dismiss and report actions are routed back to it. Dismiss
 * navigates back from the view model's destination, and report sends the chosen reason as an
 * event.
 */
package com.obledex.app.feature.user.ui.reportuser

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.Loading
import com.obledex.app.compose.ui.navigation.LocalViewModel
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationViewModel
import com.obledex.app.feature.user.ui.profile.ui.ReportUserDialogContent

import org.koin.compose.koinInject
import org.koin.core.context.GlobalContext

@Composable
fun ReportUser() {
    // Extra arguments spread into getViewModel when the view model comes from a
    // NavigationViewModel; it is empty here.
    val parameters = arrayOf<Any?>()
    val rootNavigation = GlobalContext.get().scopeRegistry.rootScope.get<EloNavigation>()
    val current = LocalViewModel.current
    // Resolve the view model from the composition or from the current screen's navigation view model
    val viewModel = remember(parameters) {
        val owner = current ?: rootNavigation.navigatorController.state.value.currentScreen?.viewModel
        // Throws IllegalArgumentException naming the current screen when neither the composition
        // nor navigation supplies a view model.
        requireNotNull(owner) {
            "no view model associated with screen ${rootNavigation.navigatorController.state.value.currentScreen?.name}"
        }
        // An owner that is already the report view model is used as is; any other owner must be a
        // NavigationViewModel, or the cast throws.
        if (owner is ReportUserViewModel) {
            owner
        } else {
            (owner as NavigationViewModel).getViewModel(ReportUserViewModel::class, *parameters)
        }
    }
    val uiState by viewModel.state.collectAsState()
    // Keying on viewModel keeps the same function reference across recompositions until the view
    // model changes.
    val handleEvent = remember(viewModel) { viewModel::handleEvent }
    val navigation = koinInject<EloNavigation>()

    // uiState is a delegated property, so the null check does not smart-cast and the user is
    // re-read with a non-null assertion.
    if (uiState.user != null) {
        ReportUserDialogContent(
            user = uiState.user!!,
            onDismiss = { navigation.goBack(viewModel.destination) },
            onReport = { handleEvent(ReportUserViewModel.Event.Report(it)) },
        )
    } else {
        // Stands in at a fixed 300dp height while State.user is still null.
        Loading(Modifier.fillMaxWidth().height(300.dp))
    }
}
