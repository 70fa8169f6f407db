/*
 * Holds one reusable composable lambda that draws a code-shaped XXXX-XXXX-XXXX text in the theme's
 * body2 style and neutral dark colour.
 */
package com.obledex.app.billing.ui.redeemcode

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import com.obledex.app.compose.ui.EloTheme

internal object RedeemCodeViewComposableSingletons {
    internal val `lambda$594072946`: @Composable () -> Unit =
        { Text("XXXX-XXXX-XXXX", style = EloTheme.typography.body2,
                  color = EloTheme.colors.neutralDarkColor) }
}
