/*
 * Renders two stateless dialog bodies for the account transfer flow, both built on DialogContent
 * with a caption-styled title and a message in the lighter text color. The "later" dialog reports
 * the user's choice through a single Boolean callback and wraps its buttons in BusyIndicator,
 * passing the busy flag. The acknowledgement dialog offers one centered OK button that invokes a
 * no-argument callback. Neither keeps any state, so the caller decides when each dialog is shown
 * and what follows a click.
 */
package com.obledex.app.feature.accounttransfer.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.BusyIndicator
import com.obledex.app.compose.ui.EloButton
import com.obledex.app.compose.ui.EloTextButton
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.dialog.DialogContent
import com.obledex.app.feature.accounttransfer.R
import com.obledex.app.ui.foundation.R as UiR

/**
 * The Boolean given to onClick is the only signal of which button was pressed: false for the back
 * button, true for deciding later.
 */
@Composable
fun AccountTransferLaterDialog(
    busy: Boolean,
    onClick: (Boolean) -> Unit,
) {
    DialogContent(
        title = {
            Text(
                text = stringResource(R.string.account_transfer_later_title),
                style = EloTheme.typography.caption,
            )
        },
        message = {
            Text(
                text = stringResource(R.string.account_transfer_later_message),
                style = EloTheme.typography.dialogContent,
                color = EloTheme.colors.textLighter,
            )
        },
        buttons = {
            BusyIndicator(busy = busy) {
                // spacedBy with Alignment.End packs both buttons against the trailing edge with 6
                // dp between them, rather than spreading them across the full width.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(space = 6.dp, alignment = Alignment.End),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Declared first, so in a left-to-right layout the back button sits to the
                    // left of the decide-later button.
                    EloTextButton(
                        onClick = { onClick(false) },
                        text = stringResource(R.string.account_transfer_back),
                        color = EloTheme.colors.secondaryColor,
                    )
                    EloTextButton(
                        onClick = { onClick(true) },
                        text = stringResource(R.string.account_transfer_check_decide_later),
                        color = EloTheme.colors.secondaryColor,
                    )
                }
            }
        },
    )
}

@Composable
fun AccountTransferAcknowledgedDialog(
    onClick: () -> Unit,
) {
    DialogContent(
        title = {
            Text(
                text = stringResource(R.string.account_transfer_acknowledge_title),
                style = EloTheme.typography.caption,
            )
        },
        message = {
            Text(
                text = stringResource(R.string.account_transfer_acknowledge_message),
                style = EloTheme.typography.dialogContent,
                color = EloTheme.colors.textLighter,
            )
        },
        buttons = {
            Box(
                modifier = Modifier.fillMaxWidth(),
                contentAlignment = Alignment.Center,
            ) {
                // The OK label comes from the shared UI foundation resources, imported as UiR, not
                // from this feature's own R.
                EloButton(text = stringResource(UiR.string.button_label_ok), onClick = onClick)
            }
        },
    )
}
