/*
 * Renders the welcome-back dialog from WelcomeBackViewModel's state. While loading, it shows a
 * loader in a fixed-height box; once loaded, it shows vacation dialog content with the actor, the
 * dialog strings and the busy flag. The view model comes from LocalViewModel or from the current
 * navigation screen. The OK button sends OkClicked back to the view model through its add method.
 */
package com.obledex.app.feature.settings.screens.welcomeback.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.Loading
import com.obledex.app.compose.ui.actor.VacationDialogContent
import com.obledex.app.compose.ui.navigation.LocalViewModel
import com.obledex.app.core.business.user.UserTitle
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationViewModel
import com.obledex.app.feature.settings.R
import com.obledex.app.feature.settings.screens.welcomeback.viewmodel.WelcomeBackViewModel
import org.koin.core.context.GlobalContext

@Composable
fun WelcomeBack() {
    // This empty array is forwarded to getViewModel, so no extra construction arguments are
    // supplied.
    val parameters = arrayOf<Any?>()
    // GlobalContext.get() throws if Koin has not been started.
    val navigation: EloNavigation = GlobalContext.get().scopeRegistry.rootScope.get()
    val current = LocalViewModel.current
    // Use the screen's view model directly or obtain it from the owning navigation view model
    val viewModel = remember(parameters) {
        // LocalViewModel takes precedence; the current screen's view model is used only when
        // LocalViewModel is null.
        val owner = current ?: navigation.navigatorController.state.value.currentScreen?.viewModel
        // If both sources are null, this throws IllegalArgumentException naming the current
        // screen, or "null" when there is no screen.
        requireNotNull(owner) {
            "no view model associated with screen ${navigation.navigatorController.state.value.currentScreen?.name}"
        }
        // An owner that is already a WelcomeBackViewModel is used as is. Any other owner is cast
        // to NavigationViewModel, which throws ClassCastException if it is neither type.
        if (WelcomeBackViewModel::class.isInstance(owner)) {
            owner as WelcomeBackViewModel
        } else {
            (owner as NavigationViewModel).getViewModel(WelcomeBackViewModel::class, *parameters)
        }
    }
    // Passing currentState as the initial value lets the first frame show the present state
    // without waiting for an emission.
    val state by viewModel.collectAsState(viewModel.currentState)
    // This bound reference doubles as the remember key for the click lambda, so the lambda is
    // rebuilt only when the view model changes.
    val onEvent = viewModel::add
    state.let {
        // Any state other than Loading or Loaded draws nothing.
        when (it) {
            is WelcomeBackViewModel.State.Loading -> Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(250.dp),
                contentAlignment = Alignment.TopStart
            ) {
                // The loader sits at the top start of a full-width box that is 250 dp tall.
                Loading()
            }

            is WelcomeBackViewModel.State.Loaded -> {
                VacationDialogContent(
                    user = it.actor,
                    title = UserTitle.Vacation,
                    headline = stringResource(R.string.welcome_back_dialog_headline),
                    subline = stringResource(R.string.welcome_back_dialog_subline),
                    button = stringResource(R.string.welcome_back_dialog_button),
                    onClick = remember(onEvent) {
                        {
                            // Every click sends OkClicked; the busy flag from the Loaded state is
                            // passed alongside to the dialog content.
                            onEvent(WelcomeBackViewModel.Event.OkClicked)
                        }
                    },
                    busy = it.busy
                )
            }

            else -> {}
        }
    }
}
