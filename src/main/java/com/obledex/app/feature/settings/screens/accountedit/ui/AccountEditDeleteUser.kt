/*
 * Shows a centred delete-account button in a lazy list item and, once it is tapped, a confirmation
 * dialog that needs a typed keyword before the deletion event is sent. Two pieces of local state
 * drive this: whether the dialog is showing and the text typed into it. The caller's busy flag
 * disables both dialog buttons. Confirming only calls onEvent with AccountEditEvent.DeleteUser and
 * does not close the dialog itself.
 */
package com.obledex.app.feature.settings.screens.accountedit.ui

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

/**
 * The LazyItemScope receiver is what makes fillParentMaxWidth available to the Row below.
 */
@Composable
fun LazyItemScope.DeleteAccount(busy: Boolean, onEvent: (AccountEditEvent) -> Unit) {
    // This is remembered across recompositions. The bottom button sets it to true, and a dismiss
    // request or Cancel sets it back to false.
    var showPopup by remember { mutableStateOf(false) }
    if (showPopup) {
        EloDialog(onDismissRequest = { showPopup = false }) {
            // This is remembered inside the dialog branch, so it leaves composition when showPopup
            // turns false and starts empty again each time the dialog reopens.
            var confirm by remember {
                mutableStateOf(TextFieldValue(""))
            }
            // Confirm is enabled only when busy is false and the stored text equals "DELETE"
            // exactly. The check is case-sensitive, so "delete" leaves the button disabled.
            DialogContent(
                title = { Text("Hold up!") },
                content = {
                    Column(
                        modifier = Modifier.fillMaxWidth(),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start,
                    ) {
                        Text(stringResource(R.string.account_edit_delete_account_message))
                        // Each edit is trimmed before it is stored, so surrounding spaces cannot
                        // block the keyword match. For example, " DELETE " is stored as "DELETE".
                        TextField(
                            value = confirm,
                            onValueChange = { confirm = it.copy(text = it.text.trim()) },
                            modifier = Modifier
                                .padding(horizontal = 45.dp)
                                .fillMaxWidth()
                                .width(IntrinsicSize.Max),
                            textStyle = EloTheme.typography.body1,
                            placeholder = {
                                Text(stringResource(com.obledex.app.feature.login.R.string.fake_password_label))
                            },
                            singleLine = true,
                            maxLines = 1,
                            colors = EloTheme.textFieldColors()
                        )
                    }
                },
                cancelButton = {
                    EloTextButton(onClick = { showPopup = false }, text = "Cancel", enabled = !busy)
                },
                confirmButton = {
                    EloTextButton(onClick = {
                        onEvent(AccountEditEvent.DeleteUser)
                    }, text = "Confirm", enabled = !busy && confirm.text == "DELETE")
                }
            )
        }
    }
    // The row takes the full width of the parent list, and the Center arrangement places the
    // single button in the middle.
    Row(
        modifier = Modifier
            .fillParentMaxWidth()
            .padding(top = 30.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.Top,
    ) {
        EloTextButton(
            onClick = { showPopup = true },
            text = stringResource(R.string.account_edit_delete_account_title),
            color = EloTheme.colors.warningColor2
        )
    }
}
