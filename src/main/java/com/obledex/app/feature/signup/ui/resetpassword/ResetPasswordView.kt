/*
 * Builds the reset-password screen in Compose: a header, an email field, a link to request a new
 * password another way, and a send button, all backed by a ResetPasswordViewModel. The screen
 * resolves the view model once, collects its state into `ui`, and turns user actions into Event
 * objects passed to the view model's add. Notifications emitted by the view model go through
 * Notification, which shows an inbox or error dialog and calls onCleared to drop that
 * notification. The email field keeps its own TextFieldValue for cursor and selection while
 * reporting plain text upward, and both the keyboard Send action and the button require an Ok
 * validation and non-blank text.
 */
package com.obledex.app.feature.signup.ui.resetpassword

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import com.obledex.app.compose.ui.EloButton
import com.obledex.app.compose.ui.EloTextButton
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.ListHeaderView
import com.obledex.app.compose.ui.Notifications
import com.obledex.app.compose.ui.dialog.EloDialog
import com.obledex.app.compose.ui.dialog.GenericErrorDialog
import com.obledex.app.compose.ui.navigation.LocalViewModel
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationViewModel
import com.obledex.app.core.components.screenswitcher.viewmodel.EloScreens
import com.obledex.app.core.components.textinput.TextInputValidator
import com.obledex.app.core.components.textinput.toErrorString
import com.obledex.app.feature.signup.R
import com.obledex.app.ui.assets.R as AssetsR
import com.obledex.app.ui.foundation.R as FoundationR
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.delay
import org.koin.compose.koinInject
import org.koin.core.context.GlobalContext

@Composable
fun ResetPassword() {
    // Used both as the remember key and as the spread arguments to getViewModel, so getViewModel
    // receives no extra arguments.
    val parameters = emptyArray<Any?>()
    // Resolved from the global Koin context; it supplies the current screen's view model when
    // LocalViewModel provides none.
    val navigation: EloNavigation = GlobalContext.get().get()
    val localViewModel = LocalViewModel.current
    // Uses the locally provided view model, falling back to the one of the current screen
    val viewModel: ResetPasswordViewModel = remember(parameters) {
        val owner = localViewModel ?: navigation.navigatorController.state.value.currentScreen?.viewModel
        // Throws IllegalArgumentException naming the current screen when neither the local
        // provider nor the current screen yields a view model.
        requireNotNull(owner) {
            "no view model associated with screen ${navigation.navigatorController.state.value.currentScreen?.name}"
        }
        // An owner that is already a ResetPasswordViewModel is used as is; any other owner must be
        // a NavigationViewModel, or the cast throws ClassCastException, and its getViewModel
        // result is cast the same way.
        if (owner is ResetPasswordViewModel) {
            owner
        } else {
            (owner as NavigationViewModel).getViewModel(ResetPasswordViewModel::class, *parameters) as ResetPasswordViewModel
        }
    }
    // currentState is the initial value, so the first frame already has a full state before any
    // new emission arrives.
    val ui = viewModel.collectAsState(viewModel.currentState).value
    // Remembering the function reference keyed on viewModel keeps onEvent's identity stable, so
    // the remember blocks keyed on onEvent below keep their lambdas across recompositions.
    val onEvent: (ResetPasswordViewModel.Event) -> Unit = remember(viewModel) { viewModel::add }

    val eloColors = EloTheme.colors

    val screens: EloScreens = koinInject()
    // Each pending notification is rendered with an onCleared callback that removes it once
    // handled.
    Notifications(notifications = viewModel.notifications) { notification, onCleared ->
        Notification(notification, onEvent, onCleared)
    }
    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        ListHeaderView(
            headline = stringResource(R.string.reset_password_title),
            modifier = Modifier.padding(top = 30.dp),
        )
        // The onSend lambda ignores the text it is given; the ResetPassword event carries no
        // address.
        EmailAddress(
            ui.emailAddress,
            ui.emailAddressValidation,
            onEmailAddressChanged = remember(onEvent) {
                { event: String -> onEvent(ResetPasswordViewModel.Event.EmailAddressChanged(event)) }
            },
            onSend = remember(onEvent) { { onEvent(ResetPasswordViewModel.Event.ResetPassword) } }
        )
        // This path goes straight to screens.requestNewPassword and sends no event to the view
        // model.
        EloTextButton(
            onClick = remember(screens) { { screens.requestNewPassword() } },
            text = stringResource(R.string.reset_password_no_email_address),
            color = eloColors.secondaryColor,
            modifier = Modifier.padding(vertical = 12.dp)
        )
        EloButton(
            onClick = remember(onEvent) { { onEvent(ResetPasswordViewModel.Event.ResetPassword) } },
            text = stringResource(R.string.reset_password_button),
            modifier = Modifier.padding(top = 12.dp, bottom = 20.dp),
            enabled = ui.emailAddressValidation == TextInputValidator.ValidationResult.Ok && ui.emailAddress.isNotBlank(),
            spinning = ui.resettingPassword
        )
    }
}

