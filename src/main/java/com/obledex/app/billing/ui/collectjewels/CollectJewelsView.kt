/*
 * Shows the jewel-collecting animation for the current navigation screen. It finds its view model
 * either from LocalViewModel or from the current back stack screen. It renders nothing until that
 * view model reports Loaded. When the animation finishes, it navigates back from the view model's
 * destination.
 */
package com.obledex.app.billing.ui.collectjewels

import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.obledex.app.billing.ui.common.CollectJewelsAnimation
import com.obledex.app.compose.ui.navigation.LocalViewModel
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationViewModel
import org.koin.core.context.GlobalContext

@Composable
fun CollectJewels() {
    // The navigator is taken from the Koin global context, so Koin must be started before this
    // composable runs.
    val navigation = GlobalContext.get().get<EloNavigation>()
    val parameters = emptyArray<Any?>()
    val current = LocalViewModel.current
    // Uses the provided view model, or falls back to the one of the current back stack entry
    val collectJewelsViewModel = remember(parameters) {
        (current ?: navigation.navigatorController.state.value.currentScreen?.viewModel
            ?: throw IllegalArgumentException("no view model associated with screen ${navigation.navigatorController.state.value.currentScreen?.name}"))
            .let { vm ->
                if (vm is CollectJewelsViewModel) vm
                else (vm as NavigationViewModel).getViewModel(CollectJewelsViewModel::class, *parameters)
            }
    }

    val state by collectJewelsViewModel.state.collectAsState()

    // While the state is still Loading, the composable returns early and draws nothing. If the
    // view model leaves Loading, recomposition draws the animation.
    val loadedState = state as? CollectJewelsViewModel.State.Loaded ?: return
    loadedState.let { loaded ->
        val modifier = Modifier
            .fillMaxWidth()
            .statusBarsPadding()
            .defaultMinSize(minHeight = 50.dp)

        // Keyed on the view model, so recompositions reuse the same callback unless the view model
        // changes.
        val goBack = remember(collectJewelsViewModel) {
            {
                collectJewelsViewModel.navigator.goBack(collectJewelsViewModel.destination)
            }
        }

        // The reward and the current balance come straight from the Loaded state. When the
        // animation ends, it leaves this screen.
        CollectJewelsAnimation(loaded.reward, loaded.currentJewels, modifier, onFinished = goBack)

    }
}
