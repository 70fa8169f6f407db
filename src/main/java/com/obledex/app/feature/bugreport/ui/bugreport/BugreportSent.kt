/*
 * Draws the body of the dialog that confirms a sent bug report, choosing one of two messages, with
 * a single centred OK button.
 */
package com.obledex.app.feature.bugreport.ui.bugreport

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.obledex.app.compose.ui.EloButton
import com.obledex.app.compose.ui.dialog.DialogContent
import com.obledex.app.feature.bugreport.R

/**
 * Confirms a sent report; with a mail address the message says that the answer comes by mail.
 */
@Composable
fun BugreportSent(
    hasMailAddress: Boolean,
    onClick: () -> Unit,
) {
    DialogContent(
        title = { Text(stringResource(R.string.bugreport_sent_title)) },
        message = {
            Text(
                stringResource(
                    if (hasMailAddress) R.string.bugreport_sent_message_email else R.string.bugreport_sent_message
                )
            )
        }
    ) {
        // The box spans the dialog's width so the lone button sits in the middle.
        Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
            // OK only calls onClick; closing the dialog and leaving the screen are up to the
            // caller.
            EloButton(stringResource(com.obledex.app.ui.foundation.R.string.button_label_ok), onClick)
        }
    }
}
