/*
 * Builds the no-transfer screen of the account transfer flow: lazy-list items with a headline, a
 * subline and a choice between immediate and deferred account deletion, plus a column of action
 * buttons. Both parts read the same NoTransfer state and pass user choices to the view model
 * through handleEvent, so the selected date, busy flag and button state are held there, not in
 * this code. The main button either sends CancelEloPlus or opens a confirmation dialog, and only a
 * positive answer in that dialog sends DeleteAccount.
 */
package com.obledex.app.feature.accounttransfer.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.RadioButton
import androidx.compose.material.RadioButtonDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.LineBreak
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.EloButton
import com.obledex.app.compose.ui.EloColors
import com.obledex.app.compose.ui.EloTextButton
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.clickableNoIndication
import com.obledex.app.compose.ui.dialog.showDialog
import com.obledex.app.core.utils.toOrdinal
import com.obledex.app.feature.accounttransfer.R
import com.obledex.app.feature.accounttransfer.domain.models.AccountDeletionDate

/**
 * Adds three list items with fixed keys (headline, subline, selection), so the lazy list can keep
 * each item's identity across recompositions.
 */
fun LazyListScope.noTransferItems(
    viewModel: AccountTransferViewModel,
    state: AccountTransferViewModel.State.NoTransfer,
    colors: EloColors
) {
    item(key = "headline") {
        AccountTransferHeadline(stringResource(id = R.string.account_transfer_no_transfer_headline))
    }
    item(key = "subline") {
        Text(
            text = stringResource(id = R.string.account_transfer_no_transfer_subline),
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 40.dp, top = 20.dp, end = 40.dp),
            color = colors.neutralDarkColor,
            style = EloTheme.typography.body2
                .copy(lineBreak = LineBreak.Unspecified)
        )
    }
    // Selected and unselected radio colors are the same, so the chosen option is shown only by
    // whether the radio button is marked as selected.
    item(key = "selection") {
        val radioButtonColors = RadioButtonDefaults.colors(
            selectedColor = colors.contentColor,
            unselectedColor = colors.contentColor
        )
        Column(modifier = Modifier
            .padding(start = 40.dp, top = 20.dp, end = 40.dp)
            .fillMaxWidth()) {
            // The row's click handler and the radio button's onClick send the same event, so
            // tapping the option text or the button both pick Immediate.
            Row(
                modifier = Modifier.clickableNoIndication {
                    viewModel.handleEvent(AccountTransferViewModel.Event.UpdateAccountDeletionDate(
                        AccountDeletionDate.Immediate))
                },
                verticalAlignment = Alignment.Top
            ) {
                // Selection is derived from state.deletionDate; while that is null, neither this
                // button nor the Deferred one is selected.
                RadioButton(
                    selected = state.deletionDate == AccountDeletionDate.Immediate,
                    onClick = {
                        viewModel.handleEvent(AccountTransferViewModel.Event.UpdateAccountDeletionDate(
                            AccountDeletionDate.Immediate))
                    },
                    colors = radioButtonColors
                )
                TextWithInfo(
                    text = stringResource(id = R.string.account_transfer_no_transfer_imm_headline),
                    info = stringResource(id = R.string.account_transfer_no_transfer_imm_subline),
                    modifier = Modifier.padding(top = 13.dp)
                )
            }
            // Same pattern as the Immediate row, sending Deferred from both the row and the radio
            // button.
            Row(
                modifier = Modifier.clickableNoIndication {
                    viewModel.handleEvent(AccountTransferViewModel.Event.UpdateAccountDeletionDate(
                        AccountDeletionDate.Deferred))
                },
                verticalAlignment = Alignment.Top
            ) {
                RadioButton(
                    selected = state.deletionDate == AccountDeletionDate.Deferred,
                    onClick = {
                        viewModel.handleEvent(AccountTransferViewModel.Event.UpdateAccountDeletionDate(
                            AccountDeletionDate.Deferred))
                    },
                    colors = radioButtonColors
                )
                // Both strings take the same two arguments, the ordinal day and monthMillis
                // of lastDeletionDate. Keep the format placeholders of both resources in this
                // order.
                TextWithInfo(
                    text = stringResource(id = R.string.account_transfer_no_transfer_def_headline,
                        state.lastDeletionDate.dayOfMonth.toOrdinal(), state.lastDeletionDate.monthMillis),
                    info = stringResource(id = R.string.account_transfer_no_transfer_def_subline,
                        state.lastDeletionDate.dayOfMonth.toOrdinal(), state.lastDeletionDate.monthMillis),
                    modifier = Modifier.padding(top = 13.dp)
                )
            }
        }
    }
}

@Composable
fun ColumnScope.AccountTransferNoTransferButtons(viewModel: AccountTransferViewModel,
                                                 state: AccountTransferViewModel.State.NoTransfer) {
    // showDialog returns a state holder whose value controls whether the dialog is shown; the
    // button below sets it to true. A null deletionDate is passed to the dialog as Immediate, so
    // it always receives a date even before the user has chosen one.
    val showDialog = showDialog { dialogState ->
        AccountDeletionDialog(
            deletionDate = state.deletionDate ?: AccountDeletionDate.Immediate,
            cancelEloPlusOption = state.cancelEloPlusOption,
            deadline = state.lastDeletionDate,
            busy = state.busy,
            onClick = {
                if (it) {
                    // A positive answer only sends DeleteAccount; this lambda does not close the
                    // dialog in that case, and the dialog gets state.busy to show.
                    viewModel.handleEvent(AccountTransferViewModel.Event.DeleteAccount)
                } else {
                    // A negative answer just hides the dialog and sends no event, leaving the
                    // chosen date unchanged.
                    dialogState.value = false
                }
            }
        )
    }

    // When state.showCancelEloPlus is true, the tap sends CancelEloPlus instead of opening the
    // dialog. The button is enabled by state.buttonEnabled and spins while state.busy is true.
    EloButton(
        text = stringResource(id = R.string.account_transfer_no_transfer_request_data_deletion),
        onClick = {
            if (state.showCancelEloPlus) {
                viewModel.handleEvent(AccountTransferViewModel.Event.CancelEloPlus)
            } else {
                showDialog.value = true
            }
        },
        enabled = state.buttonEnabled,
        spinning = state.busy
    )
    // Sends Cancel to the view model; it is not tied to buttonEnabled or busy.
    EloTextButton(
        onClick = { viewModel.handleEvent(AccountTransferViewModel.Event.Cancel) },
        text = stringResource(id = R.string.account_transfer_back),
        color = EloTheme.colors.secondaryColor
    )
}
