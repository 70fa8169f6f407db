/*
 * Compose building blocks for an account edit screen: an avatar with a picture-options dialog, and
 * username, password and email text fields. Each text field keeps its own TextFieldValue state. It
 * reports every edit upward, either through a plain callback or as an AccountEditEvent. The caller
 * passes a ValidationResult back in, which decides the error styling and the caption under the
 * field. The email field adds optional initial focus, a clear button shown while focused, and a
 * warning icon that opens a not-verified dialog.
 */
package com.obledex.app.feature.settings.ui.accountedit.ui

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
import com.obledex.app.core.components.textinput.TextInputValidator
import com.obledex.app.core.components.textinput.toErrorString
import com.obledex.app.feature.settings.R
import com.obledex.app.feature.settings.domain.model.MailAddress
import com.obledex.app.feature.settings.ui.accountedit.bloc.AccountEditEvent
import com.obledex.app.ui.assets.R as AssetsR
import com.obledex.app.ui.foundation.R as FoundationR
import java.io.File
import kotlinx.coroutines.delay
import kotlin.time.Duration.Companion.milliseconds

@Composable
fun ActorAvatar(
    actorUser: User,
    imageFile: File?,
    defaultAvatarUrl: String?,
    onEvent: (AccountEditEvent) -> Unit,
    modifier: Modifier = Modifier
) {
    // A picked image file is only shown while no default avatar is selected
    val showProfilePicture =
        imageFile?.absolutePath
            ?.takeIf { defaultAvatarUrl == null }
            ?.let { "file://$it" }
            ?: defaultAvatarUrl

    // The flag is true only when the stored avatar is not a default one and no default avatar has
    // been chosen in this session. The returned state opens the dialog when set to true, and every
    // option the user picks is forwarded as an EditProfilePicture event.
    val dialogState =
        showPictureOptions(
            !DefaultAvatarUrls.isDefaultAvatarUrl(actorUser.avatarURL) && defaultAvatarUrl == null
        ) { pictureOption ->
            onEvent(AccountEditEvent.EditProfilePicture(pictureOption))
        }

    Column(modifier = modifier, horizontalAlignment = Alignment.CenterHorizontally) {
        // A tap sets the dialog state to true, which is the only place this composable opens the
        // options.
        Avatar(
            url = showProfilePicture ?: actorUser.avatarURL,
            modifier =
            Modifier
                .size(90.dp)
                .clickable { dialogState.value = true }
        )

        // Caption rendered as the label, a colon, then the nickname prefixed with "@".
        Text(
            text =
            "${stringResource(FoundationR.string.elo_id_label)}: @${actorUser.nickname}",
            color = EloTheme.colors.neutralDarkColor,
            style =
            EloTheme.typography.caption.copy(
                fontStyle = FontStyle.Italic
            )
        )
    }
}

/**
 * Single-line username field with a clear icon and a caption below that shows either the
 * validation error or a character counter. Because the text state is remembered without a key, a
 * later change to the username argument does not replace what the field shows.
 */
