package com.obledex.app.feature.signup.ui.signupsignin.bloc

import android.content.Context

import com.obledex.app.core.session.Credentials
import com.obledex.app.ui.foundation.R

/**
 * A space is passed quoted, since a bare space would be invisible in the message.
 */
fun Credentials.ValidationResult.InvalidChar.toErrorString(context: Context) = if (char == ' ') {
    context.getString(R.string.text_input_validation_invalid_char, "\" \"")
} else {
    context.getString(R.string.text_input_validation_invalid_char, char)
}
