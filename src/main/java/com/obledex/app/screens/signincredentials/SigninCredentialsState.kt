/*
 * Holds the sign-in form's values, validation results and loading flag, and derives whether login
 * can be pressed.
 */
package com.obledex.app.screens.signincredentials

import com.obledex.app.core.components.textinput.TextInputValidator

data class SigninCredentialsState(
    val username: String = "",
    val usernameValidation: TextInputValidator.ValidationResult = TextInputValidator.ValidationResult.WaitingForInput,
    val password: String = "",
    val passwordValidation: TextInputValidator.ValidationResult = TextInputValidator.ValidationResult.WaitingForInput,
    val isLoading: Boolean = false
) {
    /**
     * True only when not loading and both validations equal Ok; WaitingForInput or any other
     * result disables it.
     */
    val buttonEnabled: Boolean get() = !isLoading &&
            usernameValidation == TextInputValidator.ValidationResult.Ok &&
            passwordValidation == TextInputValidator.ValidationResult.Ok

    companion object {
        /**
         * Starts with empty fields awaiting input, so the button begins disabled.
         */
        val INITIAL = SigninCredentialsState()
    }
}
