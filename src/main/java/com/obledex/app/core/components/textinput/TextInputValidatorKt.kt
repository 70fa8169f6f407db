/*
 * Turns a validation result into a localized message from string resources, formatting in the
 * bound or offending character and ignoring the result's English error text; Ok and
 * WaitingForInput give null, meaning no error to show.
 */
@file:JvmName("TextInputValidatorKt")

package com.obledex.app.core.components.textinput

import android.content.Context
import androidx.annotation.StringRes
import com.obledex.app.ui.foundation.R

fun TextInputValidator.ValidationResult.toErrorString(
    context: Context,
    @StringRes invalidStringId: Int? = null
): String? {
    return if (this is TextInputValidator.ValidationResult.TooShort) {
        context.getString(R.string.text_input_validation_too_short, minCount)
    } else if (this is TextInputValidator.ValidationResult.TooLong) {
        context.getString(R.string.text_input_validation_too_long, maxCount)
    } else if (this is TextInputValidator.ValidationResult.InvalidChar) {
        // Whitespace gets its own message instead of the invisible character formatted into the
        // text.
        if (char.isWhitespace()) {
            context.getString(R.string.text_input_validation_no_whitespace_allowed)
        } else {
            context.getString(R.string.text_input_validation_invalid_char, char)
        }
    } else if (this == TextInputValidator.ValidationResult.Invalid) {
        // A caller-supplied invalidStringId replaces the generic message, for results such as a
        // blacklist hit.
        context.getString(
            invalidStringId ?: R.string.text_input_validation_invalid_input
        )
    } else {
        null
    }
}
