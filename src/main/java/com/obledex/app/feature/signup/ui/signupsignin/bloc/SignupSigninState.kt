/*
 * The immutable screen state that SignupSigninViewModel.reduce and its coroutines replace through
 * copy; the view model starts with isTryingAutoSignIn set while it attempts a stored-credentials
 * login.
 */
package com.obledex.app.feature.signup.ui.signupsignin.bloc

import com.obledex.app.core.mvi.SingleEvent
import com.obledex.app.core.session.Credentials

data class SignupSigninState(
    val username: CharSequence? = null,
    val usernameError: String? = null,
    val usernameValidation: Credentials.ValidationResult? = null,

    val showSignup: Boolean = false,
    val isLoading: Boolean = false,
    val isLoggingInByFacebook: Boolean = false,
    val isMyAccount: CharSequence? = null,

    val registrationError: SingleEvent<Throwable>? = null,
    val variant: Int? = null,
    val isTryingAutoSignIn: Boolean = false
) {

    /**
     * True only when nothing is loading, validation returned Ok, no error text or isMyAccount
     * value is set, and the username is non-null and non-empty.
     */
    val signupButtonEnabled
        get() = !isLoading && usernameValidation == Credentials.ValidationResult.Ok && usernameError == null && isMyAccount == null && !username.isNullOrEmpty()
}
