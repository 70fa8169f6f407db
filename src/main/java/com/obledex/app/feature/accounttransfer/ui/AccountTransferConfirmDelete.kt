/*
 * Builds the confirm-delete step of the account transfer flow from the view model's ConfirmDelete
 * state. The content (image, headline and info text) is added to a lazy list through the
 * LazyListScope extension, while the two actions are a separate composable. The continue button
 * sends ShowTransferCheck to the view model. The warning-coloured text button instead leaves the
 * flow through EloNavigation, using the view model's destination.
 */
package com.obledex.app.feature.accounttransfer.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.BusyIndicator
import com.obledex.app.compose.ui.EloButton
import com.obledex.app.compose.ui.EloColors
import com.obledex.app.compose.ui.EloTextButton
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.quantityStringResource
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.utils.epochMillis
import com.obledex.app.feature.accounttransfer.R
import org.koin.compose.koinInject

/**
 * Adds three items with fixed keys, so the lazy list keeps each item's identity when the state is
 * recomposed; the colors parameter supplies both text colours.
 */
fun LazyListScope.confirmDeleteItems(
    viewModel: AccountTransferViewModel,
    state: AccountTransferViewModel.State.ConfirmDelete,
    colors: EloColors
) {
    item(key = "image") {
        Image(
            painter = painterResource(R.drawable.account_transfer_confirm_delete),
            contentDescription = null,
            modifier = Modifier.fillMaxWidth()
        )
    }
    item(key = "headline") {
        // Zero days uses its own "today" string instead of the plural. For 3 days, the plural form
        // for 3 is chosen and 3 is also passed as the format argument.
        val headline = if (state.remainingDays == 0) {
            stringResource(R.string.account_transfer_confirm_delete_headline_today)
        } else {
            quantityStringResource(
                R.plurals.account_transfer_confirm_delete_headline,
                state.remainingDays,
                state.remainingDays
            )
        }
        Text(
            text = headline,
            color = colors.contentColor,
            textAlign = TextAlign.Center,
            style = EloTheme.typography.h5,
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 30.dp, end = 30.dp, top = 20.dp)
        )
    }
    item(key = "info_text") {
        // "#:w#" opens and "#!w#" closes a warning-coloured span in the resource text
        val infoText = buildAnnotatedString {
            // Splitting on "#" turns each marker into its own part. For example, "Data #:w#is
            // gone#!w# soon" yields "Data ", ":w", "is gone", "!w" and " soon", so only "is gone"
            // gets the warning colour. Markers must come in ":w" then "!w" pairs, and any other
            // "#" in the text is removed as a separator.
            for (part in stringResource(R.string.account_transfer_confirm_delete_info_text).split("#")) {
                when (part) {
                    ":w" -> pushStyle(SpanStyle(color = EloTheme.colors.warningColor2))
                    "!w" -> pop()
                    else -> append(part)
                }
            }
        }
        Text(
            text = infoText,
            color = colors.neutralDarkColor,
            style = EloTheme.typography.body2,
            modifier = Modifier.padding(start = 40.dp, top = 20.dp, end = 40.dp)
        )
    }
}

@Composable
fun AccountTransferConfirmDeleteButtons(
    viewModel: AccountTransferViewModel,
    state: AccountTransferViewModel.State.ConfirmDelete
) {
    // The navigator is looked up from Koin rather than passed in like the view model.
    val navigation = koinInject<EloNavigation>()
    val colors = EloTheme.colors

    BusyIndicator(
        busy = state.busy
    ) {
        Column(
            verticalArrangement = Arrangement.spacedBy(6.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            modifier = Modifier.fillMaxWidth()
        ) {
            // The view model's event handler decides what the next step is.
            EloButton(stringResource(R.string.account_transfer_confirm_delete_continue), onClick = {
                viewModel.handleEvent(AccountTransferViewModel.Event.ShowTransferCheck)
            })
            // The deadline is passed to the confirm string as epoch milliseconds, so the string
            // resource must format that number itself.
            EloTextButton(
                onClick = {
                    navigation.goBack(viewModel.destination)
                },
                text = stringResource(
                    R.string.account_transfer_confirm_delete_confirm,
                    state.deadline.epochMillis
                ),
                color = colors.warningColor2
            )
        }
    }
}
