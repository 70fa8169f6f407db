/*
 * Shows a grey XXXX-XXXX-XXXX hint in the theme's neutral dark color and body2 style, one X per
 * code character.
 */
package com.obledex.app.billing.ui.redeemcode

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import com.obledex.app.compose.ui.EloTheme

@Composable
fun RedeemCodePlaceholder() {
    Text(
        text = "XXXX-XXXX-XXXX",
        color = EloTheme.colors.neutralDarkColor,
        style = EloTheme.typography.body2
    )
}
