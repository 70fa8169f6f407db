/*
 * Shows a sign-in form and reports every tap and keystroke as a SigninCredentialsAction through
 * onEvent. Every displayed value, including the field contents, the validation results and the
 * button flags, comes back in SigninCredentialsState. Content wraps a toolbar and a lazy list of
 * header, username, password and buttons in the theme and inset providers, so the list can read
 * the keyboard inset. Gaining focus on either field starts a delayed scroll to that field.
 * Notification turns a LoginFailed action into a dialog and reports its dismissal through
 * onCleared.
 */
package com.obledex.app.screens.signincredentials

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.AbstractBlocComposeView
import com.obledex.app.compose.ui.DialogContent
import com.obledex.app.compose.ui.EloButton
import com.obledex.app.compose.ui.EloDialog
import com.obledex.app.compose.ui.EloIconButton
import com.obledex.app.compose.ui.EloTextButton
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.LocalKeyboardInsets
import com.obledex.app.compose.ui.ProvideKeyboardInsets
import com.obledex.app.compose.ui.Toolbar
import com.obledex.app.core.application.EloBuildConfig
import com.obledex.app.core.session.api.AuthenticationException
import com.obledex.app.feature.legacy.R
import com.obledex.app.feature.signup.R as SignupR
import com.obledex.app.ui.assets.R as AssetsR
import com.obledex.app.ui.foundation.R as FoundationR
import com.obledex.app.feature.settings.ui.accountedit.ui.ActorName
import com.obledex.app.feature.settings.ui.accountedit.ui.ActorPassword
import com.google.accompanist.insets.ProvideWindowInsets
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

/**
 * Being a KoinComponent is what lets Notification resolve EloBuildConfig with get().
 */
