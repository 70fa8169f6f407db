/*
 * Provides one shared composable lambda that draws the filled favorite icon, stretched to fill its
 * bounds in the theme's premium content color.
 */
package com.obledex.app.compose.ui

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource

import com.obledex.app.ui.assets.R

// Filled favorite icon tinted with the premium content color.
internal object ComposableSingletonsUserUiKt {
    /**
     * The String argument is not read, and a null content description marks the icon as
     * decorative.
     */
    internal val lambda1674223643: @Composable (String) -> Unit = {
        Icon(
            painter = painterResource(id = R.drawable.icon_favorite_filled),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            tint = EloTheme.colors.premiumContentColor
        )
    }
}
