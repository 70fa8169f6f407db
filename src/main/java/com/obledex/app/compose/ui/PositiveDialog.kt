package com.obledex.app.compose.ui

import androidx.compose.runtime.Composable
import com.obledex.app.compose.ui.dialog.EloDialog

/**
 * A dialog with a title, a message and one positive button. onDone is called when the dialog is
 * dismissed without the button.
 */
@Composable
fun PositiveDialog(
    title: String,
    message: String,
    positiveLabel: String,
    onPositiveClick: () -> Unit,
    onDone: () -> Unit
) {
    EloDialog(onDismissRequest = onDone) {
        DialogContent(
            title = title,
            message = message,
            positiveButton = positiveLabel,
            onClick = { onPositiveClick() }
        )
    }
}
