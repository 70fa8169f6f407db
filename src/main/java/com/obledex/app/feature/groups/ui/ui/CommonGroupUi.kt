/*
 * Compose building blocks for group screens: a group-name input with live validation and a
 * character counter, and an invitation-link card whose body depends on whether a link exists and
 * whether the viewer is an admin. EditableGroupName keeps the text and the validation result in
 * MutableStates the caller may supply, rewrites both on every keystroke, and calls onSave only
 * from a keyboard action while the stored result is Ok. GroupInvitationLink picks one of three
 * bodies and, when a link exists, adds a help button whose locally remembered flag opens
 * InvitationLinkInfoDialog. Clipboard copy and navigation look up Invitation and EloNavigation in
 * Koin's global context at click time, and do nothing when getOrNull returns null.
 */
package com.obledex.app.feature.groups.ui.ui

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Icon
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.EloButton
import com.obledex.app.compose.ui.EloButtonDefaults
import com.obledex.app.compose.ui.EloIconButton
import com.obledex.app.compose.ui.EloSurface
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.withAlpha
import com.obledex.app.compose.ui.dialog.DialogContent
import com.obledex.app.compose.ui.dialog.EloDialog
import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.invitation.Invitation
import com.obledex.app.core.business.invitation.InvitationLink
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.ShareInvitationLinkArgs
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.components.textinput.TextInputValidator
import com.obledex.app.core.components.textinput.TextInputValidator.ValidationResult
import com.obledex.app.core.components.textinput.toErrorString
import com.obledex.app.core.models.list.ShareItemType
import com.obledex.app.feature.groups.R
import com.obledex.app.ui.assets.R as AssetsR
import com.obledex.app.ui.foundation.R as FoundationR
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.delay
import org.koin.core.context.GlobalContext

/**
 * Text and validation state default to remembered local states; a caller that passes its own
 * groupName and validation states can read the current text and result, or pre-fill them, from
 * outside. maxLines selects between a single-line filled field and a taller outlined field.
 */
