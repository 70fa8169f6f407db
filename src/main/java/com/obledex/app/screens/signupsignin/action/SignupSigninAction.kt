/*
 * Lists the user events the signup/sign-in screen sends to its bloc: data classes carry typed
 * input or a focus flag, objects are bare signals, and the bloc ignores any it does not map.
 */
package com.obledex.app.screens.signupsignin.action

sealed class SignupSigninAction {
    data class UsernameInput(val value: CharSequence?) : SignupSigninAction()
    data class UsernameFocusChanged(val value: Boolean) : SignupSigninAction()
    object ShowSignupClicked : SignupSigninAction()
    data class SignupClicked(val username: String) : SignupSigninAction()
    object BackClicked : SignupSigninAction()
    object AlreadyHaveAccountClicked : SignupSigninAction()
    object FacebookLoginClicked : SignupSigninAction()
    object GoogleLoginClicked : SignupSigninAction()
    object ShowPrivacyPolicy : SignupSigninAction()
    object ForgotCredentials : SignupSigninAction()
}
