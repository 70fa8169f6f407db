/*
 * Compose building blocks for an account edit form: an avatar with a picture picker, a username
 * field, a password field and an email field with verification warnings. Each text field keeps its
 * own TextFieldValue in remembered state and reports every edit upward, either through a string
 * callback or as an AccountEditEvent. The caller supplies a ValidationResult, which decides
 * whether the field shows error colors and what the caption under it says. Because the remembered
 * state has no key, the initial text parameter only seeds the field on first composition, and
 * later changes to that parameter do not replace what is typed.
 */
package com.obledex.app.feature.settings.screens.accountedit.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.Avatar
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.imageupload.showPictureOptions
import com.obledex.app.core.application.DefaultAvatarUrls
import com.obledex.app.core.business.user.User
import com.obledex.app.core.components.textinput.TextInputValidator.ValidationResult
import com.obledex.app.core.components.textinput.toErrorString
import com.obledex.app.feature.settings.R
import com.obledex.app.feature.settings.domain.model.MailAddress
import com.obledex.app.feature.settings.ui.accountedit.bloc.AccountEditEvent
import java.io.File
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.delay
import com.obledex.app.ui.assets.R as AssetsR
import com.obledex.app.ui.foundation.R as FoundationR

/**
 * Shows the avatar, which opens the picture options dialog when tapped, and the user's nickname
 * under it. The choice made in the dialog is sent upward as AccountEditEvent.EditProfilePicture.
 */
@Composable
fun ActorAvatar(
    actorUser: User,
    imageFile: File?,
    defaultAvatarUrl: String?,
    onEvent: (AccountEditEvent) -> Unit,
    modifier: Modifier = Modifier
) {
    // A freshly picked local file is only shown while no default avatar has been chosen
    val imageUrl =
        if (imageFile != null && defaultAvatarUrl == null) "file://${imageFile.absolutePath}" else defaultAvatarUrl

    // Delete is offered only if the user's saved avatar is not one of the default avatars and no
    // default avatar has been picked on this screen. For example, a custom avatar with nothing
    // picked gives withDelete = true, while picking a default avatar hides it.
    val showPictureDialog =
        showPictureOptions(
            withDelete = !DefaultAvatarUrls.isDefaultAvatarUrl(actorUser.avatarURL) && defaultAvatarUrl == null,
            onClick = { result ->
                onEvent(AccountEditEvent.EditProfilePicture(result))
            }
        )

    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Falls back to the saved avatar when imageUrl is null, which happens only when neither a
        // file nor a default URL is set. If both a file and a default URL are set, the default URL
        // wins.
        Avatar(
            url = imageUrl ?: actorUser.avatarURL,
            modifier = Modifier
                .size(90.dp)
                .clickable { showPictureDialog.value = true }
        )

        // Renders as "<label>: @nickname", using the localized label resource.
        Text(
            text = "${stringResource(FoundationR.string.elo_id_label)}: @${actorUser.nickname}",
            color = EloTheme.colors.neutralDarkColor,
            style = EloTheme.typography.caption.copy(fontStyle = FontStyle.Italic),
        )
    }
}

/**
 * Single-line username input with a clear icon and a caption under it that shows either the
 * validation error or a character count.
 */
@Composable
fun ActorName(
    username: String,
    validationResult: ValidationResult,
    onUsernameChanged: (String) -> Unit,
    modifier: Modifier = Modifier,
    onFocusChanged: (FocusState) -> Unit = { _ -> },
    onPreviewKeyEvent: (KeyEvent) -> Boolean = { false },
    keyboardOptions: KeyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
    keyboardActions: KeyboardActions = KeyboardActions(),
    hint: String = stringResource(R.string.settings_edit_username_label),
) {
    // Seeded from username only on first composition. After that, this state is the source of the
    // shown text and the caller only hears about it through onUsernameChanged.
    val textFieldValue = remember { mutableStateOf(TextFieldValue(username)) }
    val textFieldColors = EloTheme.textFieldColors()
    // Ok and WaitingForInput both count as no error, so a field that has not been touched yet is
    // not drawn in the error style.
    val hasError = validationResult != ValidationResult.Ok && validationResult != ValidationResult.WaitingForInput
    // The same interaction source goes to the TextField and to labelColor below, so the caption
    // color follows the field's own focus state.
    val interactionSource = remember { MutableInteractionSource() }

    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {

        // The full TextFieldValue is stored so cursor and selection survive recomposition, and
        // only the plain text is forwarded.
        TextField(
            value = textFieldValue.value,
            onValueChange = {
                textFieldValue.value = it
                onUsernameChanged(it.text)
            },
            modifier = Modifier
                .padding(horizontal = 45.dp)
                .fillMaxWidth()
                .onFocusChanged(onFocusChanged)
                .onPreviewKeyEvent(onPreviewKeyEvent),
            textStyle = EloTheme.typography.body1,
            label = { Text(hint, color = EloTheme.colors.neutralDarkColor) },
            trailingIcon = {
                if (textFieldValue.value.text.isNotEmpty()) {
                    // Shown only while the text is non-empty. Clearing resets the local state and
                    // also reports "", so the caller's validation sees the empty value.
                    Icon(
                        painter = painterResource(AssetsR.drawable.icon_close),
                        contentDescription = null,
                        modifier = Modifier.clickable(onClick = {
                            textFieldValue.value = TextFieldValue("")
                            onUsernameChanged("")
                        }),
                        tint = EloTheme.colors.neutralDarkColor
                    )
                }
            },
            isError = hasError,
            keyboardOptions = keyboardOptions,
            keyboardActions = keyboardActions,
            singleLine = true,
            maxLines = 1,
            interactionSource = interactionSource,
            colors = textFieldColors,
        )

        // Uses the error string when toErrorString returns one, otherwise a counter. For example,
        // "abc" gives "3 / 20". The 20 is only displayed: nothing in onValueChange stops longer
        // input.
        Text(
            modifier = Modifier
                .padding(end = 45.dp)
                .align(Alignment.End),
            text = validationResult.toErrorString(LocalContext.current) ?: "${textFieldValue.value.text.length} / 20",
            color = textFieldColors.labelColor(true, hasError, interactionSource).value,
            textAlign = TextAlign.End,
            style = EloTheme.typography.caption,
        )
    }
}

