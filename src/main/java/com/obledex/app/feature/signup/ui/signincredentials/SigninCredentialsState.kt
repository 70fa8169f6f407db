/*
 * Immutable sign-in form state holding each field's text, its validation result and a loading
 * flag, from which button enablement is derived.
 */
package com.obledex.app.feature.signup.ui.signincredentials

import com.obledex.app.core.components.textinput.TextInputValidator

data class SigninCredentialsState(
    val nickname: String = "",
    val nicknameValidation: TextInputValidator.ValidationResult =
        TextInputValidator.ValidationResult.WaitingForInput,
    val password: String = "",
    val passwordValidation: TextInputValidator.ValidationResult =
        TextInputValidator.ValidationResult.WaitingForInput,
    val isLoading: Boolean = false
) {
    /**
     * Requires both results to be exactly Ok, so a fresh state with WaitingForInput keeps the
     * button disabled.
     */
    val buttonEnabled: Boolean
        get() = !isLoading &&
            nicknameValidation == TextInputValidator.ValidationResult.Ok &&
            passwordValidation == TextInputValidator.ValidationResult.Ok

    companion object {
        /**
         * Empty fields, both validations WaitingForInput, not loading.
         */
        val INITIAL = SigninCredentialsState()
    }
}
