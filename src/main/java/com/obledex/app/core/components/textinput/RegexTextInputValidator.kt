/*
 * Checks text in order on the input, trimmed by default: a whole-string blacklist hit gives
 * Invalid, then any pattern match flags a forbidden character, and only then is the length checked
 * against minCount and maxCount.
 */
package com.obledex.app.core.components.textinput

import java.util.regex.Pattern

class RegexTextInputValidator(
    private val pattern: Pattern,
    override val minCount: Int,
    override val maxCount: Int,
    private val trimmed: Boolean = true,
    private val blacklist: Set<String> = emptySet(),
    private val blacklistIgnoreCase: Boolean = true,
) : TextInputValidator {

    override fun validate(input: String): TextInputValidator.ValidationResult {
        val trimmedInput = if (trimmed) input.trim() else input
        if (blacklist.isNotEmpty()) {
            blacklist.forEach {
                // Each entry is compared with the whole input, not as a substring, and ignores
                // case unless blacklistIgnoreCase is false.
                if (it.equals(trimmedInput, blacklistIgnoreCase)) {
                    return TextInputValidator.ValidationResult.Invalid
                }
            }
        }
        // The pattern describes forbidden characters, so find() succeeding anywhere in the input
        // means failure.
        val result = pattern.matcher(trimmedInput)
        return if (result.find()) {
            // The first matched character is reported, and whitespace gets its own message.
            val invalidChar = trimmedInput[result.toMatchResult().start()]
            val message = if (invalidChar.isWhitespace()) {
                "no whitespace allowed"
            } else {
                "invalid char $invalidChar"
            }
            TextInputValidator.ValidationResult.InvalidChar(invalidChar, message)
        } else if (trimmedInput.length < minCount) {
            TextInputValidator.ValidationResult.TooShort(minCount, "too short")
        } else if (trimmedInput.length > maxCount) {
            TextInputValidator.ValidationResult.TooLong(maxCount, "too long")
        } else {
            TextInputValidator.ValidationResult.Ok
        }
    }
}
