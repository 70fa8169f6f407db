/*
 * Holds one shared composable lambda that draws a full-screen box in the theme's neutral light
 * color, kept as a single value on an object.
 */
package com.obledex.app.feature.user.chat.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.obledex.app.compose.ui.EloTheme

internal object UserChatUiSingletons {

    /**
     * Full-screen box filled with the theme's neutral light color.
     */
    internal val chatBackground: @Composable () -> Unit = {
        Box(
            Modifier
                .fillMaxSize()
                .background(EloTheme.colors.neutralLightColor)
        )
    }
}
