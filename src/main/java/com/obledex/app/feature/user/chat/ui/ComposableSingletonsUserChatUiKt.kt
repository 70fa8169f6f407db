/*
 * Supplies one composable lambda that draws a box filling its parent, tinted with the theme's
 * neutral light color.
 */
package com.obledex.app.feature.user.chat.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.obledex.app.compose.ui.EloTheme

/**
 * As an object, its lambda property is created once, and every access returns that same instance.
 */
object `ComposableSingletons$UserChatUiKt` {

    // Full-size box filled with the theme's neutral light color.
    internal val `lambda-1`: @Composable () -> Unit = {
        Box(
            Modifier
                .fillMaxSize()
                .background(EloTheme.colors.neutralLightColor)
        )
    }
}