@Composable
fun ActorName(
    username: String,
    validationResult: TextInputValidator.ValidationResult,
    onUsernameChanged: (String) -> Unit,
    modifier: Modifier = Modifier,
    onFocusChanged: (focusState: FocusState) -> Unit = {},
    onPreviewKeyEvent: (KeyEvent) -> Boolean = { false },
    keyboardOptions: KeyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
    keyboardActions: KeyboardActions = KeyboardActions(),
    hint: String = stringResource(R.string.settings_edit_username_label)
) {
    // Local text state, seeded once from the initial value
    val textFieldValueState =
        remember { mutableStateOf(TextFieldValue(username)) }

    // These colors are reused below for the caption, so the caption and the field share one color
    // scheme.
    val textFieldColor = EloTheme.textFieldColors()
    // Both Ok and WaitingForInput count as no error; every other result turns the field and
    // caption into the error style.
    val isErrorState =
        !(
            validationResult ==
                TextInputValidator.ValidationResult.Ok ||
                validationResult == TextInputValidator.ValidationResult.WaitingForInput
            )

    // The same source is handed to the TextField and to labelColor, so the caption color tracks
    // the field's focus and press state.
    val interactionSource =
        remember {
            MutableInteractionSource()
        }

    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // onValueChange first stores the full value, including selection, so the field shows the
        // edit, then passes only the text up.
        TextField(
            value = textFieldValueState.value,
            onValueChange = {
                textFieldValueState.value = it

                onUsernameChanged(it.text)
            },
            modifier =
            Modifier
                .padding(horizontal = 45.dp)
                .fillMaxWidth()
                .onFocusChanged(onFocusChanged)
                .onPreviewKeyEvent(onPreviewKeyEvent),
            textStyle = EloTheme.typography.body1,
            label = {
                Text(
                    text = hint,
                    color = EloTheme.colors.neutralDarkColor
                )
            },
            trailingIcon = {
                if (textFieldValueState.value.text.isNotEmpty()) {
                    // The clear icon is present only while the text is non-empty.
                    Icon(
                        painter =
                        painterResource(id = AssetsR.drawable.icon_close),
                        contentDescription = null,
                        modifier =
                        Modifier.clickable {
                            // A programmatic reset does not go through onValueChange, so the
                            // parent must be told separately on the next line.
                            textFieldValueState.value = TextFieldValue()

                            // Keeps the parent's username in step with the now empty field.
                            onUsernameChanged("")
                        },
                        tint = EloTheme.colors.neutralDarkColor
                    )
                }
            },
            isError = isErrorState,
            keyboardOptions = keyboardOptions,
            keyboardActions = keyboardActions,
            singleLine = true,
            maxLines = 1,
            interactionSource = interactionSource,
            colors = textFieldColor
        )

        // enabled is fixed to true. The result is a State, read through .value in the caption.
        val labelColor =
            textFieldColor.labelColor(
                true,
                isErrorState,
                interactionSource
            )

        // show character counter
        Text(
            text =
            validationResult.toErrorString(LocalContext.current)
                ?: "${textFieldValueState.value.text.length} / 20",
            modifier =
            Modifier
                .padding(end = 45.dp)
                .align(Alignment.End),
            color = labelColor.value,
            style = EloTheme.typography.caption,
            textAlign = TextAlign.End
        )
    }
}

/**
 * Single-line password field, masked by default, with a show/hide toggle and the same
 * error-or-counter caption as the username field. Its text state is likewise seeded once and does
 * not follow later changes to the password argument.
 */
