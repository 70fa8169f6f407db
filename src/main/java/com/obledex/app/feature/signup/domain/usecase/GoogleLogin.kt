/*
 * Runs Google sign-in through the host activity and turns the chosen account into GoogleLoginData.
 * The sign-in options are built once per instance from the configured web client id. Each login
 * call launches the sign-in intent and suspends until the activity result comes back. It then
 * either returns the account data, returns null, or rethrows the sign-in failure.
 */
package com.obledex.app.feature.signup.domain.usecase

import com.obledex.app.core.android.lifecycle.EloActivity
import com.obledex.app.core.application.EloBuildConfig
import com.obledex.app.core.coroutines.DisposableCoroutineScope
import com.obledex.app.core.utils.Disposable
import com.obledex.app.feature.signup.domain.model.GoogleLoginData
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions

import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.SupervisorJob

class GoogleLogin(
    private val eloActivity: EloActivity,
    private val eloConfig: EloBuildConfig,
) : Disposable by DisposableCoroutineScope(SupervisorJob() + CoroutineName("google_login")) {

    /**
     * Asking for an ID token with the web client id is what lets the account carry an idToken;
     * without it login would return null below.
     */
    private val options: GoogleSignInOptions = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
        .requestEmail()
        .requestIdToken(eloConfig.googleWebClientId)
        .build()

    suspend fun login(): GoogleLoginData? {
        // With no attached activity nothing can be launched, so login returns null rather than
        // failing.
        val activity = eloActivity.activity ?: return null
        val task = GoogleSignIn.getClient(activity, options).let {
            // The value handed back by runActivityForResult is what getSignedInAccountFromIntent
            // reads next.
            eloActivity.runActivityForResult(it.signInIntent, options = null)
        }

        val account = GoogleSignIn.getSignedInAccountFromIntent(task)
        if (account.isSuccessful) {
            // A missing account, id or idToken yields null, while first name, email and photo URL
            // may be null in the result.
            val result = account.result ?: return null
            return GoogleLoginData(
                id = result.id ?: return null,
                idToken = result.idToken ?: return null,
                firstName = result.givenName,
                email = result.email,
                imageUrl = result.photoUrl?.toString(),
            )
        }

        // A failed task with an exception is rethrown to the caller; a failure without one falls
        // through to null.
        if (account.exception != null) {
            throw account.exception!!
        }

        return null
    }
}
