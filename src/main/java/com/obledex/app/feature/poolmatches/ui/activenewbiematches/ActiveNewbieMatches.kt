/*
 * Shows a dialog about the user's active newbie matches. Its message and button text are
 * pluralised by a count read from the current destination's arguments. The view model comes from
 * the composition local or, if that is null, from the root navigator's current screen. Pressing
 * the button runs the show use case and then leaves this dialog's destination.
 */
package com.obledex.app.feature.poolmatches.ui.activenewbiematches

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.obledex.app.compose.ui.EloButton
import com.obledex.app.compose.ui.quantityStringResource
import com.obledex.app.compose.ui.dialog.DialogContent
import com.obledex.app.compose.ui.navigation.LocalViewModel
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationViewModel
import com.obledex.app.feature.poolmatch.R
import com.obledex.app.feature.poolmatches.domain.usecases.ShowActiveNewbieMatchesUseCase

import org.koin.compose.koinInject
import org.koin.core.context.GlobalContext

@Composable
fun ActiveNewbieMatches() {
    val parameters = arrayOf<Any?>()
    // Root navigation is read straight from the global Koin context rather than through
    // koinInject.
    val rootNavigation = GlobalContext.get().get<EloNavigation>()
    val localViewModel = LocalViewModel.current
    // If neither source supplies a view model, requireNotNull throws a message naming the current
    // screen.
    val viewModel: NavigationViewModel = remember(parameters) {
        // Falls back to the view model of the current screen when none is provided locally
        val screenViewModel = requireNotNull(
            localViewModel ?: rootNavigation.navigatorController.state.value.currentScreen?.viewModel,
        ) {
            "no view model associated with screen ${rootNavigation.navigatorController.state.value.currentScreen?.name}"
        }
        // A screen view model that is already a NavigationViewModel is used as it is; otherwise
        // getViewModel is asked for one, with the empty parameters.
        if (NavigationViewModel::class.isInstance(screenViewModel)) {
            screenViewModel as NavigationViewModel
        } else {
            (screenViewModel as NavigationViewModel).getViewModel(NavigationViewModel::class, *parameters)
        }
    }
    val navigation = koinInject<EloNavigation>()
    val showActiveNewbieMatchesUseCase = koinInject<ShowActiveNewbieMatchesUseCase>()

    // Missing args, or args of another class, fall back to a count of 1, so both strings use the
    // plural form for one item.
    val args = viewModel.destination.args as? ActiveNewbieMatchesArgs
    val count = args?.count ?: 1

    DialogContent(
        title = {},
        message = {
            Text(quantityStringResource(R.plurals.active_newbie_matches_message, count))
        },
        buttons = {
            Box(
                modifier = Modifier.fillMaxWidth(),
            ) {
                // The use case runs first, and only then does navigation go back from the
                // destination held by the view model.
                EloButton(
                    text = quantityStringResource(R.plurals.active_newbie_matches_button, count),
                    onClick = {
                        showActiveNewbieMatchesUseCase()
                        navigation.goBack(viewModel.destination)
                    },
                    modifier = Modifier.align(Alignment.Center),
                )
            }
        },
    )
}
