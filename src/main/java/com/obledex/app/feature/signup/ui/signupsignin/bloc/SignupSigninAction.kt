/*
 * The user events of the signup/sign-in screen, which SignupSigninViewModel.reduce turns into new
 * state or navigation. Data cases carry raw field text, focus state or the username to register;
 * object cases are plain clicks.
 */
package com.obledex.app.feature.signup.ui.signupsignin.bloc

sealed class SignupSigninAction {

    data class UsernameInput(val value: CharSequence?) : SignupSigninAction()
    data class UsernameFocusChanged(val value: Boolean) : SignupSigninAction()
    object ForgotCredentials : SignupSigninAction()
    object BackClicked : SignupSigninAction()
    object ShowSignupClicked : SignupSigninAction()
    object ShowPrivacyPolicy : SignupSigninAction()

    object FacebookLoginClicked : SignupSigninAction()
    object GoogleLoginClicked : SignupSigninAction()
    object AlreadyHaveAccountClicked : SignupSigninAction()
    data class SignupClicked(val username: String): SignupSigninAction()
}