/**
 * Password input that works like ActorName, but with a show/hide toggle, a fixed hint and
 * ImeAction.Done by default.
 */
@Composable
fun ActorPassword(
    password: String,
    validationResult: ValidationResult,
    onPasswordChanged: (String) -> Unit,
    modifier: Modifier = Modifier,
    onFocusChanged: (FocusState) -> Unit = { _ -> },
    onPreviewKeyEvent: (KeyEvent) -> Boolean = { false },
    keyboardOptions: KeyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
    keyboardActions: KeyboardActions = KeyboardActions(),
) {
    val textFieldValue = remember { mutableStateOf(TextFieldValue(password)) }
    // Local to this composable and starts hidden. Toggling it changes only the display, never the
    // text sent to onPasswordChanged.
    val isPasswordVisible = remember { mutableStateOf(false) }
    val visualTransformation = PasswordVisualTransformation()
    val textFieldColors = EloTheme.textFieldColors()
    val hasError =
        validationResult != ValidationResult.Ok && validationResult != ValidationResult.WaitingForInput
    val interactionSource = remember { MutableInteractionSource() }

    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // While the password is hidden, the trailing icon shows the "show" drawable and the mask
        // is applied; while visible, it shows "hide" and VisualTransformation.None. The toggle has
        // its own interaction source and no indication, so tapping it draws no ripple and does not
        // touch the field's interaction state.
        TextField(
            value = textFieldValue.value,
            onValueChange = {
                textFieldValue.value = it
                onPasswordChanged(it.text)
            },
            modifier = Modifier
                .padding(horizontal = 45.dp)
                .fillMaxWidth()
                .width(IntrinsicSize.Max)
                .onFocusChanged(onFocusChanged)
                .onPreviewKeyEvent(onPreviewKeyEvent),
            textStyle = EloTheme.typography.body1,
            label = { Text(stringResource(R.string.settings_edit_password_hint), color = EloTheme.colors.neutralDarkColor) },
            trailingIcon = {
                Icon(
                    painter = if (!isPasswordVisible.value) painterResource(AssetsR.drawable.icon_show) else painterResource(AssetsR.drawable.icon_hide),
                    contentDescription = null,
                    modifier = Modifier.clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                        onClick = { isPasswordVisible.value = !isPasswordVisible.value }
                    ),
                    tint = EloTheme.colors.neutralDarkColor
                )
            },
            isError = hasError,
            visualTransformation = if (isPasswordVisible.value) VisualTransformation.None else visualTransformation,
            keyboardOptions = keyboardOptions,
            keyboardActions = keyboardActions,
            singleLine = true,
            maxLines = 1,
            interactionSource = interactionSource,
            colors = textFieldColors,
        )

        // The counter counts the real characters even while they are masked.
        Text(
            modifier = Modifier
                .padding(end = 45.dp)
                .align(Alignment.End),
            text = validationResult.toErrorString(LocalContext.current) ?: "${textFieldValue.value.text.length} / 20",
            color = textFieldColors.labelColor(true, hasError, interactionSource).value,
            textAlign = TextAlign.End,
            style = EloTheme.typography.caption,
        )
    }
}

/**
 * Email input with an explanatory text above it, optional automatic focus, a clear button while
 * focused, and a warning button while unfocused if the saved address has delivery or verification
 * problems.
 */
