package com.obledex.app.screens.signincredentials

/**
 * Sealed, so a when over these actions can be exhaustive without an else branch.
 */
sealed class SigninCredentialsAction {

    /**
     * Values for FocusChanged.name, one per input field; the two strings must stay distinct to
     * tell the fields apart.
     */
    companion object {
        const val USERNAME = "username"
        const val PASSWORD = "password"
    }

    /**
     * Sent when the user types into the username field.
     */
    data class UsernameInput(val value: String) : SigninCredentialsAction()

    /**
     * Sent when the user types into the password field.
     */
    data class PasswordInput(val value: String) : SigninCredentialsAction()

    /**
     * Sent when the focus changes on any of the input fields.
     */
    data class FocusChanged(val name: String, val focused: Boolean) : SigninCredentialsAction()

    /**
     * Sent when the user presses the login button.
     */
    object LoginClicked : SigninCredentialsAction()

    /**
     * Sent when the login request fails.
     */
    data class LoginFailed(val error: Throwable) : SigninCredentialsAction()

    /**
     * Sent when the user presses the back button.
     */
    object BackClicked : SigninCredentialsAction()

    /**
     * Sent when the user pressed the forgot password button.
     */
    object ForgotPasswordClicked : SigninCredentialsAction()

}
