/*
 * Shows the dialog that follows a verified email address, driven by the state of a view model. The
 * public composable gets its view model from the composition local or, if that is null, from the
 * navigator's current screen. It then collects that view model's state: a loading placeholder
 * while loading, and the private dialog once loaded. The dialog uses the marketing opt-in flag to
 * pick its message and buttons, and sends each tap back to the view model as an event; any other
 * state draws nothing.
 */
package com.obledex.app.feature.settings.screens.emailaddressverified

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.EloButton
import com.obledex.app.compose.ui.EloButtonDefaults
import com.obledex.app.compose.ui.Loading
import com.obledex.app.compose.ui.dialog.DialogContent
import com.obledex.app.compose.ui.navigation.LocalViewModel
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationViewModel
import com.obledex.app.feature.settings.R
import com.obledex.app.feature.settings.screens.emailaddressverified.EmailAddressVerifiedViewModel.Event
import com.obledex.app.feature.settings.screens.emailaddressverified.EmailAddressVerifiedViewModel.State

import org.koin.core.context.GlobalContext

@Composable
fun EmailAddressVerified() {
    // Spread into getViewModel below, so the view model is requested with no extra arguments.
    val params = emptyArray<Any>()
    // Koin's get throws if no EloNavigation definition exists in the root scope.
    val navigation = GlobalContext.get().scopeRegistry.rootScope.get<EloNavigation>()
    val localViewModel = LocalViewModel.current
    // Use the provided view model, falling back to the one of the current screen
    val vm: EmailAddressVerifiedViewModel = remember(params) {
        val viewModel = localViewModel
            ?: navigation.navigatorController.state.value.currentScreen?.viewModel
        // If neither source yields a view model, this throws IllegalArgumentException naming the
        // current screen.
        requireNotNull(viewModel) {
            "no view model associated with screen ${navigation.navigatorController.state.value.currentScreen?.name}"
        }
        // A screen view model of the right type is used as is; anything else must be a
        // NavigationViewModel or the cast throws ClassCastException.
        if (viewModel is EmailAddressVerifiedViewModel) {
            viewModel
        } else {
            (viewModel as NavigationViewModel).getViewModel(EmailAddressVerifiedViewModel::class, *params)
        }
    }

    // vm.currentState is shown until the first value is collected, so the first frame already
    // matches the view model's state.
    when (val state = vm.collectAsState(vm.currentState).value) {
        State.Loading -> {
            Loading(
                modifier = Modifier
                    .fillMaxWidth()
                    .defaultMinSize(minHeight = 300.dp)
            )
        }

        is State.Loaded -> {
            // A null mailAddress counts as not opted in, so the user is offered the yes/no choice.
            EmailVerified(
                marketingOptIn = state.mailAddress?.marketingOptIn ?: false,
                onMarketingOptIn = {
                    vm.add(Event.MarketingOptIn)
                },
                onCancel = {
                    vm.add(Event.Close)
                }
            )
        }

        else -> {
            // Do nothing
        }
    }
}


/**
 * Holds no state of its own; the flag and both callbacks come from the caller.
 */
@Composable
private fun EmailVerified(
    marketingOptIn: Boolean,
    onMarketingOptIn: () -> Unit,
    onCancel: () -> Unit
) {
    DialogContent(
        title = {
            Icon()
        },
        message = {
            Text(
                if (marketingOptIn) {
                    // Already opted in: the message only confirms, and a single OK button follows.
                    stringResource(R.string.email_address_verified_message_marketing_opt_in)
                } else {
                    stringResource(R.string.email_address_verified_message)
                }
            )
        },
        buttons = {
            if (marketingOptIn) {
                // OK is wired to onCancel, so it sends Event.Close rather than an opt-in.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.Top
                ) {
                    EloButton(
                        text = stringResource(id = com.obledex.app.ui.foundation.R.string.button_label_ok),
                        onClick = onCancel,
                        modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 30.dp)
                    )
                }

            } else {
                // Not yet opted in: two buttons share the row equally through weight(1f), and 6dp
                // of padding on each inner side leaves a 12dp gap.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    EloButton(
                        text = stringResource(R.string.email_address_verified_no),
                        onClick = onCancel,
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxWidth()
                        .padding(end = 6.dp),
                        colors = EloButtonDefaults.neutralButtonColors()
                    )
                    // Only this button sends Event.MarketingOptIn; "no" closes like OK does.
                    EloButton(
                        text = stringResource(R.string.email_address_verified_yes),
                        onClick = onMarketingOptIn,
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxWidth()
                            .padding(start = 6.dp)
                    )
                }
            }

        }
    )
}