@Composable
fun ActorEmail(
    emailChanged: Boolean,
    email: String,
    currentMailAddress: MailAddress,
    validationResult: ValidationResult,
    withInitialFocus: Boolean,
    onEvent: (AccountEditEvent) -> Unit,
    modifier: Modifier = Modifier,
    onFocusChanged: (FocusState) -> Unit = { _ -> },
) {
    val textFieldValue = remember { mutableStateOf(TextFieldValue(email)) }
    val textFieldColor = EloTheme.textFieldColors()
    // Unlike the name and password fields, only Ok counts as no error here, so WaitingForInput
    // also gets the error style.
    val hasError = validationResult != ValidationResult.Ok
    val interactionSource = remember { MutableInteractionSource() }
    // Kept in sync through onFocusChanged below. Because the clear button needs focus and the
    // warning button needs no focus, at most one of them is shown at a time.
    val hasFocus = remember { mutableStateOf(false) }

    // The lambda given here sends ResendVerificationMail. The holder it returns is set to a
    // variant by the warning button below.
    val emailNotVerified = rememberEmailNotVerified {
        onEvent(AccountEditEvent.ResendVerificationMail)
    }

    val focusRequester = remember { FocusRequester() }
    val keyboard = LocalSoftwareKeyboardController.current
    // Runs only while withInitialFocus is true, and it is keyed on that flag so it does not
    // restart on every recomposition. If the flag turns false before the delay ends, the effect
    // leaves composition and its coroutine is cancelled.
    if (withInitialFocus) {
        LaunchedEffect(key1 = withInitialFocus) {
            // Give the screen time to settle before focusing and opening the keyboard
            delay(300.milliseconds)
            // Works because the same focusRequester is attached to the TextField's modifier below.
            // The keyboard controller can be null, so show() is called with a safe call.
            focusRequester.requestFocus()
            keyboard?.show()
        }
    }

    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = stringResource(R.string.account_edit_mail_hint),
            modifier = Modifier.padding(horizontal = 30.dp),
            color = EloTheme.colors.contentColor,
            style = EloTheme.typography.body2,
        )
        TextField(
            value = textFieldValue.value,
            onValueChange = {
                textFieldValue.value = it
                onEvent(AccountEditEvent.EmailChanged(it.text))
            },
            modifier = Modifier
                .padding(top = 12.dp)
                .padding(horizontal = 45.dp)
                .fillMaxWidth()
                .focusRequester(focusRequester)
                .onFocusChanged {
                    // The caller's callback runs first, then the local focus flag is updated for
                    // the trailing icons.
                    onFocusChanged(it)
                    hasFocus.value = it.hasFocus
                },
            textStyle = EloTheme.typography.body1,
            label = { Text(stringResource(FoundationR.string.text_input_hint_email), color = EloTheme.colors.neutralDarkColor) },
            trailingIcon = {
                if (hasFocus.value && textFieldValue.value.text.isNotEmpty()) {
                    // Clearing resets the local text and sends EmailChanged(""), so the caller's
                    // validation and emailChanged see the empty value.
                    IconButton(onClick = {
                        textFieldValue.value = TextFieldValue("")
                        onEvent(AccountEditEvent.EmailChanged(""))
                    }) {
                        Icon(
                            painter = painterResource(AssetsR.drawable.icon_close),
                            contentDescription = null,
                            tint = EloTheme.colors.neutralDarkColor
                        )
                    }
                }
                if (!hasFocus.value && email.isNotBlank() && !emailChanged && (!currentMailAddress.verified || currentMailAddress.hardBounce || currentMailAddress.softBounce)) {
                    // The warning needs the field to be unfocused, the email parameter (not the
                    // typed text) to be non-blank, emailChanged to be false, and the saved address
                    // to be unverified or bounced. An address edited on this screen therefore
                    // shows no warning.
                    IconButton(
                        onClick = {
                            emailNotVerified.value = when {
                                // A hard bounce takes priority over a soft bounce, which takes
                                // priority over not verified. For example, verified with
                                // softBounce true gives SoftBounce, and both bounce flags true
                                // give HardBounce.
                                currentMailAddress.hardBounce -> EmailNotVerifiedVariant.HardBounce
                                currentMailAddress.softBounce -> EmailNotVerifiedVariant.SoftBounce
                                else -> EmailNotVerifiedVariant.NotVerified
                            }
                        }
                    ) {
                        Icon(
                            painter = painterResource(AssetsR.drawable.icon_warning),
                            contentDescription = null,
                            tint = EloTheme.colors.neutralDarkColor
                        )
                    }
                }
            },
            isError = hasError,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
            singleLine = true,
            maxLines = 1,
            interactionSource = interactionSource,
            colors = textFieldColor,
        )

        // Empty unless toErrorString returns text. The invalid-email string resource is passed to
        // it as an extra argument, and the color comes from the same error flag and interaction
        // source as the field.
        Text(
            modifier = Modifier
                .padding(end = 45.dp)
                .align(Alignment.End),
            text = validationResult.toErrorString(LocalContext.current, FoundationR.string.text_input_validation_invalid_email) ?: "",
            color = textFieldColor.labelColor(true, hasError, interactionSource).value,
            textAlign = TextAlign.End,
            style = EloTheme.typography.caption,
        )
    }
}
