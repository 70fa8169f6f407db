package com.obledex.app.screens.signupsignin.bloc

import android.content.Context

import com.obledex.app.core.session.Credentials
import com.obledex.app.feature.legacy.R

/**
 * A space is shown quoted so the error does not print a blank character.
 */
fun Credentials.ValidationResult.InvalidChar.toErrorString(context: Context): String = if (char == ' ') {
    context.getString(R.string.text_input_validation_invalid_char, "\" \"")
} else {
    context.getString(R.string.text_input_validation_invalid_char, char)
}
