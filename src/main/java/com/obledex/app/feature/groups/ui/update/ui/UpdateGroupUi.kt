/*
 * Renders two dialog bodies for changing a group, both laid out as a padded column with a title
 * and a right-aligned row of cancel and confirm buttons whose labels are uppercased in the default
 * locale. ChangeGroupNameOrDescription keeps the edited text and its validation result in
 * remembered state, shares both with EditableGroupName, and uses the result to gate saving. Saving
 * reports UpdateGroupEvent.Save through onEvent, while cancelling goes to a separate
 * onDismissRequest callback. UpdateGroup chooses its headline and subline from the
 * UpdateGroupState subtype and reports Cancel or Ok through onEvent.
 */
package com.obledex.app.feature.groups.ui.update.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.EloTextButton
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.core.components.textinput.TextInputValidator
import com.obledex.app.feature.groups.R as GroupsR
import com.obledex.app.feature.groups.ui.ui.EditableGroupName
import com.obledex.app.feature.groups.ui.update.bloc.UpdateGroupEvent
import com.obledex.app.feature.groups.ui.update.bloc.UpdateGroupState
import com.obledex.app.ui.foundation.R

import java.util.Locale

@Composable
fun ChangeGroupNameOrDescription(headline: String, hint: String, currentName: String, isSaving: Boolean, validator: TextInputValidator,
                                 maxLines: Int = 1, onDismissRequest: () -> Unit, onEvent: (UpdateGroupEvent) -> Unit) {
    // The selection is a collapsed range at the text's length, so the cursor starts at the end;
    // for "Team" it is TextRange(4). Because remember has no keys, a new currentName does not
    // reset the field while this composable stays in composition.
    val message = remember { mutableStateOf(TextFieldValue(currentName, selection = TextRange(currentName.length)))}
    val locale = Locale.getDefault()

    // Starts as Ok, so saving is allowed before any validation has run; the same state object is
    // handed to EditableGroupName below.
    val validationResult = remember { mutableStateOf<TextInputValidator.ValidationResult>(TextInputValidator.ValidationResult.Ok)}
    // Re-derived on every recomposition, so the button's enabled flag and the check inside its
    // onClick both use the value from the latest composition.
    val isOk = validationResult.value == TextInputValidator.ValidationResult.Ok

    Column(
        modifier = Modifier
            .padding(start = 24.dp, top = 24.dp, end = 24.dp, bottom = 12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = headline,
            style = EloTheme.typography.subtitle1
        )

        // The lambda lets EditableGroupName emit Save with a name it supplies itself, separately
        // from the save button below; message and validationResult are passed as the shared state.
        EditableGroupName(hint, validator, {name -> onEvent(UpdateGroupEvent.Save(name))}, modifier = Modifier
            .fillMaxWidth()
            .padding(top = 24.dp), maxLines, message, validationResult
        )

        Row(
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Top,
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 12.dp),
        ) {
            // Cancelling only calls onDismissRequest and sends no UpdateGroupEvent.
            EloTextButton(
                onClick = { onDismissRequest() },
                text = stringResource(id = R.string.button_label_cancel).uppercase(locale),
                color = EloTheme.colors.contentColor
            )

            EloTextButton(
                onClick = {
                    if (isOk) {
                        // Sends the field's current text as typed; isOk is checked again here
                        // besides the enabled flag, and busy shows isSaving on the button.
                        onEvent(UpdateGroupEvent.Save(message.value.text))
                    }
                },
                text = stringResource(id = R.string.button_label_save).uppercase(locale),
                color = EloTheme.colors.secondaryColor,
                enabled = isOk,
                busy = isSaving
            )
        }
    }
}

@Composable
fun UpdateGroup(state: UpdateGroupState, isBusy: Boolean, onEvent: (UpdateGroupEvent) -> Unit) {
    val locale = Locale.getDefault()
    Column(
        modifier = Modifier
            .padding(start = 24.dp, top = 24.dp, end = 24.dp, bottom = 12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // DisableInvitationLink is tested first; the when below maps ResetInvitationLink and
        // DeleteGroup, and any other state falls through to the leave strings.
        val isDisableInvitationLink = state is UpdateGroupState.DisableInvitationLink

        Text(
            text = stringResource(
                if (isDisableInvitationLink) GroupsR.string.update_group_disable_invitation_link_headline
                else when(state) {
                    is UpdateGroupState.ResetInvitationLink -> GroupsR.string.update_group_reset_invitation_link_headline
                    is UpdateGroupState.DeleteGroup -> GroupsR.string.update_group_delete_headline
                    else -> GroupsR.string.update_group_leave_headline
                }),
            style = EloTheme.typography.subtitle1
        )

        // Uses the same state-to-string mapping as the headline, so headline and subline always
        // belong to the same action.
        val subline: String = stringResource(
            if (isDisableInvitationLink) GroupsR.string.update_group_disable_invitation_link_subline
            else when(state) {
                is UpdateGroupState.ResetInvitationLink -> GroupsR.string.update_group_reset_invitation_link_subline
                is UpdateGroupState.DeleteGroup -> GroupsR.string.update_group_delete_subline
                else -> GroupsR.string.update_group_leave_subline
            })

        Text(
            text = subline,
            style = EloTheme.typography.body1,
            modifier = Modifier.padding(top = 12.dp)
        )

        Row(
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Top,
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 12.dp)
        ) {
            // Unlike the name dialog, cancelling here is reported as an event rather than through
            // a dismiss callback.
            EloTextButton(
                onClick = { onEvent(UpdateGroupEvent.Cancel) },
                text = stringResource(id = R.string.button_label_cancel).uppercase(locale),
                color = EloTheme.colors.contentColor
            )

            // The confirm button has no enabled condition; isBusy only switches it to its busy
            // look.
            EloTextButton(
                onClick = { onEvent(UpdateGroupEvent.Ok) },
                text = stringResource(id = R.string.button_label_ok).uppercase(locale),
                color = EloTheme.colors.secondaryColor,
                busy = isBusy
            )
        }
    }
}
