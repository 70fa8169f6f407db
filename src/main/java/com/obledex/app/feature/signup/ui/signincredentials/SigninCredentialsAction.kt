/*
 * Defines every event the sign-in credentials screen can emit: button clicks, a failed login, text
 * input and field focus changes.
 */
package com.obledex.app.feature.signup.ui.signincredentials

/**
 * Sealed, so a when over these actions can be exhaustive without an else branch.
 */
sealed class SigninCredentialsAction {

    object LoginClicked : SigninCredentialsAction()

    object BackClicked : SigninCredentialsAction()

    object ForgotPasswordClicked : SigninCredentialsAction()

    data class LoginFailed(val error: Throwable) : SigninCredentialsAction()

    data class UsernameInput(val value: String) : SigninCredentialsAction()

    data class PasswordInput(val value: String) : SigninCredentialsAction()

    data class FocusChanged(val name: String, val focused: Boolean) : SigninCredentialsAction()

    /**
     * Field name keys, usable as the name in FocusChanged.
     */
    companion object {
        const val USERNAME = "username"
        const val PASSWORD = "password"
    }
}
