/*
 * Renders a sign-in screen with nickname and password fields, a login button and a forgot-password
 * link, and shows a dialog when login fails. SigninCredentials resolves a
 * SigninCredentialsViewModel, collects it as state to fill the fields and the button, and sends
 * every user input to the view model's add as a SigninCredentialsAction. Notifications coming from
 * the view model go to Notification, which reacts only to LoginFailed: it maps the error code to a
 * message and calls onCleared when the dialog is dismissed. Focus, Tab, Enter and keyboard actions
 * are wired so that a keyboard-only user moves from nickname to password and then submits.
 */
package com.obledex.app.feature.signup.ui.signincredentials

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imeNestedScroll
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.EloButton
import com.obledex.app.compose.ui.EloIconButton
import com.obledex.app.compose.ui.EloTextButton
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.Notifications
import com.obledex.app.compose.ui.Toolbar
import com.obledex.app.compose.ui.dialog.DialogContent
import com.obledex.app.compose.ui.dialog.EloDialog
import com.obledex.app.compose.ui.navigation.LocalViewModel
import com.obledex.app.core.application.EloBuildConfig
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationViewModel
import com.obledex.app.core.session.api.AuthenticationException
import com.obledex.app.feature.settings.ui.accountedit.ui.ActorName
import com.obledex.app.feature.settings.ui.accountedit.ui.ActorPassword
import com.obledex.app.feature.signup.R

import kotlin.time.Duration.Companion.milliseconds

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.koin.compose.koinInject
import org.koin.core.context.GlobalContext

/**
 * Builds the whole sign-in screen from the view model's current state, and turns every click, text
 * change and key press into an action dispatched through the view model's add.
 */
@Composable
fun SigninCredentials() {
    // Resolve the screen's view model, falling back to the current back stack entry
    val navigation = GlobalContext.get().get<EloNavigation>()
    val screenViewModel = LocalViewModel.current
    // The array is empty, so getViewModel below receives no extra constructor arguments.
    val parameters = emptyArray<Any>()
    val viewModel = remember(parameters) {
        val resolved = screenViewModel
            ?: navigation.navigatorController.state.value.currentScreen?.viewModel
        // Fails with IllegalArgumentException, naming the current screen, when neither the
        // composition local nor the current back stack screen supplies a view model.
        requireNotNull(resolved) {
            "no view model associated with screen ${navigation.navigatorController.state.value.currentScreen?.name}"
        }
        // A screen-level view model that already has the right type is used as is. Otherwise it
        // must be a NavigationViewModel, and the cast throws if it is not. That view model is then
        // asked for a child of the sign-in type.
        if (resolved is SigninCredentialsViewModel) {
            resolved
        } else {
            (resolved as NavigationViewModel).getViewModel(SigninCredentialsViewModel::class, *parameters)
        }
    }
    // The view model is collected as a flow, seeded with currentState so the first frame already
    // shows real values instead of waiting for an emission.
    val currentState = viewModel.collectAsState(viewModel.currentState).value
    // Remembered per view model, so all the lambdas below share one function reference that
    // forwards actions to add.
    val event = remember(viewModel) { viewModel::add }

    // Each pending notification is passed to Notification together with the callback that removes
    // it from the view model.
    Notifications(viewModel.notifications) { notification, onCleared ->
        Notification(notification, onCleared)
    }

    val typography = EloTheme.typography
    val colorScheme = EloTheme.colors

    // Shared with the focus handlers below, which scroll to the focused field by its item index.
    val lazyListState = rememberLazyListState()
    // Tied to this composition, so a scroll launched from a focus change is cancelled if the
    // screen leaves.
    val coroutineScope = rememberCoroutineScope()
    val keyboardController = LocalSoftwareKeyboardController.current
    val focusManager = LocalFocusManager.current

    Column(
        modifier = Modifier.fillMaxWidth(),
    ) {
        Toolbar(
            leading = {
                EloIconButton(
                    painter = painterResource(com.obledex.app.ui.assets.R.drawable.icon_arrow_back),
                    tint = Color.Unspecified,
                    onClick = { event(SigninCredentialsAction.BackClicked) }
                )
            }
        )
        // imePadding keeps the items above the on-screen keyboard by padding the list with the
        // keyboard's height.
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .imePadding()
                .imeNestedScroll(),
            state = lazyListState,
        ) {
            // The item order fixes the indices that animateScrollToItem uses: header 0, nickname
            // 1, password 2, buttons 3.
            item(
                key = "header"
            ) {
                Text(
                    text = stringResource(R.string.signin_credentials_headline),
                    modifier = Modifier
                        .padding(start = 20.dp, top = 40.dp, end = 20.dp)
                        .fillMaxWidth(),
                    color = colorScheme.contentColor,
                    textAlign = TextAlign.Center,
                    style = typography.subtitle1,
                )
                Text(
                    text = stringResource(R.string.signin_credentials_subline),
                    modifier = Modifier
                        .padding(start = 20.dp, end = 20.dp)
                        .fillMaxWidth(),
                    color = colorScheme.neutralDarkColor,
                    textAlign = TextAlign.Center,
                    style = typography.caption,
                )
            }
            item(
                key = "nickname",
            ) {
                Box(
                    modifier = Modifier.fillMaxWidth()
                ) {
                    ActorName(
                        username = currentState.nickname,
                        hint = stringResource(com.obledex.app.ui.foundation.R.string.elo_id_label),
                        validationResult = currentState.nicknameValidation,
                        onUsernameChanged = { event(SigninCredentialsAction.UsernameInput(it)) },
                        modifier = Modifier
                            .align(Alignment.Center)
                            .padding(top = 30.dp)
                            .widthIn(max = 360.dp)
                            .fillMaxWidth(),
                        onFocusChanged = {
                            if (it.hasFocus) {
                                // Waits 500 ms so the keyboard can open and imePadding can shrink
                                // the list before the nickname item (index 1) is scrolled to the
                                // top.
                                coroutineScope.launch {
                                    delay(500.milliseconds)
                                    lazyListState.animateScrollToItem(1)
                                }
                            }
                        },
                        onPreviewKeyEvent = {
                            if (it.key == Key.Tab) {
                                // Tab is consumed on both key down and key up, but focus moves
                                // only on KeyDown, so one press advances exactly one field and no
                                // tab character reaches the text field.
                                if (it.type == KeyEventType.KeyDown) focusManager.moveFocus(FocusDirection.Down)
                                true
                            } else {
                                false
                            }
                        },
                        keyboardActions = KeyboardActions(
                            onNext = {
                                focusManager.moveFocus(FocusDirection.Down)
                            }
                        ),
                    )
                }
            }
            item(
                key = "password",
            ) {
                Box(
                    modifier = Modifier.fillMaxWidth()
                ) {
                    ActorPassword(
                        password = currentState.password,
                        validationResult = currentState.passwordValidation,
                        onPasswordChanged = { event(SigninCredentialsAction.PasswordInput(it)) },
                        modifier = Modifier
                            .align(Alignment.Center)
                            .padding(top = 15.dp)
                            .widthIn(max = 360.dp)
                            .fillMaxWidth(),
                        onFocusChanged = {
                            if (it.hasFocus) {
                                // Same delayed scroll as the nickname field, this time bringing
                                // the password item (index 2) to the top.
                                coroutineScope.launch {
                                    delay(500.milliseconds)
                                    lazyListState.animateScrollToItem(2)
                                }
                            }
                        },
                        onPreviewKeyEvent = {
                            if (it.key == Key.Enter) {
                                // Submits on KeyUp, so one press logs in once. It submits only
                                // while the login button is enabled. Enter is consumed either way,
                                // so it never reaches the password field as input.
                                if (currentState.buttonEnabled && it.type == KeyEventType.KeyUp) {
                                    event(SigninCredentialsAction.LoginClicked)
                                    keyboardController?.hide()
                                }
                                true
                            } else {
                                false
                            }
                        },
                        keyboardActions = KeyboardActions(
                            onDone = {
                                if (currentState.buttonEnabled) {
                                    // The keyboard's Done action follows the same rule as Enter:
                                    // it dispatches a login and hides the keyboard only while the
                                    // button is enabled.
                                    event(SigninCredentialsAction.LoginClicked)
                                    keyboardController?.hide()
                                }
                            }
                        ),
                    )
                }
            }
            item(
                key = "buttons",
            ) {
                Column(
                    modifier = Modifier
                        .padding(top = 20.dp)
                        .fillMaxWidth(),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // The button is enabled by buttonEnabled and shows a spinner while isLoading
                    // is true. Its click dispatches LoginClicked first and then hides the
                    // keyboard.
                    EloButton(
                        text = stringResource(R.string.signin_credentials_login_button_label),
                        onClick = {
                            event(SigninCredentialsAction.LoginClicked)
                            keyboardController?.hide()
                        },
                        modifier = Modifier
                            .defaultMinSize(minWidth = 200.dp),
                        enabled = currentState.buttonEnabled,
                        spinning = currentState.isLoading
                    )
                    // Only dispatches ForgotPasswordClicked; what happens next is decided by the
                    // view model.
                    EloTextButton(
                        onClick = { event(SigninCredentialsAction.ForgotPasswordClicked) },
                        text = stringResource(R.string.signin_credentials_forgot_password),
                        modifier = Modifier.padding(top = 12.dp),
                        color = colorScheme.secondaryColor,
                    )
                }
            }
        }
    }
}

