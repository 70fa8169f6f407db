/*
 * Renders a sign-up overlay in Compose that lets the user choose a username and sends sign-up or
 * Facebook-login actions through onEvent. Content gets SignupSigninState from the base view and
 * switches between the username form and a panel of login options. The form keeps the typed text,
 * the local validation result and the state's username error in remembered Compose state. Each
 * edit passes through trimUsername and the shared validator, and the result sets the error colour,
 * the caption under the field, and whether Continue or the keyboard Done key may submit.
 */
package com.obledex.app.screens.signupsignin.ui

import android.content.Context
import android.view.ViewGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.CircularProgressIndicator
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.AbstractBlocComposeView
import com.obledex.app.compose.ui.EloButton
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.ProvideKeyboardInsets
import com.obledex.app.core.android.lifecycle.EloActivity
import com.obledex.app.core.android.view.hideSoftInput
import com.obledex.app.core.components.textinput.RegexTextInputValidator
import com.obledex.app.core.components.textinput.TextInputValidator
import com.obledex.app.core.components.textinput.toErrorString
import com.obledex.app.core.session.Credentials
import com.obledex.app.feature.legacy.R
import com.obledex.app.feature.signup.R as SignupR
import com.obledex.app.feature.signup.ui.signupsignin.ui.SignupOption
import com.obledex.app.ui.assets.R as AssetsR
import com.obledex.app.ui.foundation.R as FoundationR
import com.obledex.app.screens.signupsignin.action.SignupSigninAction
import com.obledex.app.screens.signupsignin.model.SignupSigninState
import kotlinx.coroutines.delay
import kotlin.time.Duration.Companion.milliseconds
import org.koin.core.component.get

/**
 * Acts as a Compose view driven by SignupSigninState; user intents leave only as
 * SignupSigninAction values passed to onEvent, and the Facebook option also dismisses this view
 * from the activity's bottom sheet controller.
 */
class SignupSigninOverlayView(context: Context) : AbstractBlocComposeView<SignupSigninState, Any>(context) {
    /**
     * A single validator serves both the field and the caption: minCount decides when live
     * validation starts and maxCount is the denominator of the character counter, so changing
     * these limits changes both.
     */
    private val validator = RegexTextInputValidator(
        pattern = Credentials.USERNAME_REGEXP,
        minCount = 3,
        maxCount = 30,
        blacklist = setOf("elo"),
    )

    init {
        // Fills the parent's width but only takes the height of its content.
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    @Composable
    override fun Content(state: SignupSigninState) {
        EloTheme {
            ProvideKeyboardInsets {
                // Starts as true, so the username form is what shows first; the skip option sets
                // it back to true.
                val showRegistration = remember { mutableStateOf(true) }

                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 15.dp, top = 45.dp, end = 15.dp, bottom = 30.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // The flag is checked before the login state, so while it is true the spinner
                    // and options are not shown, even when a Facebook login is in progress.
                    if (showRegistration.value) {
                        Signup(state)
                    } else if (state.isLoggingInByFacebook) {
                        CircularProgressIndicator(
                            modifier = Modifier
                                .padding(vertical = 24.dp)
                                .size(24.dp)
                                .align(Alignment.CenterHorizontally),
                            color = EloTheme.colors.contentColor,
                            strokeWidth = EloTheme.dimensions.progressIndicatorStrokeWidth,
                        )
                    } else {
                        Text(
                            text = stringResource(SignupR.string.signup_signin_overlay_headline),
                            modifier = Modifier
                                .align(Alignment.CenterHorizontally)
                                .padding(horizontal = 30.dp),
                            color = EloTheme.colors.contentColor,
                            textAlign = TextAlign.Center,
                            style = EloTheme.typography.subtitle1,
                        )

                        // The sheet is dismissed before the action is sent, so the overlay is gone
                        // when the login flow begins.
                        SignupOption(
                            icon = AssetsR.drawable.icon_facebook_filled,
                            iconTint = Color.Unspecified,
                            label = SignupR.string.signup_signin_facebook_login,
                            onClick = {
                                get<EloActivity>().bottomSheetController?.dismiss(this@SignupSigninOverlayView)
                                onEvent(SignupSigninAction.FacebookLoginClicked)
                            },
                            modifier = Modifier.padding(top = 24.dp),
                        )

                        SignupOption(
                            icon = AssetsR.drawable.icon_skip,
                            iconTint = EloTheme.colors.contentColor,
                            label = SignupR.string.signup_signin_skip,
                            onClick = { showRegistration.value = true },
                            modifier = Modifier.padding(top = 24.dp),
                        )
                    }
                }
            }
        }
    }

