/*
 * Renders a Compose sign-up overlay whose main path is a username form, with a headline plus
 * sign-in and skip options in its other branch. SignupSigninOverlay collects the view model's
 * state flow and passes each snapshot to Content, which picks which branch to draw. The form keeps
 * its text, local validation result and a copy of the state's username error in remembered state,
 * and it recomputes the error flag, counter text and button enablement from them on each
 * recomposition. User choices never change view-model state directly; they go out through onEvent
 * as SignupSigninAction values.
 */
package com.obledex.app.feature.signup.ui.signupsignin.ui

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.EloButton
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.dropdownmenu.DropdownMenuItem
import com.obledex.app.core.components.textinput.RegexTextInputValidator
import com.obledex.app.core.components.textinput.TextInputValidator
import com.obledex.app.core.components.textinput.toErrorString
import com.obledex.app.core.session.Credentials
import com.obledex.app.feature.signup.R
import com.obledex.app.feature.signup.ui.signupsignin.bloc.SignupSigninAction
import com.obledex.app.feature.signup.ui.signupsignin.bloc.SignupSigninState
import com.obledex.app.feature.signup.ui.signupsignin.bloc.SignupSigninViewModel

import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.delay

@Composable
fun SignupSigninOverlay(viewModel: SignupSigninViewModel, overlay: MutableState<Boolean>, onEvent: (SignupSigninAction) -> Unit) {
    // collectAsState subscribes to the view model's state, so each new emission recomposes Content
    // with the latest SignupSigninState.
    Content(state = viewModel.state.collectAsState().value, overlay, onEvent)
}

@Composable
private fun Content(state: SignupSigninState, overlay: MutableState<Boolean>, onEvent: (SignupSigninAction) -> Unit) {
    EloTheme {
        // Starts as true, so the username form is the first thing drawn; the skip option also sets
        // it to true.
        val showSignup = remember { mutableStateOf(true) }
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 0.dp, start = 15.dp, end = 15.dp, bottom = 30.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally) {
            // Branches are checked in order: the form wins whenever showSignup is true, then the
            // Facebook spinner, and only otherwise the headline and option rows.
            when {
                showSignup.value -> Signup(this, state, onEvent)
                state.isLoggingInByFacebook -> CircularProgressIndicator(modifier = Modifier
                    .padding(vertical = 24.dp)
                    .size(24.dp)
                    .align(Alignment.CenterHorizontally), color = EloTheme.colors.contentColor, strokeWidth = EloTheme.dimensions.progressIndicatorStrokeWidth)
                else -> {
                    Text(
                        text = stringResource(R.string.signup_signin_overlay_headline),
                        modifier = Modifier
                            .align(Alignment.CenterHorizontally)
                            .padding(horizontal = 30.dp),
                        color = EloTheme.colors.contentColor,
                        textAlign = TextAlign.Center,
                        style = EloTheme.typography.subtitle1
                    )
                    // The overlay flag is cleared before the event is sent, so the overlay is
                    // asked to hide before the Facebook login action is handled.
                    SignupOption(
                        icon = com.obledex.app.ui.assets.R.drawable.icon_facebook_filled,
                        iconTint = Color.Unspecified,
                        label = R.string.signup_signin_facebook_login,
                        onClick = {
                            overlay.value = false
                            onEvent(SignupSigninAction.FacebookLoginClicked)
                        },
                        modifier = Modifier.padding(top = 24.dp)
                    )
                    SignupOption(
                        icon = com.obledex.app.ui.assets.R.drawable.icon_skip,
                        iconTint = EloTheme.colors.contentColor,
                        label = R.string.signup_signin_skip,
                        onClick = { showSignup.value = true },
                        modifier = Modifier.padding(top = 24.dp)
                    )
                }
            }
        }
    }
}

/**
 * Shared by the whole file: the minimum of 3 gates when validation starts, and the maximum of 20
 * drives the character counter.
 */
private val validator = RegexTextInputValidator(Credentials.USERNAME_REGEXP, 3, 20, blacklist = setOf("elo", "hitler"))

