package com.obledex.app.feature.signup.ui.signupsignin.ui

import androidx.compose.runtime.Composable

/**
 * One shared instance, so callers needing empty content avoid allocating their own lambda.
 */
internal object ComposableSingletonsSignupSigninOverlayView {

    // Composable content that renders nothing.
    val emptyContent : @Composable () -> Unit = {
    }
}
