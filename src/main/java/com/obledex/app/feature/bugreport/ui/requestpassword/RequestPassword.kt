/*
 * Builds the password request screen from the view model's state, validating the Elo ID and mail
 * address on each recomposition and sending every edit and the send tap to the view model as
 * events. The busy flag drives both the spinning send button and the opening of a dialog with
 * PasswordRequestSent, whose close action hides the dialog and navigates back. A private
 * composable draws each input with its headline and error line.
 */
package com.obledex.app.feature.bugreport.ui.requestpassword

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Icon
import androidx.compose.material.LocalContentColor
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import com.obledex.app.compose.ui.EloButton
import com.obledex.app.compose.ui.EloIconButton
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.dialog.showDialog
import com.obledex.app.compose.ui.navigation.viewModel
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.textinput.EmailValidator
import com.obledex.app.core.components.textinput.RegexTextInputValidator
import com.obledex.app.core.components.textinput.TextInputValidator
import com.obledex.app.core.components.textinput.toErrorString
import com.obledex.app.core.session.Credentials
import com.obledex.app.feature.bugreport.R
import com.obledex.app.feature.bugreport.ui.common.bugreportTextFieldColors
import org.koin.core.context.GlobalContext

/**
 * Asks for the Elo ID and a mail address, sends them as a password request and then shows
 * PasswordRequestSent until the player closes it.
 */
@Composable
fun RequestPassword() {
    // Navigation is looked up in Koin's global context; both the close button and the dialog use
    // it to go back to model.destination.
    val navigation = GlobalContext.get().get<EloNavigation>()
    val model = viewModel<RequestPasswordViewModel>()
    val state = model.state.collectAsState().value
    // Remembered per model, so the handler keeps one function reference across recompositions.
    val onEvent = remember(model) { model::handleEvent }

    // An empty Elo ID counts as WaitingForInput rather than being validated, so no error shows
    // before anything is typed; the mail address goes straight to its validator.
    val eloIdValidation = eloIdValidator.validate(state.eloId).takeIf { state.eloId.isNotEmpty() }
        ?: TextInputValidator.ValidationResult.WaitingForInput
    val emailValidation = emailValidator.validate(state.email)
    // Send needs both results Ok and no request in flight, so an empty Elo ID, which is
    // WaitingForInput, keeps it disabled.
    val sendEnabled = eloIdValidation == TextInputValidator.ValidationResult.Ok &&
        emailValidation == TextInputValidator.ValidationResult.Ok && !state.busy

    // The returned holder's value is set true below when a request starts and false from the
    // dialog's close action; back and outside taps can't dismiss it.
    val requestSent = showDialog(
        properties = DialogProperties(dismissOnClickOutside = false, dismissOnBackPress = false)
    ) {
        // Closing hides the dialog first and then leaves the screen for model.destination.
        PasswordRequestSent(state.requestSent) {
            it.value = false
            navigation.goBack(model.destination)
        }
    }
    // The dialog opens with the request and shows the loader until it is sent.
    LaunchedEffect(state.busy) {
        // Only busy turning true opens it; busy going back to false leaves it open so it can show
        // the result.
        if (state.busy) requestSent.value = true
    }

    CompositionLocalProvider(LocalContentColor provides EloTheme.colors.contentColor) {
        Column(
            modifier = Modifier.statusBarsPadding(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Row(
                modifier = Modifier.padding(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Close leaves without sending, to the same destination the dialog goes back to.
                EloIconButton(
                    background = EloTheme.colors.baseColor,
                    onClick = { navigation.goBack(model.destination) },
                    content = {
                        Icon(imageVector = Icons.Default.Close, contentDescription = null, modifier = Modifier.size(24.dp))
                    }
                )
                // The weight lets the title fill the rest of the row, so it is centred in the
                // space beside the button.
                Text(
                    text = stringResource(R.string.request_password_headline),
                    modifier = Modifier.weight(1f),
                    textAlign = TextAlign.Center,
                    style = EloTheme.typography.subtitle1
                )
            }
            RequestPasswordField(
                headline = stringResource(R.string.request_password_elo_id_headline),
                placeholder = stringResource(R.string.request_password_elo_id_placeholder),
                value = state.eloId,
                validation = eloIdValidation,
                invalidStringId = R.string.request_password_invalid_elo_id,
                keyboardType = KeyboardType.Text,
                onValueChange = { onEvent(RequestPasswordViewModel.Event.UpdateEloId(it)) }
            )
            // The mail input is trimmed before it reaches the view model, so surrounding spaces
            // never enter state.email; the Elo ID is passed as typed.
            RequestPasswordField(
                headline = stringResource(R.string.request_password_email_headline),
                placeholder = stringResource(R.string.request_password_email_placeholder),
                value = state.email,
                validation = emailValidation,
                invalidStringId = com.obledex.app.ui.foundation.R.string.text_input_validation_invalid_email,
                keyboardType = KeyboardType.Email,
                onValueChange = { onEvent(RequestPasswordViewModel.Event.UpdateEmail(it.trim())) }
            )
            // While a request is busy the button spins and sendEnabled keeps it disabled, so a
            // second tap can't send again.
            EloButton(
                text = stringResource(com.obledex.app.ui.foundation.R.string.button_label_send),
                onClick = { onEvent(RequestPasswordViewModel.Event.RequestPassword) },
                modifier = Modifier.padding(top = 12.dp, bottom = 20.dp),
                enabled = sendEnabled,
                spinning = state.busy
            )
        }
    }
}

@Composable
private fun RequestPasswordField(
    headline: String,
    placeholder: String,
    value: String,
    validation: TextInputValidator.ValidationResult,
    invalidStringId: Int,
    keyboardType: KeyboardType,
    onValueChange: (String) -> Unit,
) {
    Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp)) {
        Text(text = headline, style = EloTheme.typography.button)
        // Both Ok and WaitingForInput count as no error, so an empty Elo ID isn't marked.
        TextField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier.fillMaxWidth(),
            textStyle = EloTheme.typography.body2,
            placeholder = { Text(text = placeholder) },
            isError = validation != TextInputValidator.ValidationResult.Ok &&
                validation != TextInputValidator.ValidationResult.WaitingForInput,
            keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
            singleLine = true,
            colors = bugreportTextFieldColors()
        )
        // The error line is always laid out, with an empty string when toErrorString gives null,
        // so it keeps its place in the column.
        Text(
            text = validation.toErrorString(LocalContext.current, invalidStringId) ?: "",
            modifier = Modifier.align(Alignment.End),
            color = EloTheme.colors.warningColor2,
            style = EloTheme.typography.overlineBold,
            textAlign = TextAlign.End
        )
    }
}

/**
 * The Elo ID must match the username regex and length bounds from Credentials.
 */
private val eloIdValidator = RegexTextInputValidator(Credentials.USERNAME_REGEXP, Credentials.USERNAME_MIN_COUNT, Credentials.USERNAME_MAX_COUNT)

private val emailValidator = EmailValidator()
