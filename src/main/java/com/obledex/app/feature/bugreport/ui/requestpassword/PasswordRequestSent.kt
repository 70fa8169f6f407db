/*
 * Shows a full-width loading placeholder until the password link request has been sent, then a
 * dialog asking the user to open the emailed link, whose OK button calls onClick.
 */
package com.obledex.app.feature.bugreport.ui.requestpassword

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.EloButton
import com.obledex.app.compose.ui.Loading
import com.obledex.app.compose.ui.animation.Crossfade
import com.obledex.app.compose.ui.dialog.DialogContent
import com.obledex.app.ui.foundation.R

@Composable
fun PasswordRequestSent(
    requestSent: Boolean,
    onClick: () -> Unit,
) {
    Crossfade(requestSent) {
        when (it) {
            false -> {
                // While requestSent is false, the loader is given full width and a fixed 250.dp
                // height.
                Loading(modifier = Modifier
                    .fillMaxWidth()
                    .height(250.dp))
            }
            else -> {
                // Any true value lands here; the title and message are fixed German text, while
                // the button label comes from string resources.
                DialogContent(
                    title = { Text("Passwort-Link unterwegs") },
                    message = { Text("Bitte öffne deine E-Mail-Inbox und klicke den Link in der Mail, um ein neues Passwort zu vergeben.") }
                ) {
                    // The Box spans the full width so the centered alignment places the button in
                    // the middle.
                    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                        // The composable keeps no state of its own, so whatever happens after OK
                        // is left to the caller's onClick.
                        EloButton(stringResource(R.string.button_label_ok), onClick)
                    }
                }
            }
        }
    }
}
