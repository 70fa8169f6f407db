/*
 * Shows the dialog that confirms an email address was verified. It first finds an
 * EmailAddressVerifiedViewModel, then collects its state. A loading placeholder is shown until the
 * state becomes Loaded. The dialog's message and buttons then depend on whether the loaded mail
 * address already has marketing opt-in. Button clicks go back to the view model as events through
 * add, and the view model decides what happens next.
 */
package com.obledex.app.feature.settings.ui.emailaddressverified

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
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
import org.koin.core.context.GlobalContext

@Composable
fun EmailAddressVerified() {
    // Spread into getViewModel below, so the empty array passes no extra arguments when the child
    // view model is created.
    val parameters = emptyArray<Any?>()
    // Resolved from Koin's global container, so Koin must be started before this screen composes,
    // or the call throws.
    val navigation: EloNavigation = GlobalContext.get().get()
    // Read here and not inside remember, because the remember block is not composable and cannot
    // read a CompositionLocal.
    val current = LocalViewModel.current
    // Resolve the view model from the local provider or the current back stack entry
    val viewModel: EmailAddressVerifiedViewModel = remember(parameters) {
        // A view model from the local provider comes first; the current screen's view model is
        // used only when none is provided. If both are null, requireNotNull throws and names the
        // screen.
        val screenViewModel = current
            ?: navigation.navigatorController.state.value.currentScreen?.viewModel
        requireNotNull(screenViewModel) {
            "no view model associated with screen ${navigation.navigatorController.state.value.currentScreen?.name}"
        }
        // A found view model of the right type is used as is. Any other value is cast to
        // NavigationViewModel, and that cast fails if it is neither type.
        if (EmailAddressVerifiedViewModel::class.isInstance(screenViewModel)) {
            screenViewModel as EmailAddressVerifiedViewModel
        } else {
            (screenViewModel as NavigationViewModel)
                .getViewModel(EmailAddressVerifiedViewModel::class, *parameters)
        }
    }
    // Seeded with currentState, so the first composition shows the view model's present state.
    val state by viewModel.collectAsState(viewModel.currentState)
    val add = viewModel::add

    // The delegated state cannot be smart-cast, so rebinding it to a local val lets the Loaded
    // branch read mailAddress.
    when (val state = state) {
        // The 300dp minimum height keeps the dialog area sized while loading.
        EmailAddressVerifiedViewModel.State.Loading -> Loading(
            modifier = Modifier
                .fillMaxWidth()
                .defaultMinSize(minHeight = 300.dp)
        )

        is EmailAddressVerifiedViewModel.State.Loaded -> EmailVerified(
            marketingOptIn = state.mailAddress?.marketingOptIn == true,
            onMarketingOptIn = { add(EmailAddressVerifiedViewModel.Event.MarketingOptIn) },
            onCancel = { add(EmailAddressVerifiedViewModel.Event.Close) },
        )
    }
}

/**
 * Stateless dialog body. With marketingOptIn true, it shows the opt-in message and a single OK
 * that calls onCancel. With false, it asks the user: No calls onCancel and Yes calls
 * onMarketingOptIn.
 */
@Composable
private fun EmailVerified(
    marketingOptIn: Boolean,
    onMarketingOptIn: () -> Unit,
    onCancel: () -> Unit,
) {
    DialogContent(
        title = {
            Text(
                text = stringResource(id = R.string.email_address_verified_title),
            )
        },
        message = {
            Text(
                text = if (marketingOptIn) {
                    stringResource(id = R.string.email_address_verified_message_marketing_opt_in)
                } else {
                    stringResource(id = R.string.email_address_verified_message)
                },
            )
        },
        buttons = {
            if (marketingOptIn) {
                // Only the ok button
                Row(
                    modifier = Modifier
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.Top,
                ) {
                    // Opt-in is already set, so this button only closes the dialog.
                    EloButton(
                        text = stringResource(id = com.obledex.app.ui.foundation.R.string.button_label_ok),
                        onClick = onCancel,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 30.dp),
                    )
                }
            } else {
                Row(
                    modifier = Modifier
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ) {
                    // Both buttons take weight(1f) to split the row evenly. The 6dp end padding
                    // here and 6dp start padding on Yes leave a 12dp gap between them.
                    EloButton(
                        text = stringResource(id = R.string.email_address_verified_no),
                        onClick = onCancel,
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxWidth()
                            .padding(end = 6.dp),
                        colors = EloButtonDefaults.neutralButtonColors(),
                    )

                    // Sends MarketingOptIn; the view model decides how the opt-in is applied.
                    EloButton(
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxWidth()
                            .padding(start = 6.dp),
                        text = stringResource(id = R.string.email_address_verified_yes),
                        onClick = onMarketingOptIn,
                    )
                }
            }
        },
    )
}