@Composable
fun ActorPassword(
    password: String,
    validationResult: TextInputValidator.ValidationResult,
    onPasswordChanged: (String) -> Unit,
    modifier: Modifier = Modifier,
    onFocusChanged: (focusState: FocusState) -> Unit = {},
    onPreviewKeyEvent: (KeyEvent) -> Boolean = { false },
    keyboardOptions: KeyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
    keyboardActions: KeyboardActions = KeyboardActions()
) {
    // Local text state, seeded once from the initial value
    val textFieldValueState =
        remember { mutableStateOf(TextFieldValue(password)) }

    // Starts hidden, so the first frame always masks the input.
    val isPasswordVisibleState = remember { mutableStateOf(false) }
    // Applied only while the password is hidden; see the visualTransformation argument below.
    val visualTransformation = PasswordVisualTransformation()

    // These colors are reused for the caption below.
    val textFieldColor = EloTheme.textFieldColors()
    // Same rule as the username field: only results other than Ok and WaitingForInput are errors.
    val isErrorState =
        !(
            validationResult ==
                TextInputValidator.ValidationResult.Ok ||
                validationResult == TextInputValidator.ValidationResult.WaitingForInput
            )

    // Shared between the field and the caption color, as in the username field.
    val interactionSource =
        remember {
            MutableInteractionSource()
        }

    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Edits update local state first, then the raw text goes to onPasswordChanged.
        TextField(
            value = textFieldValueState.value,
            onValueChange = {
                textFieldValueState.value = it

                onPasswordChanged(it.text)
            },
            modifier =
            Modifier
                .padding(horizontal = 45.dp)
                .fillMaxWidth()
                .width(IntrinsicSize.Max)
                .onFocusChanged(onFocusChanged)
                .onPreviewKeyEvent(onPreviewKeyEvent),
            textStyle = EloTheme.typography.body1,
            label = {
                Text(
                    text = stringResource(id = R.string.settings_edit_password_hint)
                )
            },
            trailingIcon = {
                Icon(
                    painter =
                    if (!isPasswordVisibleState.value) {
                        // The show icon appears while the password is masked.
                        painterResource(
                            id = AssetsR.drawable.icon_show
                        )
                    } else {
                        // The hide icon appears while the password is in plain text.
                        painterResource(
                            id = AssetsR.drawable.icon_hide
                        )
                    },
                    contentDescription = null,
                    modifier =
                    Modifier.clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null
                    ) {
                        // The toggle has its own interaction source and no indication, so tapping
                        // it shows no ripple and does not feed presses into the field's
                        // interaction source.
                        isPasswordVisibleState.value =
                            !isPasswordVisibleState.value
                    },
                    tint = EloTheme.colors.neutralDarkColor
                )
            },
            isError = isErrorState,
            visualTransformation =
            if (!isPasswordVisibleState.value) {
                // Masked while not visible.
                visualTransformation
            } else {
                // Plain text once the user has toggled visibility on.
                VisualTransformation.None
            },
            keyboardOptions = keyboardOptions,
            keyboardActions = keyboardActions,
            singleLine = true,
            maxLines = 1,
            interactionSource = interactionSource,
            colors = textFieldColor
        )

        // The caption color follows error state and focus through the shared interaction source.
        val labelColor =
            textFieldColor.labelColor(
                true,
                isErrorState,
                interactionSource
            )

        // Shows the error text when toErrorString returns one, otherwise a counter. For example,
        // the typed password abcdefgh gives 8 / 20.
        Text(
            text =
            validationResult.toErrorString(LocalContext.current)
                ?: "${textFieldValueState.value.text.length} / 20",
            modifier =
            Modifier
                .padding(end = 45.dp)
                .align(Alignment.End),
            color = labelColor.value,
            style = EloTheme.typography.caption,
            textAlign = TextAlign.End
        )
    }
}

/**
 * Email field with a hint paragraph above it and a caption below that shows only validation
 * errors. Every edit is sent as an EmailChanged event. When withInitialFocus is true, it focuses
 * itself and raises the keyboard once.
 */
