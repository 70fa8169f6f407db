/*
 * Shows a centered delete-account button as one item in a lazy list, and asks for confirmation in
 * a dialog before anything is sent. Tapping the button sets a local flag that brings up the
 * dialog, which has a message and a single-line text field. The confirm button sends
 * AccountEditEvent.DeleteAccount to the caller's onEvent. The caller's busy flag disables cancel
 * and is passed to the confirm button. The dialog stays open after the event is sent; only cancel
 * or a dismiss request hides it.
 */
package com.obledex.app.feature.settings.ui.accountedit.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.EloTextButton
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.dialog.DialogContent
import com.obledex.app.compose.ui.dialog.EloDialog
import com.obledex.app.feature.settings.R
import com.obledex.app.feature.settings.ui.accountedit.bloc.AccountEditEvent
import com.obledex.app.ui.foundation.R as uiFoundationR

/**
 * The LazyItemScope receiver is what makes fillParentMaxWidth available to the row below, so this
 * can only be called from inside a lazy list item.
 */
@Composable
internal fun LazyItemScope.DeleteAccount(
    busy: Boolean,
    onEvent: (AccountEditEvent) -> Unit,
) {
    // Set only by the row button and cleared only by cancel or onDismissRequest.
    var showDialog by remember { mutableStateOf(false) }
    // The dialog exists in the composition only while the flag is true, so closing it throws away
    // everything remembered inside it.
    if (showDialog) {
        EloDialog(
            content = {
                val textState = remember {
                    // Because it is remembered inside the dialog content, each opening of the
                    // dialog starts with an empty field.
                    mutableStateOf(TextFieldValue())
                }
                DialogContent(
                    title = {
                        Text(text = stringResource(id = R.string.account_edit_delete_account_title))
                    },
                    message = {
                        Column(modifier = Modifier.fillMaxWidth()) {
                            // The prompt sits above the field in a full-width column.
                            Text(text = stringResource(id = R.string.account_edit_delete_account_message))
                            // Each edit has leading and trailing whitespace trimmed before it is
                            // stored, so " abc " is kept as "abc". The confirm check therefore
                            // compares the trimmed text against the placeholder string.
                            TextField(
                                value = textState.value,
                                onValueChange = { v -> textState.value = v.copy(text = v.text.trim()) },
                                modifier = Modifier
                                    .padding(horizontal = 45.dp)
                                    .fillMaxWidth()
                                    .width(intrinsicSize = IntrinsicSize.Max),
                                readOnly = false,
                                textStyle = EloTheme.typography.body1,
                                placeholder = {
                                    Text(text = stringResource(id = R.string.account_edit_delete_placeholder))
                                },
                                singleLine = true,
                                maxLines = 1,
                                colors = EloTheme.textFieldColors(),
                            )
                        }
                    },
                    negativeButton = {
                        EloTextButton(
                            text = stringResource(id = uiFoundationR.string.button_label_cancel),
                            color = EloTheme.colors.contentColor,
                            enabled = !busy,
                            onClick = { showDialog = false },
                        )
                    },
                    positiveButton = {
                        // Deletion is only enabled once the typed text matches the placeholder
                        EloTextButton(
                            text = stringResource(id = R.string.account_edit_delete),
                            color = EloTheme.colors.warningColor2,
                            enabled = textState.value.text == stringResource(id = R.string.account_edit_delete_placeholder),
                            busy = busy,
                            onClick = { onEvent(AccountEditEvent.DeleteAccount) },
                        )
                    }
                )
            },
            onDismissRequest = { showDialog = false },
        )
    }
    // Spans the parent list's width with 30dp of top padding and centers the button horizontally.
    Row(
        modifier = Modifier
            .fillParentMaxWidth()
            .padding(top = 30.dp),
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.Center,
    ) {
        // Only opens the dialog. No event reaches onEvent until the user confirms inside it.
        EloTextButton(
            text = stringResource(id = R.string.account_edit_delete_account_title),
            color = EloTheme.colors.warningColor2,
            onClick = { showDialog = true },
        )
    }
}
