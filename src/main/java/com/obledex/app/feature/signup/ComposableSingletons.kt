/*
 * Exposes each signup screen as a no-argument composable lambda; as object properties, each lambda
 * is built once when the object initializes and the same instance is returned on every read.
 */
package com.obledex.app.feature.signup

import androidx.compose.runtime.Composable
import com.obledex.app.feature.signup.ui.actorsuspended.ActorSuspended
import com.obledex.app.feature.signup.ui.autosignin.AutoSignin
import com.obledex.app.feature.signup.ui.resetpassword.ResetPassword
import com.obledex.app.feature.signup.ui.signincredentials.SigninCredentials
import com.obledex.app.feature.signup.ui.signupsignin.ui.SignupSignin

/**
 * Singleton Lambdas. Cached composable lambdas for the signup screens.
 */
internal object ComposableSingletons {
    val autoSigninLambda: @Composable () -> Unit = { AutoSignin() }

    val signupSigninLambda: @Composable () -> Unit = { SignupSignin() }

    val signinCredentialsLambda: @Composable () -> Unit = { SigninCredentials() }

    val resetPasswordLambda: @Composable () -> Unit = { ResetPassword() }

    val actorSuspendedLambda: @Composable () -> Unit = { ActorSuspended() }
}
