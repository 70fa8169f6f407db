/*
 * Shows a dialog telling the user their email address is not verified, in variants that each pick
 * a title, a message and a button layout. Through rememberEmailNotVerified, a remembered nullable
 * state drives it: setting a variant composes EmailNotVerifiedDialog, which puts EmailNotVerified
 * inside an EloDialog, and any dismissal sets the state back to null. Resend runs onResend and
 * then dismisses, so either button closes the dialog.
 */
package com.obledex.app.feature.settings.screens.accountedit.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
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

/**
 * Shows the dialog while the returned state holds a variant; dismissing it clears the state.
 */
@Composable
fun rememberEmailNotVerified(
    onDismissRequest: () -> Unit = {},
    onResend: () -> Unit,
): MutableState<EmailNotVerifiedVariant?> {
    // Remembered so the shown variant survives recomposition; null means the dialog is hidden.
    val emailNotVerified = remember { mutableStateOf<EmailNotVerifiedVariant?>(null) }
    // The dialog is composed only while a variant is set. On dismissal the state is cleared before
    // the caller's onDismissRequest runs, so that callback already sees the dialog as closed.
    emailNotVerified.value?.let { variant ->
        EmailNotVerifiedDialog(
            variant = variant,
            onResend = onResend,
            onDismissRequest = {
                emailNotVerified.value = null
                onDismissRequest()
            },
        )
    }
    // The caller shows the dialog by writing to this state. For example, setting value =
    // HardBounce shows the OK-only layout until the user dismisses it.
    return emailNotVerified
}

/**
 * Wraps onResend so that resending also dismisses. Cancel, resend and an outside dismissal all end
 * in onDismissRequest, so the caller's dismiss logic runs exactly once whichever way the dialog
 * closes.
 */
@Composable
fun EmailNotVerifiedDialog(
    variant: EmailNotVerifiedVariant,
    onResend: () -> Unit,
    onDismissRequest: () -> Unit,
) {
    EloDialog(
        onDismissRequest = { onDismissRequest() },
        content = {
            EmailNotVerified(
                onResend = {
                    onResend()
                    onDismissRequest()
                },
                onCancel = { onDismissRequest() },
                variant = variant,
            )
        },
    )
}

/**
 * Only Verify, SoftBounce and HardBounce have their own texts. Every other variant falls to the
 * else branches, which use the variant_1 title and message and the resend-first button layout.
 */
@Composable
fun EmailNotVerified(
    onResend: () -> Unit,
    onCancel: () -> Unit,
    variant: EmailNotVerifiedVariant,
) {
    DialogContent(
        header = {
            Text(
                when (variant) {
                    // The title and the message below are chosen by the same mapping, so a variant
                    // always pairs its own title with its own message.
                    EmailNotVerifiedVariant.Verify -> stringResource(R.string.email_not_verified_variant_0_title)
                    EmailNotVerifiedVariant.SoftBounce -> stringResource(R.string.email_not_verified_soft_bounce_title)
                    EmailNotVerifiedVariant.HardBounce -> stringResource(R.string.email_not_verified_hard_bounce_title)
                    else -> stringResource(R.string.email_not_verified_variant_1_title)
                }
            )
        },
        text = {
            Text(
                when (variant) {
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
                // Button order sets emphasis: the first control is a filled EloButton and the
                // second a secondary-coloured EloTextButton padded 6dp below it.
                when (variant) {
                    // A hard bounce offers no resend, only OK to close.
                    EmailNotVerifiedVariant.HardBounce -> {
                        EloButton(
                            label = stringResource(UiR.string.button_label_ok),
                            onClick = onCancel,
                            modifier = Modifier.fillMaxWidth()
                        )
                    }

                    // Verify makes OK the primary action and offers resend as the lesser option.
                    EmailNotVerifiedVariant.Verify -> {
                        EloButton(
                            label = stringResource(UiR.string.button_label_ok),
                            onClick = onCancel,
                            modifier = Modifier.fillMaxWidth()
                        )
                        EloTextButton(
                            onClick = onResend,
                            label = stringResource(R.string.email_not_verified_resend),
                            color = EloTheme.colors.secondaryColor,
                            modifier = Modifier
                                .padding(top = 6.dp)
                                .fillMaxWidth()
                        )
                    }

                    else -> {
                        // Every remaining variant, SoftBounce included, makes resend primary and
                        // OK secondary.
                        EloButton(
                            label = stringResource(R.string.email_not_verified_resend),
                            onClick = onResend,
                            modifier = Modifier.fillMaxWidth()
                        )
                        EloTextButton(
                            onClick = onCancel,
                            label = stringResource(UiR.string.button_label_ok),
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