@Composable
fun ActorEmail(
    emailChanged: Boolean,
    email: String,
    currentMailAddress: MailAddress,
    validationResult: TextInputValidator.ValidationResult,
    withInitialFocus: Boolean,
    onEvent: (AccountEditEvent) -> Unit,
    modifier: Modifier = Modifier,
    onFocusChanged: (focusState: FocusState) -> Unit = {},
) {
    // Local text state, seeded once from the initial value
    val textFieldValueState =
        remember { mutableStateOf(TextFieldValue(email)) }

    // These colors are reused below for the caption.
    val textFieldColor = EloTheme.textFieldColors()
    // Unlike the name and password fields, only Ok clears the error style here, so WaitingForInput
    // is also drawn as an error.
    val isErrorState =
        validationResult !=
            TextInputValidator.ValidationResult.Ok

    val interactionSource =
        remember {
            MutableInteractionSource()
        }

    // Mirrors the field's focus and decides which trailing icon is shown: the clear button while
    // focused, the warning while not.
    val isFocusedState = remember { mutableStateOf(false) }
    // The dialog shows the variant that is assigned to this state when the warning icon is tapped.
    // Its resend action is forwarded as ResendVerificationMail.
    val mailNotVerifiedDialogVariantState =
        rememberEmailNotVerified(onResend = {
            onEvent(AccountEditEvent.ResendVerificationMail)
        })

    // Attached to the TextField through focusRequester below, so requestFocus targets this field.
    val focusRequester = remember { FocusRequester() }
    // Holds the software keyboard controller, which may be null, hence the safe call when showing
    // it.
    val context = LocalSoftwareKeyboardController.current
    // The effect is keyed on withInitialFocus, so it runs once per composition entry while the
    // flag is true. It waits 300 ms, then requests focus and shows the keyboard.
    if (withInitialFocus) {
        LaunchedEffect(withInitialFocus) {
            delay(300.milliseconds)
            focusRequester.requestFocus()
            context?.show()
        }
    }

    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = stringResource(R.string.account_edit_mail_hint),
            modifier = Modifier.padding(horizontal = 30.dp),
            color = EloTheme.colors.contentColor,
            style = EloTheme.typography.body2
        )

        // Local state is updated before the event, so the field shows each keystroke while the
        // bloc receives the text.
        TextField(
            value = textFieldValueState.value,
            onValueChange = {
                textFieldValueState.value = it

                onEvent(AccountEditEvent.EmailChanged(it.text))
            },
            modifier =
            Modifier
                .padding(top = 12.dp)
                .padding(horizontal = 45.dp)
                .fillMaxWidth()
                .focusRequester(focusRequester)
                .onFocusChanged {
                    // The caller's focus callback runs first, then the local focus flag is
                    // updated.
                    onFocusChanged(it)

                    // hasFocus is used, so focus on a child of this node also counts as focused.
                    isFocusedState.value = it.hasFocus
                },
            textStyle = EloTheme.typography.body1,
            label = {
                Text(
                    text = stringResource(id = FoundationR.string.text_input_hint_email)
                )
            },
            trailingIcon = {
                // Display clear icon only when focused
                if (isFocusedState.value &&
                    textFieldValueState.value.text.isNotEmpty()
                ) {
                    // Clearing resets the text and selection and sends an empty EmailChanged
                    // event, because a programmatic reset does not trigger onValueChange.
                    IconButton(onClick = {
                        textFieldValueState.value = TextFieldValue()

                        onEvent(AccountEditEvent.EmailChanged(""))
                    }, content = {
                        Icon(
                            painter =
                            painterResource(
                                id =
                                AssetsR.drawable.icon_close
                            ),
                            contentDescription = null,
                            tint = EloTheme.colors.neutralDarkColor
                        )
                    })
                }

                // Display warning only when not focused, not blank, not changed and unverified or bounced
                if (!isFocusedState.value &&
                    email.isNotBlank() &&
                    !emailChanged &&
                    (
                        !currentMailAddress.verified ||
                            currentMailAddress.hardBounce ||
                            currentMailAddress.softBounce
                        )
                ) {
                    // The dialog variant is chosen by precedence: hard bounce, then soft bounce,
                    // then not verified. For example, an address that is unverified and
                    // hard-bounced opens HardBounce.
                    IconButton(onClick = {
                        mailNotVerifiedDialogVariantState.value =
                            when {
                                currentMailAddress.hardBounce ->
                                    EmailNotVerifiedVariant.HardBounce

                                currentMailAddress.softBounce ->
                                    EmailNotVerifiedVariant.SoftBounce

                                else ->
                                    EmailNotVerifiedVariant.NotVerified
                            }
                    }, content = {
                        Icon(
                            painter =
                            painterResource(
                                id =
                                AssetsR.drawable.icon_warning
                            ),
                            contentDescription = null,
                            tint =
                            when {
                                // Any address with softBounce set gets warningColor2, even if
                                // hardBounce is also set. For example, an address with both flags
                                // shows a warningColor2 icon but opens the HardBounce dialog.
                                currentMailAddress.softBounce -> {
                                    EloTheme.colors.warningColor2
                                }

                                else -> {
                                    // Used for hard bounces and for addresses that are unverified
                                    // without a soft bounce.
                                    EloTheme.colors.warningColor
                                }
                            }
                        )
                    })
                }
            },
            isError = isErrorState,
            keyboardOptions =
            KeyboardOptions(keyboardType = KeyboardType.Email),
            singleLine = true,
            maxLines = 1,
            interactionSource = interactionSource,
            colors = textFieldColor
        )

        // The caption color comes from the same field colors and interaction source as the field.
        val labelColor =
            textFieldColor.labelColor(
                true,
                isErrorState,
                interactionSource
            )

        // There is no counter here: the caption shows an error string, using the email-specific
        // invalid message, or stays empty.
        Text(
            text =
            validationResult.toErrorString(
                context = LocalContext.current,
                invalidStringId =
                FoundationR.string.text_input_validation_invalid_email
            ) ?: "",
            modifier =
            Modifier
                .padding(end = 45.dp)
                .align(Alignment.End),
            color = labelColor.value,
            style = EloTheme.typography.caption,
            textAlign = TextAlign.End
        )
    }
}