class SigninCredentialsView(context: Context) :
    AbstractBlocComposeView<SigninCredentialsState, SigninCredentialsAction>(context), KoinComponent {

    /**
     * The view keeps no copy of the typed text, so a keystroke only appears after the resulting
     * action produces a new state.
     */
    @Composable
    override fun Content(state: SigninCredentialsState) = EloTheme {
        ProvideWindowInsets {
            // LocalKeyboardInsets is read inside the LazyColumn below, so it must stay nested
            // within ProvideKeyboardInsets to see the provided value.
            ProvideKeyboardInsets {
                val customTypography = EloTheme.typography
                val customColors = EloTheme.colors
                // The same list state is handed to the LazyColumn and captured by both focus
                // handlers, which scroll it.
                val listState = rememberLazyListState()
                // The scope follows this composition, so a pending delayed scroll is cancelled if
                // the view leaves composition.
                val coroutineScope = rememberCoroutineScope()
                // The controller may be null, which is why each hide call uses a safe call.
                val keyboardController = LocalSoftwareKeyboardController.current
                val focusManager = LocalFocusManager.current

                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Toolbar(
                        leading = {
                            EloIconButton(
                                painter = painterResource(id = AssetsR.drawable.icon_arrow_back),
                                tint = Color.Unspecified,
                                onClick = { onEvent(SigninCredentialsAction.BackClicked) }
                            )
                        }
                    )

                    // The bottom padding follows the keyboard inset, so the last items can still
                    // be scrolled above an open keyboard.
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        state = listState,
                        contentPadding = PaddingValues(
                            bottom = LocalKeyboardInsets.current.topToDp()
                        )
                    ) {
                        // The list order fixes the indices header 0, username 1, password 2 and
                        // buttons 3, which the scroll calls below rely on.
                        item(key = "header") {
                            Text(
                                text = stringResource(SignupR.string.signin_credentials_headline),
                                modifier = Modifier
                                    .padding(start = 20.dp, top = 40.dp, end = 20.dp)
                                    .fillMaxWidth(),
                                color = customColors.contentColor,
                                textAlign = TextAlign.Center,
                                style = customTypography.subtitle1
                            )
                            Text(
                                text = stringResource(SignupR.string.signin_credentials_subline),
                                modifier = Modifier
                                    .padding(start = 20.dp, end = 20.dp)
                                    .fillMaxWidth(),
                                color = customColors.neutralDarkColor,
                                textAlign = TextAlign.Center,
                                style = customTypography.caption
                            )
                        }
                        item(key = "username") {
                            // The field gets the text and its validation from state and sends each
                            // change back as UsernameInput.
                            ActorName(
                                username = state.username,
                                validationResult = state.usernameValidation,
                                onUsernameChanged = { onEvent(SigninCredentialsAction.UsernameInput(it)) },
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(start = 45.dp, top = 30.dp, end = 45.dp),
                                onFocusChanged = {
                                    if (it.hasFocus) {
                                        // Each focus gain launches a new coroutine without
                                        // cancelling earlier ones. Focusing the username and then
                                        // the password within 500 ms lets both scrolls run, and
                                        // the later one ends at index 2.
                                        coroutineScope.launch {
                                            delay(500.milliseconds)
                                            // Index 1 is the username item, so after the 500 ms
                                            // delay the list scrolls to that field.
                                            listState.animateScrollToItem(1)
                                        }
                                    }
                                },
                                keyboardActions = KeyboardActions(
                                    onNext = {
                                        focusManager.moveFocus(androidx.compose.ui.focus.FocusDirection.Down)
                                    }
                                )
                            )
                        }
                        item(key = "password") {
                            ActorPassword(
                                password = state.password,
                                validationResult = state.passwordValidation,
                                onPasswordChanged = { onEvent(SigninCredentialsAction.PasswordInput(it)) },
                                modifier = Modifier
                                    .padding(start = 45.dp, top = 15.dp, end = 45.dp)
                                    .fillMaxWidth(),
                                onFocusChanged = {
                                    if (it.hasFocus) {
                                        coroutineScope.launch {
                                            delay(500.milliseconds)
                                            // Index 2 is the password item, which is the same
                                            // scroll pattern as the username field.
                                            listState.animateScrollToItem(2)
                                        }
                                    }
                                },
                                keyboardActions = KeyboardActions(
                                    onDone = {
                                        if (state.buttonEnabled) {
                                            onEvent(SigninCredentialsAction.LoginClicked)
                                            // The action is sent first and the keyboard is hidden
                                            // second, matching the button's onClick.
                                            keyboardController?.hide()
                                        }
                                    }
                                )
                            )
                        }
                        item(key = "buttons") {
                            Column(
                                modifier = Modifier
                                    .padding(top = 20.dp)
                                    .fillMaxWidth(),
                                horizontalAlignment = Alignment.CenterHorizontally
                            ) {
                                // Forgot password only sends its action and does not depend on
                                // buttonEnabled or isLoading.
                                EloTextButton(
                                    text = stringResource(SignupR.string.signin_credentials_forgot_password),
                                    onClick = { onEvent(SigninCredentialsAction.ForgotPasswordClicked) },
                                    color = customColors.secondaryColor
                                )
                                // Enabled and spinning come from two separate state flags. Whether
                                // the button is disabled while loading is decided by the state,
                                // not here.
                                EloButton(
                                    text = stringResource(SignupR.string.signin_credentials_login_button_label),
                                    modifier = Modifier
                                        .padding(top = 30.dp)
                                        .defaultMinSize(minWidth = 200.dp),
                                    enabled = state.buttonEnabled,
                                    spinning = state.isLoading,
                                    onClick = {
                                        onEvent(SigninCredentialsAction.LoginClicked)
                                        keyboardController?.hide()
                                    }
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Notification gets an action. Only LoginFailed draws anything; every other action renders
     * nothing and does not call onCleared.
     */
    @Composable
    override fun Notification(notification: SigninCredentialsAction, onCleared: () -> Unit) {
        when (notification) {
            is SigninCredentialsAction.LoginFailed -> {
                // EloBuildConfig is looked up through Koin each time this branch composes.
                val buildConfig: EloBuildConfig = get()
                // Code is null whenever the error is not an AuthenticationException, so such
                // errors always take the else branch. For example, an IOException gives code null
                // and the unknown-error text.
                val message = when (val code = (notification.error as? AuthenticationException)?.code) {
                    "NicknameExists" -> context.getString(FoundationR.string.authentication_error_nickname_exists)
                    "AuthenticationError" -> context.getString(FoundationR.string.authentication_error_authentication_failed)
                    else -> {
                        // The generic text comes from the legacy module's resources, while the two
                        // known codes use foundation strings.
                        val unknown = context.getString(R.string.authentication_error_unknown)
                        // Non-live builds show the error details for debugging
                        if (!buildConfig.isLiveApp) {
                            // String concatenation prints null literally, so an error without a
                            // code yields "code: null" and "correlationId: null" in the text.
                            unknown +
                                "\ncode: " + code +
                                "\nmessage: " + notification.error.message +
                                "\ncorrelationId: " + (notification.error as? AuthenticationException)?.correlationId
                        } else {
                            // Live builds show only the generic text, whatever the code or
                            // message.
                            unknown
                        }
                    }
                }
                // Dismissing the dialog and pressing OK both call onCleared, so the notification
                // is cleared either way.
                EloDialog(onDismissRequest = onCleared) {
                    DialogContent(
                        title = stringResource(SignupR.string.signin_credentials_login_failed),
                        message = message,
                        positiveButton = stringResource(FoundationR.string.button_label_ok),
                        onClick = { onCleared() }
                    )
                }
            }

            else -> Unit
        }
    }

}