@Composable
private fun Notification(
    event: ResetPasswordViewModel.Event,
    onEvent: (ResetPasswordViewModel.Event) -> Unit,
    onCleared: () -> Unit
) {
    when (event) {
        is ResetPasswordViewModel.Event.EmailSent -> {
            // Clears the notification before sending Close, so the same EmailSent dialog is not
            // composed again.
            val onDismissRequest = remember(onCleared, onEvent) {
                {
                    onCleared()
                    onEvent(ResetPasswordViewModel.Event.Close)
                }
            }
            // Taps outside are ignored; any other dismissal and the close button both run the same
            // clear-then-Close sequence.
            EloDialog(
                onDismissRequest = onDismissRequest,
                properties = DialogProperties(
                    dismissOnClickOutside = false,
                ),
            ) {
                CheckYourInbox(
                    emailAddress = event.emailAddress,
                    onClose = remember(onCleared, onEvent) {
                        {
                            onCleared()
                            onEvent(ResetPasswordViewModel.Event.Close)
                        }
                    }
                )
            }
        }

        is ResetPasswordViewModel.Event.FailedToSendEmail -> {
            // The error dialog only clears the notification and sends no event, so the user stays
            // on the form and can try again.
            GenericErrorDialog(onDismissRequest = remember(onCleared) { { onCleared() } })
        }

        else -> onCleared()
    }
}

@Composable
private fun EmailAddress(
    email: String,
    validationResult: TextInputValidator.ValidationResult,
    modifier: Modifier = Modifier,
    onEmailAddressChanged: (String) -> Unit,
    onSend: (String) -> Unit
) {
    // Remembered without a key, so later changes to the email parameter do not overwrite the
    // field; after the first composition the field owns its value, including cursor and selection.
    var textFieldValue by remember { mutableStateOf(TextFieldValue(email)) }
    val eloColors = EloTheme.textFieldColors()
    // Any result other than Ok marks the field as an error and blocks the keyboard Send action.
    val isError = validationResult != TextInputValidator.ValidationResult.Ok
    val interactionSource = remember { MutableInteractionSource() }
    // Tracked so the clear icon shows only while the field has focus.
    val hasFocus = remember { mutableStateOf(false) }
    val focusRequester = remember { FocusRequester() }
    val keyboardController = LocalSoftwareKeyboardController.current
    // Focus the field and open the keyboard shortly after the screen appears
    LaunchedEffect(Unit) {
        delay(300.milliseconds)
        focusRequester.requestFocus()
        // If no software keyboard controller is available, the field only gains focus.
        keyboardController?.show()
    }
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        modifier = modifier
    ) {
        TextField(
            value = textFieldValue,
            onValueChange = remember(onEmailAddressChanged) {
                { event ->
                    textFieldValue = event
                    // The local value is updated first so the field redraws at once; only the
                    // plain text goes to the caller.
                    onEmailAddressChanged(event.text)
                }
            },
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 12.dp)
                .padding(horizontal = 45.dp)
                .focusRequester(focusRequester)
                .onFocusChanged {
                    hasFocus.value = it.hasFocus
                },
            textStyle = EloTheme.typography.body1,
            label = {
                Text(text = stringResource(FoundationR.string.text_input_hint_email))
            },
            trailingIcon = {
                if (hasFocus.value && textFieldValue.text.isNotEmpty()) {
                    // Clearing resets the local value to an empty TextFieldValue and reports "" so
                    // the caller's state and validation follow.
                    IconButton(
                        onClick = remember(onEmailAddressChanged) {
                            {
                                textFieldValue = TextFieldValue()
                                onEmailAddressChanged("")
                            }
                        }
                    ) {
                        Icon(
                            painter = painterResource(
                                id = AssetsR.drawable.icon_close
                            ),
                            contentDescription = stringResource(
                                id = FoundationR.string.button_label_close
                            )
                        )
                    }
                }
            },
            isError = isError,
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Email,
                imeAction = ImeAction.Send
            ),
            keyboardActions = KeyboardActions(
                onSend = remember<KeyboardActionScope.() -> Unit>(isError, onSend) {
                    {
                        // isError is a remember key, so this check uses the current validation,
                        // and textFieldValue is read through the delegate at send time; for
                        // example, "x" with a non-Ok result sends nothing.
                        if (!isError && textFieldValue.text.isNotBlank()) {
                            onSend(textFieldValue.text)
                        }
                    }
                }
            ),
            singleLine = true,
            maxLines = 1,
            interactionSource = interactionSource,
            colors = eloColors,
        )
        // Taken from the same text field colors, error flag and interaction source, so the caption
        // color follows the field label's color in each focus and error state.
        val labelColor = eloColors.labelColor(
            enabled = true,
            error = isError,
            interactionSource = interactionSource,
        ).value
        // A null error string becomes "", so the caption Text is always composed and is just empty
        // when there is no error.
        val errorText = validationResult.toErrorString(
            LocalContext.current,
            invalidStringId = FoundationR.string.text_input_validation_invalid_email
        ) ?: ""
        Text(
            text = errorText,
            modifier = Modifier
                .padding(end = 45.dp)
                .align(Alignment.End),
            color = labelColor,
            textAlign = TextAlign.End,
            style = EloTheme.typography.caption
        )
    }
}
