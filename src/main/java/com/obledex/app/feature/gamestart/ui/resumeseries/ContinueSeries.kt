/*
 * Shows a dialog that asks whether to continue a series and reports the user's answer back through
 * the current navigation destination. The view model is resolved first, and its destination
 * supplies both the optional series length for the message and the result slot. Each button writes
 * a boolean result into that slot and then navigates back from the same destination, so the screen
 * that opened the dialog can read the choice.
 */
package com.obledex.app.feature.gamestart.ui.resumeseries

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.BusyIndicator
import com.obledex.app.compose.ui.EloButton
import com.obledex.app.compose.ui.EloTextButton
import com.obledex.app.compose.ui.dialog.DialogContent
import com.obledex.app.compose.ui.dialog.DialogMessage
import com.obledex.app.compose.ui.navigation.LocalViewModel
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationResult
import com.obledex.app.core.components.navigator.NavigationViewModel
import com.obledex.app.feature.gamestart.R

import org.koin.compose.koinInject
import org.koin.core.context.GlobalContext

@Composable
fun ContinueSeries() {
    // Empty argument list, used both as the key for remember and as extra arguments for the view
    // model lookup.
    val parameters = arrayOf<Any?>()
    val rootNavigation = GlobalContext.get().get<EloNavigation>()
    val current = LocalViewModel.current
    // Falls back to the view model of the current screen when none is provided locally
    val model = remember(parameters) {
        val viewModel = current
            ?: rootNavigation.navigatorController.state.value.currentScreen?.viewModel
        // Throws IllegalArgumentException naming the current screen when neither the local view
        // model nor the current screen's view model is available.
        requireNotNull(viewModel) {
            "no view model associated with screen ${rootNavigation.navigatorController.state.value.currentScreen?.name}"
        }
        if (NavigationViewModel::class.isInstance(viewModel)) {
            viewModel as NavigationViewModel
        } else {
            (viewModel as NavigationViewModel).getViewModel(NavigationViewModel::class, *parameters)
        }
    }
    val navigation = koinInject<EloNavigation>()
    val destination = model.destination
    // The length is taken only when the args are an Int; any other value, or null, leaves it null.
    val seriesLength = destination.args as? Int

    DialogContent(
        {
            Text(text = stringResource(R.string.continue_series_title))
        },
        {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // A null length selects the plain message. Otherwise the plural form is used: with
                // args = 3, quantity 3 picks the form and 3 is also passed as the format argument.
                DialogMessage(if (seriesLength == null) {
                    stringResource(R.string.continue_series_message)
                } else {
                    pluralStringResource(R.plurals.continue_series_message, seriesLength, seriesLength)
                })
            }
        },
        {
            BusyIndicator(false) {
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    EloButton(
                        text = stringResource(R.string.continue_series_message_ok),
                        onClick = remember(destination, navigation) {{
                            // The result is written before goBack so it is already set when the
                            // dialog leaves. If the result slot is null, nothing is recorded, but
                            // navigation still goes back.
                            destination.result?.value = NavigationResult.Value(true)
                            navigation.goBack(destination)
                        }},
                        modifier = Modifier.fillMaxWidth(),
                    )

                    EloTextButton(
                        onClick = remember(destination, navigation) {{
                            // Cancelling reports false through the same slot and path that the OK
                            // button uses to report true.
                            destination.result?.value = NavigationResult.Value(false)
                            navigation.goBack(destination)
                        }},
                        modifier = Modifier.padding(top = 12.dp).fillMaxWidth()
                    ) {
                        Text(text = stringResource(R.string.continue_series_message_cancel))
                    }
                }
            }
        }
    )
}