@Composable
fun EditableGroupName(
    hint: String,
    validator: TextInputValidator,
    onSave: (String) -> Unit,
    modifier: Modifier = Modifier,
    maxLines: Int = 1,
    groupName: MutableState<TextFieldValue> = remember { mutableStateOf(TextFieldValue()) },
    validation: MutableState<ValidationResult> = remember { mutableStateOf<ValidationResult>(ValidationResult.WaitingForInput) },
) {
    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Remembered so the requester attached to the field is the same instance that the delayed
        // focus request below uses.
        val focusRequester = remember { FocusRequester() }
        val valResult = validation.value
        // Trimmed text feeds only the counter, so surrounding spaces are not counted: "  Team "
        // shows as 4 characters.
        val text = groupName.value.text.trim()
        val view = LocalView.current

        // Keyed on the host view, so focus is requested once per view rather than on every
        // recomposition; the wait lets the field be placed before focus is requested.
        LaunchedEffect(view) {
            // Short delay before requesting focus
            delay(250.milliseconds)
            focusRequester.requestFocus()
        }

        // Ok and WaitingForInput both count as "no error", so an untouched or still-too-short
        // field keeps the neutral colours.
        val showValidationError = valResult != ValidationResult.Ok &&
                valResult != ValidationResult.WaitingForInput

        // Keyed on valResult, so the lambda is rebuilt after each new result and always compares
        // against the result from the latest composition.
        val onValueChange = remember(validation, groupName, valResult, validator) {
            { value: TextFieldValue ->
                groupName.value = value

                // While the field is still WaitingForInput, trimmed input shorter than minCount
                // stays WaitingForInput instead of being validated. With minCount 3, typing "a"
                // then "ab" stays neutral and "abc" goes to the validator. Once any other result
                // has been stored, every later change is validated, so deleting back down to "ab"
                // yields whatever validate reports rather than the neutral state.
                val isValid = if (valResult == ValidationResult.WaitingForInput &&
                    value.text.trim().length < validator.minCount
                ) {
                    ValidationResult.WaitingForInput
                } else {
                    validator.validate(value.text)
                }

                validation.value = isValid
            }
        }

        val keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done)

        // onAny handles every IME action, not only Done. It saves only when the result from the
        // last composition is Ok; any other state makes the key press do nothing. onSave receives
        // the untrimmed text.
        val keyboardActions = KeyboardActions(
            onAny = remember<KeyboardActionScope.() -> Unit>(valResult, onSave, groupName) {
                {
                    if (valResult == ValidationResult.Ok) {
                        onSave(groupName.value.text)
                    }
                }
            },
        )

        val groupNameFieldModifier = Modifier.focusRequester(focusRequester)

        val textStyle = EloTheme.typography.body2
        val textFieldColors = EloTheme.textFieldColors()


        // singleLine is always true in this branch and always false in the outlined branch, which
        // has a fixed height of 120dp.
        if (maxLines == 1) {
            TextField(
                value = groupName.value,
                onValueChange = onValueChange,
                modifier = groupNameFieldModifier,
                textStyle = textStyle,
                placeholder = {
                    Text(
                        hint,
                        color = EloTheme.colors.neutralDarkColor,
                        style = EloTheme.typography.body2,
                    )
                },
                isError = showValidationError,
                keyboardOptions = keyboardOptions,
                keyboardActions = keyboardActions,
                singleLine = maxLines == 1,
                maxLines = maxLines,
                colors = textFieldColors,
            )
        } else {
            OutlinedTextField(
                value = groupName.value,
                onValueChange = onValueChange,
                modifier = groupNameFieldModifier.height(120.dp),
                textStyle = textStyle,
                placeholder = {
                    Text(
                        hint,
                        color = EloTheme.colors.neutralDarkColor,
                        style = EloTheme.typography.body2,
                    )
                },
                isError = showValidationError,
                keyboardOptions = keyboardOptions,
                keyboardActions = keyboardActions,
                singleLine = maxLines == 1,
                maxLines = maxLines,
                colors = textFieldColors,
            )
        }

        val context = LocalContext.current
        // A non-null error string from the validation result replaces the counter. Otherwise the
        // counter shows trimmed length over maxCount, for example "4 / 30" for "Team" with a limit
        // of 30.
        val exceptionMessage =
            valResult.toErrorString(context) ?: ("${text.length} / ${validator.maxCount}")

        Text(
            exceptionMessage,
            modifier = Modifier.fillMaxWidth(),
            color = if (showValidationError) EloTheme.colors.warningColor2 else EloTheme.colors.neutralDarkColor,
            textAlign = TextAlign.End,
            style = EloTheme.typography.caption,
        )
    }
}

/**
 * Renders the invitation card inside a bordered, lightly tinted surface. isBusy only matters in
 * the disabled-link admin body, and showGroupInvitation and group only matter when a link is
 * present.
 */
