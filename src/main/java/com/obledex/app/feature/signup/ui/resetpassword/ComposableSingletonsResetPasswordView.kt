/*
 * Holds two reusable composable lambdas for the reset password screen: a close icon and an email
 * hint label, both in the theme's neutral dark color.
 */
package com.obledex.app.feature.signup.ui.resetpassword

import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource

import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.ui.foundation.R

/**
 * Singleton composable lambdas used by the reset password view.
 */
internal object ComposableSingletonsResetPasswordViewKt {
    /**
     * Passes null as content description, so screen readers announce no label for this icon.
     */
    val `lambda$-442220948`: @Composable () -> Unit =  {
        Icon(
            painter = painterResource(com.obledex.app.ui.assets.R.drawable.icon_close),
            null,
            tint = EloTheme.colors.neutralDarkColor
        )
    }

    val `lambda$-462321434`: @Composable () -> Unit =  {
        Text(
            text = stringResource(R.string.text_input_hint_email),
            color = EloTheme.colors.neutralDarkColor
        )
    }

}
