/*
 * Checks usernames, nicknames and passwords against a pattern of disallowed characters and against
 * length bounds, and derives a default password from the device's ANDROID_ID. Each check reports
 * the first disallowed character if there is one, then TooShort, then TooLong, and otherwise Ok.
 * Username and nickname share validate, and the password check runs the same steps with its own
 * pattern and bounds.
 */
package com.obledex.app.core.session

import android.content.Context
import android.provider.Settings
import android.util.Base64
import java.util.regex.Pattern

class Credentials(private val context: Context) {
    
    sealed class ValidationResult {
        data class InvalidChar(val char: Char) : ValidationResult()
        object Ok : ValidationResult()
        object TooLong : ValidationResult()
        data class TooShort(val minCount: Int) : ValidationResult()
    }
    
    /**
     * Reserved names are matched on the trimmed text, but the character and length checks run on
     * the untrimmed input, where a space is refused.
     */
    fun validateRegistrationUsername(username: CharSequence?): ValidationResult {
        val trimmed = username?.trim()?.toString()
        return when {
            trimmed != null && trimmed.equals("elo", ignoreCase = true) -> ValidationResult.InvalidChar('e')
            trimmed != null && trimmed.contains("hitler", ignoreCase = true) -> ValidationResult.InvalidChar('h')
            else -> validate(username, USERNAME_REGEXP)
        }
    }
    
    fun validateNickname(username: CharSequence?): ValidationResult {
        return validate(username, NICKNAME_VALIDATOR)
    }
    
    /**
     * Null becomes empty text, and empty text returns Ok because the short check starts at length
     * 1. Both callers get the NICKNAME bounds. Example: "ab" passes the pattern, and its length 2
     * lies in 1 until 3, so the result is TooShort(3).
     */
    private fun validate(username: CharSequence?, validationPattern: Pattern): ValidationResult {
        @Suppress("NAME_SHADOWING")
        val username = username ?: ""

        val matcher = validationPattern.matcher(username)
        // The reported char is the first disallowed one. For "a b" it is the space at index 1.
        if (matcher.find()) return ValidationResult.InvalidChar(username[matcher.toMatchResult().start()])

        if (username.length in 1 until NICKNAME_MIN_COUNT) return ValidationResult.TooShort(NICKNAME_MIN_COUNT)

        if (username.length > NICKNAME_MAX_COUNT) return ValidationResult.TooLong

        return ValidationResult.Ok
    }
    
    fun validatePassword(username: CharSequence?): ValidationResult {
        @Suppress("NAME_SHADOWING")
        val username = username ?: ""

        val matcher = PASSWORD_REGEXP.matcher(username)
        if (matcher.find()) return ValidationResult.InvalidChar(username[matcher.toMatchResult().start()])

        // As in validate, null or empty input returns Ok. "abcd" gives TooShort(5), and 21 allowed
        // chars give TooLong.
        if (username.length in 1 until PASSWORD_MIN_COUNT) return ValidationResult.TooShort(PASSWORD_MIN_COUNT)

        if (username.length > PASSWORD_MAX_COUNT) return ValidationResult.TooLong

        return ValidationResult.Ok
    }
    
    fun createDefaultPassword(): String {
        val uuid = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)!!
        // URL-safe Base64 without wrapping or padding yields only letters, digits, '-' and '_',
        // all of which PASSWORD_REGEXP allows. The !! throws if the setting is null.
        val password = Base64.encodeToString(
            uuid.toByteArray(),
            Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING
        )

        // keep at most the first 8 chars
        return if (password.length > 8) {
            password.substring(0, 8)
        } else {
            password
        }
    }
    
    companion object {
        const val PASSWORD_MIN_COUNT = 5
        const val PASSWORD_MAX_COUNT = 20
        
        const val NICKNAME_MIN_COUNT = 3
        const val NICKNAME_MAX_COUNT = 20
        
        const val USERNAME_MIN_COUNT = 3
        const val USERNAME_MAX_COUNT = 20
        
        /**
         * These are negated classes, so find() matches the first character that is not allowed.
         */
        val NICKNAME_VALIDATOR: Pattern = Pattern.compile("[^a-zA-Z0-9_\\-.\\p{Alnum}]")
        val USERNAME_REGEXP: Pattern = Pattern.compile("[^a-zA-Z0-9_\\-.\\p{Alnum}]")
        
        /**
         * Java's \p{Punct} and \p{Alnum} cover ASCII only by default, so non-ASCII characters are
         * reported as InvalidChar.
         */
        val PASSWORD_REGEXP: Pattern = Pattern.compile("[^a-zA-Z0-9\\p{Punct}$+~=]")
    }
}
