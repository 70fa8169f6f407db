package com.obledex.app.core.components.textinput

import android.util.Patterns

/**
 * Checks an email address after trimming: empty input waits for input, anything that is no address is Invalid.
 */
class EmailValidator(
    override val minCount: Int = 0,
    override val maxCount: Int = 254,
) : TextInputValidator {

    override fun validate(input: String): TextInputValidator.ValidationResult {
        val trimmedInput = input.trim()
        return when {
            trimmedInput.isEmpty() -> TextInputValidator.ValidationResult.WaitingForInput
            trimmedInput.length > maxCount -> TextInputValidator.ValidationResult.TooLong(maxCount, "too long")
            !Patterns.EMAIL_ADDRESS.matcher(trimmedInput).matches() -> TextInputValidator.ValidationResult.Invalid
            else -> TextInputValidator.ValidationResult.Ok
        }
    }
}
