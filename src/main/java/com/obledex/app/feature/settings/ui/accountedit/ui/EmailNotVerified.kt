/*
 * Shows a dialog saying the user's email address is not verified or has bounced, with title,
 * message and buttons chosen by EmailNotVerifiedVariant. rememberEmailNotVerified keeps a nullable
 * variant in remembered state and returns it to the caller, who opens the dialog by assigning a
 * variant. EmailNotVerifiedDialog wraps EmailNotVerified in EloDialog and closes the dialog after
 * a resend. Any dismissal clears the state back to null before the caller's own dismiss callback
 * runs.
 */
package com.obledex.app.feature.settings.ui.accountedit.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.EloButton
import com.obledex.app.compose.ui.EloTextButton
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.dialog.DialogContent
import com.obledex.app.compose.ui.dialog.EloDialog
import com.obledex.app.feature.settings.R
import com.obledex.app.ui.foundation.R as UiR

@Composable
fun rememberEmailNotVerified(
    onDismissRequest: () -> Unit = {},
    onResend: () -> Unit
): MutableState<EmailNotVerifiedVariant?> {
    // remember keeps the same state object across recompositions, so a variant the caller assigns
    // stays in place. The state starts as null, which means the dialog is hidden.
    val emailNotVerifiedState: MutableState<EmailNotVerifiedVariant?> =
        remember { mutableStateOf(null) }

    // The dialog is composed only while the value is non-null, so setting it back to null removes
    // the dialog on the next recomposition.
    emailNotVerifiedState.value?.let {
        // The state is cleared before the caller's callback runs. This closes the dialog even when
        // the callback is the default empty lambda.
        EmailNotVerifiedDialog(
            variant = it,
            onResend = onResend,
            onDismissRequest = {
                emailNotVerifiedState.value = null
                onDismissRequest()
            }
        )
    }

    // Returning the state hands control to the caller. For example, state.value =
    // EmailNotVerifiedVariant.HardBounce shows the hard-bounce dialog.
    return emailNotVerifiedState
}

@Composable
fun EmailNotVerifiedDialog(
    variant: EmailNotVerifiedVariant,
    onResend: () -> Unit,
    onDismissRequest: () -> Unit
) {
    EloDialog(onDismissRequest = onDismissRequest) {
        // Resend runs the caller's action and then dismisses. Through rememberEmailNotVerified,
        // this means the outer onDismissRequest fires after a resend as well as after a cancel.
        EmailNotVerified(
            onResend = {
                onResend()
                onDismissRequest()
            },
            onCancel = onDismissRequest,
            variant = variant
        )
    }
}

@Composable
fun EmailNotVerified(
    onResend: () -> Unit,
    onCancel: () -> Unit,
    variant: EmailNotVerifiedVariant
) {

    DialogContent(
        title = {
            Text(
                when (variant) {
                    // Verify, SoftBounce and HardBounce each have their own title. Every other
                    // variant falls through to the variant_1 title.
                    EmailNotVerifiedVariant.Verify -> stringResource(R.string.email_not_verified_variant_0_title)
                    EmailNotVerifiedVariant.SoftBounce -> stringResource(R.string.email_not_verified_soft_bounce_title)
                    EmailNotVerifiedVariant.HardBounce -> stringResource(R.string.email_not_verified_hard_bounce_title)
                    else -> stringResource(R.string.email_not_verified_variant_1_title)
                }
            )

        },
        message = {
            Text(
                when (variant) {
                    // The message uses the same variant split as the title, with other variants
                    // getting the variant_1 message.
                    EmailNotVerifiedVariant.Verify -> stringResource(R.string.email_not_verified_variant_0_message)
                    EmailNotVerifiedVariant.SoftBounce -> stringResource(R.string.email_not_verified_soft_bounce_text)
                    EmailNotVerifiedVariant.HardBounce -> stringResource(R.string.email_not_verified_hard_bounce_text)
                    else -> stringResource(R.string.email_not_verified_variant_1_message)
                }
            )
        },
        buttons = {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Verify makes OK the main button and offers resend as a secondary text button.
                // HardBounce offers only OK, with no resend. Every other variant, including
                // SoftBounce, makes resend the main button and OK the secondary one.
                when (variant) {
                    EmailNotVerifiedVariant.Verify -> {
                        EloButton(
                            text = stringResource(UiR.string.button_label_ok),
                            onClick = onCancel,
                            modifier = Modifier.fillMaxWidth()
                        )
                        // The 6dp top padding separates the secondary text button from the main
                        // button above it.
                        EloTextButton(
                            text = stringResource(R.string.email_not_verified_resend),
                            onClick = onResend,
                            color = EloTheme.colors.secondaryColor,
                            modifier = Modifier
                                .padding(top = 6.dp)
                                .fillMaxWidth()
                        )
                    }
                    EmailNotVerifiedVariant.HardBounce -> {
                        EloButton(
                            text = stringResource(UiR.string.button_label_ok),
                            onClick = onCancel,
                            modifier = Modifier.fillMaxWidth()
                        )
                    }
                    else -> {
                        EloButton(
                            text = stringResource(R.string.email_not_verified_resend),
                            onClick = onResend,
                            modifier = Modifier.fillMaxWidth()
                        )
                        // This button is the same OK-as-secondary text button, placed under the
                        // resend button for non-Verify, non-HardBounce variants.
                        EloTextButton(
                            text = stringResource(UiR.string.button_label_ok),
                            onClick = onCancel,
                            color = EloTheme.colors.secondaryColor,
                            modifier = Modifier
                                .padding(top = 6.dp)
                                .fillMaxWidth()
                        )
                    }
                }
            }
        }
    )
}