@Composable
fun GroupInvitationLink(
    isActorAdmin: Boolean,
    group: Group?,
    invitationLink: InvitationLink?,
    onResetInvitationLink: () -> Unit,
    modifier: Modifier = Modifier,
    isBusy: Boolean = false,
    showGroupInvitation: Boolean = false,
) {
    val shape = RoundedCornerShape(6.dp)
    val defaultSurfaceModifier = modifier
        .fillMaxWidth()
        .padding(start = 15.dp, end = 15.dp)
        .border(1.dp, EloTheme.colors.primaryLightColor, shape)

    EloSurface(
        SolidColor(EloTheme.colors.primaryLightColor.withAlpha(0.05f)),
        modifier = defaultSurfaceModifier,
        shape = shape,
        contentColor = EloTheme.colors.contentColor,
    ) {
        Column(
            modifier = Modifier.padding(top = 12.dp, bottom = 15.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Three cases: no link and admin shows an activation button; no link and not admin
            // shows a plain notice; any existing link shows the link box, whether or not the
            // viewer is an admin.
            if (invitationLink == null && isActorAdmin) {
                GroupChatInvitationLinkDisabledActorIsAdmin(
                    onResetInvitationLink = onResetInvitationLink,
                    isBusy = isBusy,
                )
            } else if (invitationLink == null) {
                Text(
                    stringResource(R.string.group_invitation_link_disabled),
                    modifier = Modifier.padding(start = 15.dp, end = 15.dp),
                    color = EloTheme.colors.contentColor,
                    textAlign = TextAlign.Center,
                    style = EloTheme.typography.caption,
                )
            } else {
                GroupChatInvitationLinkBox(
                    isActorAdmin = isActorAdmin,
                    invitationLink = invitationLink,
                    onResetInvitationLink = onResetInvitationLink,
                    showGroupInvitation = showGroupInvitation,
                    group = group,
                )
            }
        }

        // The dialog flag is remembered inside this branch, so it is discarded and starts closed
        // again whenever the link goes back to null.
        if (invitationLink != null) {
            val showInfoDialog = remember { mutableStateOf(false) }
            if (showInfoDialog.value) {
                InvitationLinkInfoDialog(showInfoDialog)
            }

            EloIconButton(
                painterResource(AssetsR.drawable.icon_help),
                EloTheme.colors.contentColor,
                remember { { showInfoDialog.value = true } },
                Modifier
                    .align(Alignment.TopEnd)
                    .padding(top = 6.dp, end = 6.dp)
                    .size(24.dp),
                24.dp,
                18.dp,
                0.dp,
                EloTheme.colors.baseColor,
            )
        }
    }
}

/**
 * Emits a headline, a row holding the shortened URL (plus a reset button for admins), and a row of
 * share and optional add-members buttons. It emits directly into the caller's centered Column.
 */
@Composable
private fun GroupChatInvitationLinkBox(
    isActorAdmin: Boolean,
    invitationLink: InvitationLink,
    onResetInvitationLink: () -> Unit,
    showGroupInvitation: Boolean,
    group: Group?,
) {
    Text(
        stringResource(R.string.group_invitation_link_headline),
        color = EloTheme.colors.contentColor,
        style = EloTheme.typography.subtitle1,
    )

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 6.dp, top = 12.dp, end = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // The 36dp spacer balances the 36dp reload button on the right, so the URL stays centred
        // in the row for admins.
        if (isActorAdmin) {
            Spacer(Modifier.width(36.dp))
        }
        Text(
            text = invitationLink.url.removePrefix("https://"),
            modifier = Modifier
                .weight(1.0f)
                .clickable(
                    onClick = remember(invitationLink) {
                        {
                            // Resolved on each tap rather than at composition. The lambda is keyed
                            // on invitationLink, so a reset link is copied instead of the old one.
                            GlobalContext.getOrNull()?.let { context ->
                                val invitation = context.scopeRegistry.rootScope.get<Invitation>()

                                invitation?.inviteToApp(
                                    type = ShareItemType.Clipboard,
                                    link = invitationLink,
                                )
                            }
                        }
                    },
                ),
            color = EloTheme.colors.primaryColor,
            textAlign = TextAlign.Center,
            style = EloTheme.typography.body2,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )

        if (isActorAdmin) {
            EloIconButton(
                painterResource(AssetsR.drawable.icon_reload),
                Color.Unspecified,
                onResetInvitationLink,
                size = 36.dp,
            )
        }
    }

    Row(
        modifier = Modifier.padding(top = 15.dp),
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.Start,
    ) {
        // With showGroupInvitation the button shares the row with the add-members button and uses
        // the shorter share label; otherwise the room-link label is used.
        val invitationLinkShareTitle = stringResource(
            if (showGroupInvitation) {
                R.string.group_invitation_share_link
            } else {
                R.string.group_invitation_share_room_link
            },
        )

        // Navigates to the share screen with the current link wrapped in ShareInvitationLinkArgs;
        // keyed on invitationLink for the same reason as the copy action.
        EloButton(
            onClick = remember(invitationLink) {
                {
                    GlobalContext.getOrNull()?.let { context ->
                        val navigation = context.scopeRegistry.rootScope.get<EloNavigation>()

                        navigation?.navigate(
                            screenName = ScreenName.ShareInvitationLink,
                            args = ShareInvitationLinkArgs(invitationLink),
                        )
                    }
                }
            },
            text = invitationLinkShareTitle,
            modifier = if (showGroupInvitation) {
                // The 0.5 weight with fill = false caps each button at half the row without
                // stretching it. It is applied whenever showGroupInvitation is set, even if group
                // is null and no second button appears.
                Modifier.weight(0.5f, fill = false)
            } else {
                Modifier
            },
        )

        // Needs both the flag and a non-null group, because navigation passes group.key as the
        // argument to the add-members screen.
        if (showGroupInvitation && group != null) {
            EloButton(
                onClick = remember(group) {
                    {
                        GlobalContext.getOrNull()?.let { context ->
                            val navigation = context.scopeRegistry.rootScope.get<EloNavigation>()

                            navigation?.navigate(
                                screenName = ScreenName.GroupAddMembers,
                                args = group.key,
                            )
                        }
                    }
                },
                modifier = Modifier
                    .padding(start = 15.dp)
                    .weight(0.5f, fill = false),
            ) {
                Icon(
                    painter = painterResource(AssetsR.drawable.icon_add),
                    contentDescription = null,
                    tint = EloTheme.colors.primaryColor,
                    modifier = Modifier.size(18.dp),
                )
            }
        }
    }
}

