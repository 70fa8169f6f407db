/*
 * Shows a dialog body for reporting a user, which first asks for one of four reasons and then
 * switches to a thank-you message. The public composable keeps two pieces of remembered state: the
 * chosen reason, and a flag for whether the report was sent. It passes both holders into the
 * private form composable, which writes to them directly. Each reason row reads the shared reason
 * holder to decide whether it is selected. Pressing Report sets the flag, and the Crossfade then
 * swaps the form for the thank-you view.
 */
package com.obledex.app.feature.user.ui.profile.ui

import androidx.compose.animation.Crossfade
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.LocalContentColor
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.RadioButton
import androidx.compose.material.RadioButtonColors
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.EloTextButton
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.defaultRadioButtonColors
import com.obledex.app.compose.ui.dropdownmenu.DropdownMenuItem
import com.obledex.app.core.business.user.User
import com.obledex.app.core.domain.models.ReportUserReason
import com.obledex.app.feature.user.R
import com.obledex.app.ui.foundation.R as FoundationR

@Composable
fun ReportUserDialogContent(user: User, onReport: (ReportUserReason) -> Unit, modifier: Modifier = Modifier, onDismiss: () -> Unit) {
    val colors = defaultRadioButtonColors()
    // Starts as null, so the Report button stays disabled until a reason row is tapped; being
    // remembered, the choice lasts across recompositions of this composable.
    val selectedReason = remember { mutableStateOf<ReportUserReason?>(null) }
    // Only the Report button sets this to true, and nothing here sets it back to false, so once
    // the thank-you view is shown the form does not return.
    val thankYou = remember { mutableStateOf(false) }

    // The target is the thank-you flag, so a change from false to true animates from the reason
    // form to the thank-you view.
    Crossfade(targetState = thankYou.value, modifier = modifier) {
        if (it) {
            Column(
                modifier = Modifier,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = stringResource(R.string.report_user_dialog_thank_you),
                    modifier = Modifier.padding(start = 20.dp, top = 15.dp, bottom = 12.dp),
                    style = EloTheme.typography.subtitle1
                )

                // The reported user's username is passed as a format argument into the thank-you
                // message string.
                Text(
                    text = stringResource(R.string.report_user_dialog_thank_you_message, user.username),
                    modifier = Modifier.padding(start = 20.dp, top = 12.dp, end = 20.dp),
                    color = EloTheme.colors.neutralDarkColor,
                    style = EloTheme.typography.body2
                )

                // This only dismisses the dialog; the report itself was already sent by the Report
                // button before this view appeared.
                EloTextButton(
                    onClick = { onDismiss() },
                    text = stringResource(id = FoundationR.string.button_label_ok),
                    color = EloTheme.colors.secondaryColor,
                    modifier = Modifier
                        .align(Alignment.End)
                        .padding(top = 15.dp, end = 20.dp, bottom = 12.dp)
                )
            }
        } else {
            // The state holders are passed by reference, so writes made inside the form update
            // this composable's state and drive the Crossfade above.
            Content1(
                colors = colors,
                selectedReason = selectedReason,
                thankYou = thankYou,
                onDismiss = onDismiss,
                onReport = onReport
            )
        }
    }
}

@Composable
private fun Content1(
    colors: RadioButtonColors,
    selectedReason: MutableState<ReportUserReason?>,
    thankYou: MutableState<Boolean>,
    onDismiss: () -> Unit,
    onReport: (ReportUserReason) -> Unit,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = stringResource(R.string.report_user_dialog_headline),
            modifier = Modifier.padding(start = 20.dp, top = 15.dp, end = 20.dp, bottom = 12.dp),
            style = EloTheme.typography.subtitle1
        )

        // Provides the content colour and text style to all four reason rows, so each row's label
        // Text takes them up without any parameters.
        CompositionLocalProvider(
            LocalContentColor provides EloTheme.colors.neutralDarkColor,
            LocalTextStyle provides EloTheme.typography.body2,
        ) {
            // Each row shares the same selection holder, so picking one clears the others. For
            // example, after tapping Spam, the holder holds Spam and only that row reports
            // selected.
            ReasonItem(
                reason = ReportUserReason.InappropriateAvatar,
                label = stringResource(R.string.report_user_dialog_reason_inappropriate_avatar),
                colors = colors,
                state = selectedReason
            )
            ReasonItem(
                reason = ReportUserReason.InappropriateName,
                label = stringResource(R.string.report_user_dialog_reason_inappropriate_name),
                colors = colors,
                state = selectedReason
            )
            ReasonItem(
                reason = ReportUserReason.Harassment,
                label = stringResource(R.string.report_user_dialog_reason_harrasment),
                colors = colors,
                state = selectedReason
            )
            ReasonItem(
                reason = ReportUserReason.Spam,
                label = stringResource(R.string.report_user_dialog_reason_spam),
                colors = colors,
                state = selectedReason
            )
        }

        Row(
            modifier = Modifier
                .align(Alignment.End)
                .padding(end = 20.dp, bottom = 12.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            EloTextButton(
                onClick = { onDismiss() },
                text = stringResource(id = FoundationR.string.button_label_cancel),
                color = EloTheme.colors.contentColor,
            )

            // If no reason is set, the click does nothing. Otherwise onReport runs first, and only
            // then does the view switch to the thank-you message.
            EloTextButton(
                onClick = {
                    selectedReason.value?.let { reason ->
                        onReport(reason)
                        thankYou.value = true
                    }
                },
                text = stringResource(R.string.report_user_dialog_report),
                color = EloTheme.colors.secondaryColor,
                modifier = Modifier.padding(start = 12.dp),
                enabled = selectedReason.value != null,
            )
        }
    }
}

/**
 * Turns the shared holder into a selected flag by checking it against this row's reason, and
 * stores this reason into the holder when the row is clicked.
 */
@Composable
private fun ReasonItem(
    reason: ReportUserReason,
    label: String,
    colors: RadioButtonColors,
    state: MutableState<ReportUserReason?>,
    modifier: Modifier = Modifier
) {
    ReasonOption(
        label = label,
        selected = state.value == reason,
        colors = colors,
        modifier = modifier,
        onClick = { state.value = reason }
    )
}

/**
 * The same onClick is given to both the whole menu item and its radio button, so tapping either
 * one selects the reason.
 */
@Composable
private fun ReasonOption(
    label: String,
    selected: Boolean,
    colors: RadioButtonColors,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    DropdownMenuItem(
        onClick = onClick,
        modifier = modifier
    ) {
        RadioButton(
            selected = selected,
            onClick = onClick,
            colors = colors
        )

        Text(text = label)
    }
}
