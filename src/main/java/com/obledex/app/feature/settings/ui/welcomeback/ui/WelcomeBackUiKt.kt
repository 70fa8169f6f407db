/*
 * Shows the welcome-back dialog body for the current WelcomeBackViewModel. It finds that view
 * model through the local view model or the current screen, then collects its state. While the
 * state is Loading, it shows a spinner. Once the state is Loaded, it shows the vacation dialog
 * content, and the button sends OkClicked back to the view model.
 */
package com.obledex.app.feature.settings.ui.welcomeback.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.Loading
import com.obledex.app.compose.ui.actor.VacationDialogContent
import com.obledex.app.compose.ui.navigation.LocalViewModel
import com.obledex.app.core.business.user.UserTitle
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationViewModel
import com.obledex.app.feature.settings.R
import com.obledex.app.feature.settings.ui.welcomeback.viewmodel.WelcomeBackViewModel

import androidx.compose.ui.res.stringResource

import org.koin.core.context.GlobalContext

@Composable
public fun WelcomeBack(): Unit {
  val inputs: Array<Any?> = arrayOf()
  // The navigation is taken from Koin's root scope. GlobalContext.get() throws if Koin has not
  // been started.
  val navigation: EloNavigation = GlobalContext.get().scopeRegistry.rootScope.get<EloNavigation>(null, null)
  val rootViewModel: Any? = LocalViewModel.current
  // Use the local view model, falling back to the one of the current screen.
  val viewModel: WelcomeBackViewModel = remember(inputs) {
    // The local view model wins; the current screen's view model is only a fallback. If both are
    // null, requireNotNull throws IllegalArgumentException, and the message names the screen.
    val owner: Any? = rootViewModel
      ?: navigation.navigatorController.state.value.currentScreen?.viewModel
    requireNotNull(owner) {
      "no view model associated with screen " + navigation.navigatorController.state.value.currentScreen?.name
    }
    // An owner that is already a WelcomeBackViewModel is used as is. Any other owner is cast to
    // NavigationViewModel, which throws ClassCastException if it is neither type, and is asked for
    // a child view model.
    if (WelcomeBackViewModel::class.isInstance(owner)) {
      owner as WelcomeBackViewModel
    } else {
      (owner as NavigationViewModel).getViewModel(WelcomeBackViewModel::class, *inputs)
    }
  }
  // Using currentState as the initial value means the first frame already shows the view model's
  // present state.
  val state: WelcomeBackViewModel.State = viewModel.collectAsState(viewModel.currentState).value
  // The method reference is remembered per view model, which gives the button lambda below a
  // stable key.
  val send = remember(viewModel) { viewModel::add }
  when (state) {
    is WelcomeBackViewModel.State.Loading -> {
      // The fixed 250dp height keeps the dialog from collapsing while loading.
      Box(
        modifier = Modifier.fillMaxWidth().height(250.dp)
      ) {
        Loading()
      }
    }
    is WelcomeBackViewModel.State.Loaded -> {
      VacationDialogContent(
        state.actor,
        UserTitle.Vacation,
        stringResource(R.string.welcome_back_dialog_headline),
        stringResource(R.string.welcome_back_dialog_subline),
        stringResource(R.string.welcome_back_dialog_button),
        remember(send) { { send(WelcomeBackViewModel.Event.OkClicked) } },
        state.busy
      )
    }
  }
}
