/*
 * Shows an error dialog with a fixed title, a generic message and an OK button through EloDialog;
 * pressing OK and dismissing both call onDismissRequest.
 */
package com.obledex.app.compose.ui.dialog

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.obledex.app.ui.foundation.R

@Composable
fun GenericErrorDialog(onDismissRequest: () -> Unit) {
    EloDialog(onDismissRequest = onDismissRequest) {
        DialogContent(
            title = stringResource(R.string.dialog_title_error),
            message = stringResource(R.string.dialog_generic_error_message),
            positiveButton = stringResource(R.string.button_label_ok),
            onClick = { onDismissRequest() },
        )
    }
}
