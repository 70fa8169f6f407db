package com.obledex.app.feature.signup.ui.signincredentials

import androidx.compose.runtime.Composable

/**
 * Singleton composable lambdas used by the sign-in credentials view.
 */
internal object ComposableSingletonsSigninCredentialsViewKt {
    /**
     * Passes the action and its clear callback unchanged to Notification.
     */
    val `lambda$1878508224`: @Composable (SigninCredentialsAction, () -> Unit) -> Unit =  { notification, onCleared ->
        Notification(notification, onCleared)
    }

}