    @Composable
    private fun ColumnScope.Signup(state: SignupSigninState) {
        // The requester links the delayed focus effect to the TextField inside SignupUsername.
        val focusRequester = remember { FocusRequester() }

        // Focuses the username field shortly after the view is shown
        LaunchedEffect(LocalView.current) {
            delay(250.milliseconds)
            focusRequester.requestFocus()
        }

        // Holds the full TextFieldValue, selection included; the trimmed text is derived from it
        // only when it is counted or submitted.
        val username = remember { mutableStateOf(TextFieldValue()) }
        // Starts as WaitingForInput, so an empty field is neither an error nor submittable.
        val validationResult = remember { mutableStateOf<TextInputValidator.ValidationResult>(TextInputValidator.ValidationResult.WaitingForInput) }
        // Keyed on state.usernameError: a new error from the state replaces the local copy, while
        // typing sets the local copy to null and so hides an old error until the state sends a
        // different one.
        var usernameError = remember(state.usernameError) { mutableStateOf(state.usernameError) }
        // An error shows when there is an error from the state, or when the validator returned
        // anything but Ok or WaitingForInput.
        val isError = usernameError.value != null || (
                validationResult.value != TextInputValidator.ValidationResult.Ok &&
                        validationResult.value != TextInputValidator.ValidationResult.WaitingForInput
                )

        Text(
            text = stringResource(SignupR.string.signup_signin_username_hint),
            modifier = Modifier.padding(horizontal = 32.dp),
            color = EloTheme.colors.contentColor,
            textAlign = TextAlign.Center,
            style = EloTheme.typography.subtitle1,
        )

        SignupUsername(
            validationResult = validationResult,
            username = username,
            usernameError = usernameError,
            isError = isError,
            focusRequester = focusRequester,
        )

        // A state error wins over the validator's message; with neither, the caption becomes a
        // counter of trimmed characters, e.g. "  bob " gives "3 / 30".
        var textFieldErrorText = usernameError.value
            ?: validationResult.value.toErrorString(LocalContext.current)
        if (textFieldErrorText == null) {
            textFieldErrorText = "${username.value.text.trim().length} / ${validator.maxCount}"
        }

        Text(
            text = textFieldErrorText,
            modifier = Modifier
                .fillMaxWidth()
                .padding(end = 45.dp),
            color = if (isError) EloTheme.colors.warningColor2 else EloTheme.colors.neutralDarkColor,
            textAlign = TextAlign.End,
            style = EloTheme.typography.caption,
        )

        // Enabled only when validation is Ok; on click it hides the keyboard, then sends the
        // trimmed name, as the Done key does.
        EloButton(
            text = stringResource(FoundationR.string.button_label_continue),
            onClick = {
                hideSoftInput()
                onEvent(SignupSigninAction.SignupClicked(username.value.text.trim()))
            },
            modifier = Modifier
                .align(Alignment.CenterHorizontally)
                .width(260.dp)
                .padding(top = 24.dp),
            enabled = validationResult.value == TextInputValidator.ValidationResult.Ok,
            spinning = state.isLoading,
        )
    }

    // Removes line breaks from the entered username
    private fun trimUsername(value: TextFieldValue): TextFieldValue {
        // Returns the same instance when there is no newline, so ordinary edits pass through as
        // they are.
        if (!value.text.contains("\n")) {
            return value
        }

        // copy keeps the selection and composition and only drops each '\n', e.g. "ab\ncd" becomes
        // "abcd"; a pasted multi-line name is thus joined into one line.
        return value.copy(text = value.text.filterNot { it == '\n' })
    }

    @Composable
    private fun ColumnScope.SignupUsername(
        validationResult: MutableState<TextInputValidator.ValidationResult>,
        username: MutableState<TextFieldValue>,
        usernameError: MutableState<String?>,
        isError: Boolean,
        focusRequester: FocusRequester,
    ) {
        // Each change clears the error from the state and works out a new validation result before
        // the next recomposition.
        TextField(
            value = username.value,
            onValueChange = {
                val text = trimUsername(it)
                username.value = text
                usernameError.value = null
                validationResult.value = if (
                    validationResult.value == TextInputValidator.ValidationResult.WaitingForInput &&
                    text.text.trim().length < validator.minCount
                ) {
                    TextInputValidator.ValidationResult.WaitingForInput
                } else {
                    // The untrimmed text is validated here, while the counter and submit use the
                    // trimmed text.
                    validator.validate(text.text)
                }
            },
            modifier = Modifier
                .align(Alignment.CenterHorizontally)
                .focusRequester(focusRequester)
                .fillMaxWidth()
                .padding(start = 45.dp, top = 12.dp, end = 45.dp),
            placeholder = {
                Text(text = stringResource(SignupR.string.signup_signin_username_hint))
            },
            isError = isError,
            singleLine = true,
            maxLines = 1,
            colors = EloTheme.textFieldColors(),
            keyboardOptions = KeyboardOptions(autoCorrect = false, imeAction = ImeAction.Done),
            keyboardActions = KeyboardActions {
                // The Done key submits only when validation is Ok; otherwise the press does
                // nothing and the keyboard stays open.
                if (validationResult.value == TextInputValidator.ValidationResult.Ok) {
                    hideSoftInput()
                    onEvent(SignupSigninAction.SignupClicked(username.value.text.trim()))
                }
            },
        )
    }
}
