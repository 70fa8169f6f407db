/*
 * Hosts composable content inside an Android view, wrapping it in EloTheme and supplying the
 * theme's content color as the default.
 */
package com.obledex.app.compose.ui

import android.content.Context
import androidx.compose.material.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.AbstractComposeView

internal class DialogView(context: Context) : AbstractComposeView(context) {
    /**
     * This is a plain property rather than Compose state, so reassigning it does not by itself
     * trigger recomposition.
     */
    var content: @Composable () -> Unit = {}

    @Composable
    override fun Content() {
        EloTheme {
            CompositionLocalProvider(LocalContentColor provides  EloTheme.colors.contentColor) {
                content()
            }
        }
    }
}
