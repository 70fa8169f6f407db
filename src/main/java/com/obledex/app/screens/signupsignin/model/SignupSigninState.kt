/*
 * Immutable state of the sign-up/sign-in screen, holding the entered username, its validation
 * results, loading flags and a one-time registration error.
 */
package com.obledex.app.screens.signupsignin.model

import com.obledex.app.core.mvi.SingleEvent
import com.obledex.app.core.session.Credentials

data class SignupSigninState(
	val username : CharSequence? = null,
	val usernameError : String? = null,
	val usernameValidation : Credentials.ValidationResult? = null,
	val showSignup : Boolean = false,
	val isLoading : Boolean = false,
	val isLoggingInByFacebook : Boolean = false,
	val isMyAccount : CharSequence? = null,
	val registrationError : SingleEvent<Throwable>? = null
) {
	/**
	 * True only when not loading, validation is Ok with no username error, isMyAccount is null and
	 * the username is non-empty.
	 */
	val signupButtonEnabled : Boolean
		get() = !isLoading &&
			usernameValidation == Credentials.ValidationResult.Ok &&
			usernameError == null &&
			isMyAccount == null &&
			!username.isNullOrEmpty()
}