/**
 * Body shown to admins when no link exists: an explanation, an activation button that calls the
 * same reset callback, and a caption.
 */
@Composable
private fun GroupChatInvitationLinkDisabledActorIsAdmin(
    onResetInvitationLink: () -> Unit,
    isBusy: Boolean,
) {
    Text(
        text = stringResource(R.string.group_invitation_link_disabled_actor),
        color = EloTheme.colors.contentColor,
        style = EloTheme.typography.body2,
    )

    EloButton(
        onClick = remember(onResetInvitationLink) { onResetInvitationLink },
        text = stringResource(R.string.group_invitation_link_activate_link),
        modifier = Modifier.padding(top = 12.dp),
        spinning = isBusy,
        colors = EloButtonDefaults.secondaryButtonColors(),
    )

    Text(
        stringResource(R.string.group_invitation_link_disabled_actor_info),
        modifier = Modifier.padding(start = 15.dp, top = 12.dp, end = 15.dp),
        color = EloTheme.colors.contentColor,
        textAlign = TextAlign.Center,
        style = EloTheme.typography.caption,
    )
}

/**
 * Both dismissing the dialog and pressing its single button clear the caller's flag. The Boolean
 * passed to onClick is ignored, so any button result closes the dialog.
 */
@Composable
private fun InvitationLinkInfoDialog(
    showDialog: MutableState<Boolean>,
) {
    EloDialog(
        onDismissRequest = remember(showDialog) { { showDialog.value = false } },
    ) {
        DialogContent(
            title = stringResource(R.string.group_invitation_link_info_dialog_title),
            message = stringResource(R.string.group_invitation_link_info_dialog_message),
            positiveButton = stringResource(FoundationR.string.button_label_got_it),
            onClick = remember(showDialog) {
                { _: Boolean -> showDialog.value = false }
            },
        )
    }
}

/**
 * Shared content for invite buttons, an icon followed by a label 4dp to its right. Its RowScope
 * receiver lets it be passed directly as the content lambda of a Row-based button.
 */
val commonGroupInviteButtonContent: @Composable RowScope.() -> Unit = {
    Icon(
        painter = painterResource(AssetsR.drawable.icon_person_add),
        contentDescription = null,
        modifier = Modifier.size(18.dp),
    )
    Text(
        text = stringResource(R.string.group_invitation_invite),
        modifier = Modifier.padding(start = 4.dp),
    )
}