/**
 * Shows a login-failure dialog for a LoginFailed notification. Any other action draws nothing, and
 * onCleared is not called for it here.
 */
@Composable
internal fun Notification(
    notification: SigninCredentialsAction,
    onCleared: () -> Unit,
) {
    val context = LocalContext.current
    if (notification is SigninCredentialsAction.LoginFailed) {
        val buildConfig = koinInject<EloBuildConfig>()
        // The code is null when the error is not an AuthenticationException, and a null code falls
        // through to the else branch below.
        val code = (notification.error as? AuthenticationException)?.code
        // Two known codes map to localized messages. Any other code, including null, gets the
        // generic unknown-error text.
        val message = when (code) {
            "NicknameExists" ->
                context.getString(com.obledex.app.ui.foundation.R.string.authentication_error_nickname_exists)
            "AuthenticationError" ->
                context.getString(com.obledex.app.ui.foundation.R.string.authentication_error_authentication_failed)
            else -> {
                // In a non-live build the generic text is followed by the code, the message and
                // the correlationId. For example, a plain exception gives "code: null" and
                // "correlationId: null" lines under the unknown text.
                val unknown: String =
                    context.getString(com.obledex.app.ui.foundation.R.string.authentication_error_unknown)
                // Non-live builds show the error details for debugging
                if (!buildConfig.isLiveApp) {
                    "$unknown\ncode: $code\nmessage: ${notification.error.message}\ncorrelationId: ${(notification.error as? AuthenticationException)?.correlationId}"
                } else {
                    unknown
                }
            }
        }
        // onCleared is both the dialog's dismiss callback and the OK button's action, so either
        // way the notification is removed and the dialog stops being composed.
        EloDialog(onCleared) {
            DialogContent(
                stringResource(R.string.signin_credentials_login_failed),
                message,
                positiveButton = stringResource(com.obledex.app.ui.foundation.R.string.button_label_ok),
                onClick = { onCleared() },
            )
        }
    }
}
