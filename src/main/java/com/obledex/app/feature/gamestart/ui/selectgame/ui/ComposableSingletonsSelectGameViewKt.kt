/*
 * Holds one stored composable lambda that fills its box scope with the theme's neutral light
 * color, for use as a plain background layer.
 */
package com.obledex.app.feature.gamestart.ui.selectgame.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.obledex.app.compose.ui.EloTheme

object ComposableSingletonsSelectGameViewKt {

    /**
     * Kept as a val in an object, so every caller reuses the same lambda instance.
     */
    internal val lambda1: @Composable BoxScope.() -> Unit = {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(color = EloTheme.colors.neutralLightColor)
        )}

}
