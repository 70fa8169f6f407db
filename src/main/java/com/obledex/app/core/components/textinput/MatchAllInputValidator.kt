/*
 * Checks text by length alone, so any character passes; the input, trimmed by default, must have a
 * length between minCount and maxCount inclusive.
 */
package com.obledex.app.core.components.textinput

class MatchAllInputValidator(
    override val minCount: Int,
    override val maxCount: Int,
    private val trimmed: Boolean = true,
) : TextInputValidator {

    override fun validate(input: String): TextInputValidator.ValidationResult {
        val trimmedInput = if (trimmed) input.trim() else input
        // With minCount 2, maxCount 5 and trimming on, "  abcdef " trims to length 6 and gives
        // TooLong.
        return if (trimmedInput.length < minCount) {
            TextInputValidator.ValidationResult.TooShort(minCount, "too short")
        } else if (trimmedInput.length > maxCount) {
            TextInputValidator.ValidationResult.TooLong(maxCount, "too long")
        } else {
            TextInputValidator.ValidationResult.Ok
        }
    }
}
