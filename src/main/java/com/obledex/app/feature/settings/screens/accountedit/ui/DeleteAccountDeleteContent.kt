/*
 * Renders the delete button of the same popup, which sends AccountEditEvent.DeleteAccount through
 * onEvent; the caller owns the text field state and the busy flag.
 */
package com.obledex.app.feature.settings.screens.accountedit.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.TextFieldValue
import com.obledex.app.compose.ui.EloTextButton
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.feature.settings.R
import com.obledex.app.feature.settings.ui.accountedit.bloc.AccountEditEvent

@Composable
internal fun DeleteAccountDeleteContent(
    onEvent: (AccountEditEvent) -> Unit,
    textFieldValue: MutableState<TextFieldValue>,
    busy: Boolean,
) {
    // Keyed on onEvent, so a new handler from the caller replaces the cached lambda instead of a
    // stale one being called.
    val onDelete = remember(onEvent) { { onEvent(AccountEditEvent.DeleteAccount) } }
    // Deletion is only allowed once the user has typed the confirmation text
    val enabled =
        (textFieldValue.value.text == stringResource(R.string.account_edit_delete_placeholder))
    // busy only shows progress here; whether the button is enabled depends solely on the typed
    // text.
    EloTextButton(
        onDelete,
        stringResource(R.string.account_edit_delete),
        enabled = enabled,
        showProgress = busy,
        contentColor = EloTheme.colors.warningColor2,
    )
}
