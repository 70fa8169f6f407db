/*
 * Runs Google sign-in through the host activity and turns the returned account into
 * GoogleLoginData. The options built at construction ask for email and an ID token for the
 * configured web client id; login() builds a client from them, passes its sign-in intent to
 * eloActivity.runActivityForResult, and reads the account from the intent that comes back.
 */
package com.obledex.app.screens.signupsignin.model

import android.app.Activity
import com.obledex.app.core.android.lifecycle.EloActivity
import com.obledex.app.core.application.EloBuildConfig
import com.obledex.app.core.coroutines.DisposableCoroutineScope
import com.obledex.app.core.utils.Disposable
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.SupervisorJob

class GoogleLogin(
	private val eloActivity : EloActivity,
	private val eloConfig : EloBuildConfig
) : Disposable by DisposableCoroutineScope(SupervisorJob() + CoroutineName("google_login")) {
	private val options : GoogleSignInOptions = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
		.requestEmail()
		.requestIdToken(eloConfig.googleWebClientId)
		.build()

	suspend fun login() : GoogleLoginData? {
		// Returns null without starting sign-in when the wrapped activity is null or not an
		// Activity.
		val context = eloActivity.activity as? Activity ?: return null

		val client = GoogleSignIn.getClient(context, options)
		val intent = client.signInIntent
		val result = eloActivity.runActivityForResult(intent, null)

		val signInAccountTask = GoogleSignIn.getSignedInAccountFromIntent(result)

		when {
			signInAccountTask.isSuccessful -> {
				val signInAccount = signInAccountTask.result ?: return null

				// A missing account, id or ID token gives null, while name, photo and email may
				// stay null.
				val userId = signInAccount.id ?: return null
				val idToken = signInAccount.idToken ?: return null
				val firstName = signInAccount.givenName
				val photo = signInAccount.photoUrl?.toString()
				val email = signInAccount.email

				return GoogleLoginData(userId, idToken, firstName, email, photo)
			}

			else -> {
				// A failed task rethrows its exception to the caller; only a failure without an
				// exception gives null.
				val signError = signInAccountTask.exception

				if (signError != null) {
					throw signError
				} else {
					return null
				}
			}
		}
	}
}
