/*
 * Builds the content of an account-deletion confirmation dialog on top of DialogContent, with a
 * title, a message and a button row. The message depends on deletionDate and on the CancelEloPlus
 * option the caller passes in. The user's answer goes back through onClick as one Boolean. While
 * busy is true, the buttons are wrapped in BusyIndicator.
 */
package com.obledex.app.feature.accounttransfer.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.material.Text

import com.obledex.app.compose.ui.BusyIndicator
import com.obledex.app.compose.ui.EloTextButton
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.dialog.DialogContent
import com.obledex.app.core.utils.toOrdinal
import com.obledex.app.feature.accounttransfer.R
import com.obledex.app.feature.accounttransfer.domain.models.AccountDeletionDate

import org.threeten.bp.ZonedDateTime

@Composable
internal fun AccountDeletionDialog(deletionDate: AccountDeletionDate, cancelEloPlusOption: AccountTransferViewModel.State.CancelEloPlus.Option?, deadline: ZonedDateTime, busy: Boolean, onClick: (Boolean) -> Unit) = DialogContent(
    title = { stringResource(id = R.string.account_transfer_deletion_title) },
    message = {
        val message = buildString {
            // The when on deletionDate picks the first paragraph; the Deferred text is filled with
            // the deadline's day of month as an ordinal and with deadline.monthMillis.
            when (deletionDate) {
                AccountDeletionDate.Immediate -> append(stringResource(id = R.string.account_transfer_deletion_imm_message))
                AccountDeletionDate.Deferred -> append(stringResource(id = R.string.account_transfer_deletion_def_message, deadline.dayOfMonth.toOrdinal(), deadline.monthMillis))
            }

            // A null option adds nothing, and any non-null option adds a blank line and then one
            // more paragraph, so the message has one or two paragraphs.
            cancelEloPlusOption?.let {
                append("\n\n")

                // Only Refund gets the refund text; every other option gets the waiver-logged
                // text.
                if (it == AccountTransferViewModel.State.CancelEloPlus.Option.Refund) append(stringResource(id = R.string.account_transfer_deletion_refund))
                else append(stringResource(id = R.string.account_transfer_deletion_waiver_logged))
            }
        }

        Text(text = message)
    },
    buttons = {
        BusyIndicator(busy = busy) {
            // The row is full width, with its buttons pushed to the end edge and spaced 6 dp
            // apart.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(
                    space = 6.dp,
                    alignment = Alignment.End
                ),
                verticalAlignment = Alignment.Top
            ) {
                // The cancel button reports false and the delete button reports true.
                EloTextButton(onClick = { onClick(false) }, text = stringResource(id = com.obledex.app.ui.foundation.R.string.button_label_cancel), color = EloTheme.colors.secondaryColor)
                EloTextButton(onClick = { onClick(true) }, text = stringResource(id = R.string.account_transfer_deletion_delete), color = EloTheme.colors.warningColor2)
            }
        }
    }
)
