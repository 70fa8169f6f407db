// Stand-in for Google Sign-In (com.google.android.gms.auth.api.signin): no account service, so sign-in answers not signed in.
package com.google.android.gms.auth.api.signin

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.annotation.VisibleForTesting
import com.google.android.gms.tasks.Task

object GoogleSignIn {
    /** The account that sign-in answers with; only a test sets it. */
    @VisibleForTesting
    @JvmStatic
    var signedInAccount: GoogleSignInAccount? = null

    @JvmStatic
    fun getClient(activity: Activity, options: GoogleSignInOptions) = GoogleSignInClient(options)

    /** Without an account the sign-in ends as the user cancelling it: a cancelled task, no account, no error. */
    @JvmStatic
    fun getSignedInAccountFromIntent(data: Intent?): Task<GoogleSignInAccount> =
        signedInAccount?.let { Task.forResult(it) } ?: Task.forCanceled()
}

class GoogleSignInClient internal constructor(private val options: GoogleSignInOptions) {
    val signInIntent: Intent get() = Intent(ACTION_SIGN_IN)

    private companion object {
        const val ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN"
    }
}

class GoogleSignInAccount(
    val id: String?,
    val idToken: String?,
    val givenName: String? = null,
    val email: String? = null,
    val photoUrl: Uri? = null,
)

class GoogleSignInOptions private constructor(
    val requestsEmail: Boolean,
    val serverClientId: String?,
) {
    class Builder(base: GoogleSignInOptions) {
        private var email = base.requestsEmail
        private var clientId = base.serverClientId

        fun requestEmail() = apply { email = true }

        fun requestIdToken(serverClientId: String) = apply { clientId = serverClientId }

        fun build() = GoogleSignInOptions(email, clientId)
    }

    companion object {
        @JvmField
        val DEFAULT_SIGN_IN = GoogleSignInOptions(false, null)
    }
}