@Composable
private fun Signup(scope: ColumnScope, state: SignupSigninState, onEvent: (SignupSigninAction) -> Unit) {
    val focusRequester = remember { FocusRequester() }
    // Keyed on the current view, so the effect runs once per view rather than on each
    // recomposition, and it waits 250 ms before asking the field for focus.
    LaunchedEffect(LocalView.current) {
        delay(250.milliseconds)
        focusRequester.requestFocus()
    }
    // Local state, so the typed text survives recompositions but is not part of SignupSigninState
    // until the form is submitted.
    val username = remember { mutableStateOf(TextFieldValue()) }
    val validation = remember { mutableStateOf<TextInputValidator.ValidationResult>(TextInputValidator.ValidationResult.WaitingForInput) }
    // Keyed on state.usernameError, so a new error from the view model replaces the local copy,
    // while typing sets the local copy to null until the next change.
    val errorState = remember(state.usernameError) { mutableStateOf(state.usernameError) }
    // An error shows if the view model reported one or the local validator returned anything
    // except Ok or WaitingForInput, so an empty or too-short field that has never been validated
    // does not count as an error.
    val hasError = errorState.value != null || (validation.value != TextInputValidator.ValidationResult.Ok && validation.value != TextInputValidator.ValidationResult.WaitingForInput)
    Text(
        text = stringResource(R.string.signup_signin_username_hint), modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 32.dp),
        color = EloTheme.colors.contentColor,
        textAlign = TextAlign.Center,
        style = EloTheme.typography.subtitle1)
    SignupUsername(scope, validation, username, errorState, hasError, focusRequester, modifier = Modifier.widthIn(max = 360.dp), onEvent)
    val context = LocalContext.current
    // Resolves the validation result to display text; the counter line treats null here as no
    // local error.
    val errorToDisplay = validation.value.toErrorString(context)
    // Counts after trimming surrounding whitespace, matching the text that is sent on submit.
    val characterCount = run {
        username.value.text.trim().count()
    }
    // The caption fades in for any error or once the count reaches maxCount minus 3; with a
    // maximum of 20, typing the 17th character shows "17 / 20".
    val errorAlpha by animateFloatAsState(if (errorState.value != null || errorToDisplay != null || characterCount >= validator.maxCount - 3) 1f else 0f)
    // Caption precedence is the view-model error, then the validator's message, then the character
    // counter.
    Text(text = errorState.value ?: errorToDisplay ?: "$characterCount / ${validator.maxCount}", modifier = Modifier
        .widthIn(max = 360.dp)
        .fillMaxWidth()
        .padding(end = 45.dp)
        .alpha(errorAlpha), color = if (hasError) EloTheme.colors.warningColor2 else EloTheme.colors.neutralDarkColor, textAlign = TextAlign.End, style = EloTheme.typography.caption)
    val softwareKeyboardController = LocalSoftwareKeyboardController.current
    // Hides the keyboard and sends the trimmed text. The button is enabled only on an Ok result
    // and shows a spinner while state.isLoading is true.
    EloButton(text = stringResource(R.string.signup_signin_lets_go), onClick = {
        softwareKeyboardController?.hide()
        onEvent(SignupSigninAction.SignupClicked(username.value.text.trim().toString()))
    }, modifier = with(scope) { Modifier
        .align(Alignment.CenterHorizontally)
        .width(260.dp)
        .padding(top = 24.dp) }, enabled = validation.value == TextInputValidator.ValidationResult.Ok, spinning = state.isLoading)
}

// Removes line breaks, e.g. from pasted text, since the field is single-line.
private fun trimUsername(texfFieldValue: TextFieldValue): TextFieldValue {
    // Returns the same value when there is no newline, so ordinary keystrokes skip the copy.
    return if (texfFieldValue.text.contains("\n"))
        texfFieldValue.copy(text = texfFieldValue.text
            .filter { it != '\n' }
            .toString())
    else texfFieldValue
}

@Composable
private fun SignupUsername(scope: ColumnScope, validation: MutableState<TextInputValidator.ValidationResult>, username: MutableState<TextFieldValue>, errorState: MutableState<String?>, hasCharacterCountError: Boolean, focusRequester: FocusRequester, modifier: Modifier = Modifier, onEvent: (SignupSigninAction) -> Unit) {
    val softwareKeyboardController = LocalSoftwareKeyboardController.current
    // Each edit strips newlines, clears the view-model error copy, and then sets a new validation
    // result.
    TextField(value = username.value, onValueChange = {
        val trimmed = trimUsername(it)
        username.value = trimmed
        errorState.value = null
        validation.value = if (validation.value != TextInputValidator.ValidationResult.WaitingForInput || trimmed.text.trim().count() >= validator.minCount)
            validator.validate(trimmed.text)
        else TextInputValidator.ValidationResult.WaitingForInput
    }, isError = hasCharacterCountError, modifier = with(scope) { modifier.align(Alignment.CenterHorizontally) }
        .focusRequester(focusRequester)
        .fillMaxWidth()
        .padding(start = 45.dp, end = 45.dp, top = 12.dp),
        placeholder = { Text(text = stringResource(R.string.signup_signin_username_hint)) },
        keyboardOptions = KeyboardOptions(autoCorrect = false, imeAction = ImeAction.Done),
        keyboardActions = KeyboardActions {
            // The IME Done key repeats the button's submit, but only when validation is Ok, so it
            // cannot send text that the disabled button would block.
            if (validation.value == TextInputValidator.ValidationResult.Ok) {
                softwareKeyboardController?.hide()
                onEvent(SignupSigninAction.SignupClicked(username.value.text.trim().toString()))
            }
        },
        maxLines = 1,
        singleLine = true,
        colors = EloTheme.textFieldColors())
}

/**
 * Draws one selectable row of a 24 dp icon and a label, both taken from resource ids, and passes
 * onClick and modifier through to DropdownMenuItem.
 */
@Composable
fun SignupOption(icon: Int, iconTint: Color, label: Int, onClick: () -> Unit, modifier: Modifier = Modifier) {
    DropdownMenuItem(onClick, modifier) {
        // A null contentDescription leaves the icon undescribed, so accessibility relies on the
        // label text beside it.
        Icon(painter = painterResource(icon), contentDescription = null, modifier = Modifier.size(24.dp), tint = iconTint)
        Text(text = stringResource(label), modifier = Modifier.padding(start = 30.dp), color = EloTheme.colors.contentColor, style = EloTheme.typography.body2)
    }
}
